/*
 * Holds one command-line argument, set from the element's name attribute and read by the tasks.
 */
package org.beldanor.ant;

import org.apache.tools.ant.Task;

public class Flag extends Task
{
	String flag;

	public Flag()
	{
	}

	public void setName(String name)
	{
		flag = name;
	}

	public String getName()
	{
		return flag;
	}
}
