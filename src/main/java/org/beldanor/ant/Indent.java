/*
 * Runs the indent program on each file matched by the nested file sets. Results go into an
 * "indent" folder under the project's "path.built" property, keeping each file's relative path and
 * name. As in the compiler, the command is built once: flags, an input slot, -o, an output slot.
 * The slots are refilled for each file. There is no timestamp check, so every file is processed
 * each run.
 */
package org.beldanor.ant;

import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.FileSet;

public class Indent extends Task
{
	Vector sourceFileSets;
	Vector flags;

	Executer exec;

	public Indent()
	{
		flags = new Vector();
		sourceFileSets = new Vector();
	}

	public void execute()
		throws BuildException
	{
		exec = new Executer();
		exec.setProject(getProject());
		// A failing indent run stops the build at that file.
		exec.setFailonerror(true);
		exec.setExecutable("indent");
		exec.setVMLauncher(false);

		// Setup flags
		for (int i = 0 ; i < flags.size() ; i++){
			exec.createArg().setValue(((Flag)flags.get(i)).getName());
		}

		// Create the sourcefile and outputfile tags
		Commandline.Argument inputArg = exec.createArg();
		exec.createArg().setValue("-o");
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
				String outfile =  new StringBuffer().append(project.getProperty("path.built")).append("/indent/").append(files[j]).toString();

				// With "path.built" set to "built", "kern/main.c" is written to
				// "built/indent/kern/main.c".
				inputArg.setValue(infile);
				outputArg.setValue(outfile);

				System.out.println(files[j]);
				System.out.println(exec.getCommandLine());

				exec.execute();
			}
		}
	}

	public void addConfiguredFlag(Flag flag)
	{
		flags.add(flag);
	}

	public void addConfiguredFileSet(FileSet fs) {
		sourceFileSets.add(fs);
	}
}
