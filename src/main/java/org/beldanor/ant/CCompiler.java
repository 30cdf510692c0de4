/*
 * Compiles each matched C file to an object under the output directory with an external compiler,
 * and only compiles sources newer than their objects. Nested dir sets supply include paths. Each
 * one adds "-I" for its base directory and one more for each included subdirectory. The command is
 * assembled once: -c, flags, includes, then an input slot, -o and an output slot, which are
 * refilled for each file. A failing compile stops the build.
 */
package org.beldanor.ant;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;

public class CCompiler extends Task
{
	String compiler;
	String outputDir;
	Vector sourceFileSets;
	Vector flags;
	Vector includes;

	Executer exec;

	public CCompiler()
	{
		compiler = "gcc";
		outputDir = "built/obj";
		flags = new Vector();
		sourceFileSets = new Vector();
		includes = new Vector();
	}

	public void execute()
		throws BuildException
	{
		exec = new Executer();
		exec.setProject(getProject());
		exec.setFailonerror(true);
		exec.setExecutable(compiler);
		exec.setVMLauncher(false);

		// Only compile (-c)
		exec.createArg().setValue("-c");

		// Setup flags
		for (int i = 0 ; i < flags.size() ; i++){
			exec.createArg().setValue(((Flag)flags.get(i)).getName());
		}
		
		// Setup includes
		for (int i=0 ; i<includes.size() ; i++) {
			DirSet ds = (DirSet) includes.get(i);
			DirectoryScanner dsc = ds.getDirectoryScanner(getProject());
			String[] dirs = dsc.getIncludedDirectories();
			// For a dir set based at "include" that matches "arch", this yields "-Iinclude" and
			// then "-Iinclude/arch".
			String dir = dsc.getBasedir().getPath();

			// Include the includedir
			exec.createArg().setValue(new StringBuffer().append("-I").append(dir).toString());

			// Include the subfolders
			for(int j=0 ; j<dirs.length ; j++) {
				exec.createArg().setValue(new StringBuffer().append("-I").append(dir).append("/").append(dirs[j]).toString());
			}
		}

		// Create the sourcefile and outputfile tags
		Commandline.Argument inputArg = exec.createArg();
		exec.createArg().setValue("-o");
		// The input slot sits before -o here, unlike the assembler. Both slots are reused for
		// every file, so only their values change between runs.
		Commandline.Argument outputArg = exec.createArg();

		for(int i = 0 ; i<sourceFileSets.size() ; i++){
			FileSet fs = (FileSet) sourceFileSets.get(i);
			DirectoryScanner ds = fs.getDirectoryScanner(getProject());
			String[] files = ds.getIncludedFiles();
			String dir = ds.getBasedir().getPath();
			for(int j = 0 ; j<files.length ; j++) {
				// Input file with its full path
				String infile = new StringBuffer().append(dir).append("/").append(files[j]).toString();
				// Name of output file
				String outfile = new StringBuffer().append(outputDir).append("/").append(files[j].replaceAll(".c$", ".o")).toString();
				
				// If sourcefile modified after outputfile.
				File file = new File(infile);
				// The relative path is kept and only a trailing ".c" becomes ".o", e.g.
				// "kern/main.c" gives "built/obj/kern/main.o".
				File outputfile = new File(outfile);
				// Compiles when the object is missing or the source's modification time is later
				// than the object's. Equal times count as up to date.
				if(!outputfile.exists() || file.lastModified() > outputfile.lastModified()) {
					inputArg.setValue(infile);
					outputArg.setValue(outfile);

					System.out.println(files[j]);
					System.out.println(exec.getCommandLine());

					exec.execute();
				}
			}
		}
	}

	public void setCompiler(String s)
	{
		compiler = s;
	}

	public void setOutput(String s)
	{
		outputDir = s;
	}

	public void addConfiguredFlag(Flag flag)
	{
		flags.add(flag);
	}

	public void addConfiguredFileSet(FileSet fs) {
		sourceFileSets.add(fs);
	}

	/**
	 * Dir sets are used only as include search paths, never as sources.
	 */
	public void addConfiguredDirSet(DirSet ds) {
		includes.add(ds);
	}
}
