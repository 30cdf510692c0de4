/*
 * Packs a path inside the distribution directory with tar, then compresses the archive with gzip.
 * Both commands run with that directory as working directory, so "includes" is relative to it. The
 * order matters because gzip's argument is the ".tar" made by the first step. Each step uses a
 * fresh Executer, and either failure stops the build.
 */
package org.beldanor.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class Package extends Task
{
	String tar;
	String gzip;
	String directory;
	String includes;

	Executer exec;

	public Package()
	{
		tar = "tar";
		gzip = "gzip";
		directory = "distrib";
	}

	public void execute()
		throws BuildException
	{
		tarDistrib();
		gzipDistrib();
	}

	public void setDir(String dir)
	{
		directory = dir;
	}

	public void setIncludes(String inc)
	{
		includes = inc;
	}

	private void tarDistrib()
	{
		exec = new Executer();
		exec.setProject(getProject());
		exec.setFailonerror(true);
		exec.setExecutable(tar);
		exec.setVMLauncher(false);
		exec.setDir(new File(directory));

		exec.createArg().setValue("-c");
		exec.createArg().setValue("-f");
		// For includes "kernel" this creates "kernel.tar" containing "kernel".
		exec.createArg().setValue(new StringBuffer().append(includes).append(".tar").toString());
		exec.createArg().setValue(includes);

		System.out.println(exec.getCommandLine());
		exec.execute();
	}

	private void gzipDistrib()
	{
		exec = new Executer();
		exec.setProject(getProject());
		exec.setFailonerror(true);
		exec.setExecutable(gzip);
		exec.setVMLauncher(false);
		exec.setDir(new File(directory));

		// -9 asks for maximum compression; gzip turns "kernel.tar" into "kernel.tar.gz".
		exec.createArg().setValue("-9");
		exec.createArg().setValue(new StringBuffer().append(includes).append(".tar").toString());

		System.out.println(exec.getCommandLine());
		exec.execute();
	}
}
