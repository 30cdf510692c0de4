/*
 * Runs an external assembler on each file matched by the nested file sets, writing one object per
 * source under the output directory and skipping any source whose object is not older. One
 * Executer is built per run. Flags go first, then "-o" and two argument slots. The slots' values
 * are overwritten for each file before the same command is executed again, so each call reads
 * flags, -o, output, input.
 */
package org.beldanor.ant;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.FileSet;

public class Assembler extends Task
{
	String asm;
	String outputDir;
	Vector sourceFileSets;
	Vector flags;

	Executer exec;

	public Assembler()
	{
		asm = "nasm";
		outputDir = "built/obj";
		flags = new Vector();
		sourceFileSets = new Vector();
	}

	public void execute()
		throws BuildException
	{
		exec = new Executer();
		exec.setProject(getProject());
		// A failing assembler run does not stop the build; the loop goes on with the next file.
		exec.setFailonerror(false);
		exec.setExecutable(asm);

		// Set flags
		for (int i = 0 ; i < flags.size() ; i++){
			exec.createArg().setValue(((Flag)flags.get(i)).getName());
		}

		exec.createArg().setValue("-o");
		// These slots are created once and reused, and setValue later changes them in place on the
		// same command line.
		Commandline.Argument outputArg = exec.createArg();
		Commandline.Argument inputArg = exec.createArg();
		for(int i = 0 ; i<sourceFileSets.size() ; i++){
			FileSet fs = (FileSet) sourceFileSets.get(i);
			DirectoryScanner ds = fs.getDirectoryScanner(getProject());
			String[] files = ds.getIncludedFiles();
			// The base directory's full path is kept, so nested and absolute directories resolve.
			String dir = ds.getBasedir().getPath();
			for(int j = 0 ; j<files.length ; j++){
				// Input file with its full path
				String infile = new StringBuffer().append(dir).append("/").append(files[j]).toString();
				// Name of output file with relative path
				String outfile = new StringBuffer().append(outputDir).append("/").append(files[j].replaceAll(".asm$", ".o")).toString();

				// If sourcefile modified after outputfile.
				File file = new File(infile);
				// The output keeps the source's relative path, e.g. "boot/start.asm" becomes
				// "built/obj/boot/start.o".
				File outputfile = new File(outfile);
				// Assembles when the object is missing or the source is newer. A source at 2000 ms
				// against an object at 1500 ms is rebuilt; equal times are skipped.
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

	public void setAssembler(String a)
	{
		asm = a;
	}

	public void setOutput(String output)
	{
		outputDir = output;
	}

	public void addConfiguredFlag(Flag flag)
	{
		flags.add(flag);
	}

	public void addConfiguredFileSet(FileSet fs)
	{
		sourceFileSets.add(fs);
	}
}
