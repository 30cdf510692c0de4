/*
 * Links all matched objects in a single linker call. Without a script, each object's path is
 * appended as an argument after "-o output". With a script, a file named "ldscript" is generated
 * in the output directory. It holds one INPUT(path) line per object followed by the user's script
 * copied verbatim, and it is passed with -T. The objects then stay off the command line. The
 * generated file must be complete and closed before the linker runs.
 */
package org.beldanor.ant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class Linker extends Task
{
	String linker;
	String outputDir;
	String outputFile;
	/**
	 * Path of the user's linker script; null means no script is generated and no -T is passed.
	 */
	String script;
	Vector sourceFileSets;
	Vector flags;

	Executer exec;

	public Linker()
	{
		linker = "ld";
		outputDir = "built/bin";
		outputFile = "/ndk.kernel";
		script = null;
		flags = new Vector();
		sourceFileSets = new Vector();
	}

	public void execute()
		throws BuildException
	{
		exec = new Executer();
		exec.setProject(getProject());
		exec.setFailonerror(true);
		exec.setExecutable(linker);
		exec.setVMLauncher(false);

		// Setup flags
		for(int i = 0 ; i<flags.size() ; i++){
			exec.createArg().setValue(((Flag)flags.get(i)).getName());
		}

		// Use linkerscript
		if(script != null) {
			exec.createArg().setValue("-T");
			// -T names the generated file in the output directory, not the user's script.
			exec.createArg().setValue(new StringBuffer().append(outputDir).append("/ldscript").toString());
		}

		// Set out-file
		exec.createArg().setValue("-o");
		// With "built/bin" and "kernel", the output path is "built/bin/kernel".
		exec.createArg().setValue(new StringBuffer().append(outputDir).append("/").append(outputFile).toString());

		try{
			// Setup ldscript
			Writer ldscript = null;
			if(script != null){
				System.out.println(new StringBuffer().append("Creating linker script: ").append(outputDir).append("/ldscript").toString());

				File ldscriptfile = new File(new StringBuffer().append(outputDir).append("/ldscript").toString());
				// FileWriter replaces any earlier ldscript, so stale INPUT lines never carry over.
				ldscript = new BufferedWriter(new FileWriter(ldscriptfile));
			}

			for(int i = 0 ; i<sourceFileSets.size() ; i++){
				FileSet fs = (FileSet) sourceFileSets.get(i);
				DirectoryScanner ds = fs.getDirectoryScanner(getProject());
				String[] files = ds.getIncludedFiles();
				String dir = ds.getBasedir().getPath();
				for(int j = 0 ; j<files.length ; j++) {
					if(script != null){
						// INPUT lines are written before the user's script content.
						ldscript.write(new StringBuffer().append("INPUT(").append(dir).append("/").append(files[j]).append(")\n").toString());
					} else {
						exec.createArg().setValue(new StringBuffer().append(dir).append("/").append(files[j]).toString());
					}
				}
			}

			if(script != null){
				//Insert the ldscript file
				BufferedReader scriptReader = new BufferedReader(new FileReader(script));
				int data;
				while((data = scriptReader.read()) != -1)
				{
					ldscript.write(data);
				}
				scriptReader.close();
				// Closing flushes the buffered writer, so the linker reads the full script.
				ldscript.close();
			}
		} catch (IOException e) {
			System.out.println("Couldn't create linker script");
			// Wrapping the I/O error as a BuildException stops the build before the linker is run.
			throw new BuildException("Couldn't create linker script", e);
		}

		System.out.println(exec.getCommandLine());
		exec.execute();
	}

	public void setLinker(String l)
	{
		linker = l;
	}

	public void setOutputDir(String ol)
	{
		outputDir = ol;
	}

	public void setOutputFile(String o)
	{
		outputFile = o;
	}

	public void setScript(String lds)
	{
		script = lds;
	}

	public void addConfiguredFlag(Flag flag)
	{
		flags.add(flag);
	}

	public void addConfiguredFileSet(FileSet fs) {
		sourceFileSets.add(fs);
	}
}
