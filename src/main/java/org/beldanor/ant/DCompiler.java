/*
 * Turns each file matched by the nested file sets into output through DriverDefinition: construct
 * it from the full path, compile it, then write it into the output directory. There is no
 * timestamp check, so every matched file is processed on each run. The output directory has no
 * default and must be set.
 */
package org.beldanor.ant;

import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.beldanor.ddfc.DriverDefinition;

public class DCompiler extends Task
{
	Vector ddfFileSets;
	String outputDir;

	Executer exec;

	public DCompiler()
	{
		outputDir = null;
		ddfFileSets = new Vector();
	}

	public void execute()
		throws BuildException
	{
		for(int i = 0 ; i<ddfFileSets.size() ; i++){
			FileSet fs = (FileSet) ddfFileSets.get(i);
			DirectoryScanner ds = fs.getDirectoryScanner(getProject());
			String[] files = ds.getIncludedFiles();
			String dir = ds.getBasedir().getPath();

			for(int j = 0; j<files.length ; j++) {
				DriverDefinition ddf = new DriverDefinition(new StringBuffer().append(dir).append("/").append(files[j]).toString());
				ddf.compile();
				// The directory is passed with a trailing "/", e.g. "built/drv/".
				ddf.write(new StringBuffer().append(outputDir).append("/").toString());
			}
		}
	}

	public void setOutput(String output)
	{
		outputDir = output;
	}


	public void addConfiguredFileSet(FileSet fs)
	{
		ddfFileSets.add(fs);
	}
}
