/*
 * Makes Ant's exec task show its command line so callers can print it before running.
 */
package org.beldanor.ant;

import org.apache.tools.ant.taskdefs.ExecTask;

public class Executer extends ExecTask
{
	public Executer()
	{
	}

	public String getCommandLine()
	{
		return cmdl.toString();
	}
}
