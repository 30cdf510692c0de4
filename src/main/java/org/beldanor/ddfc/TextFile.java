package org.beldanor.ddfc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class TextFile {

	/** this boolean is true when we want to replace tabs in a file */
	static boolean REPLACE_TABS = true;
	
	/** The number of spaces that a tab represents
	 */
	static int NUMBER_OF_SPACES_IN_TAB = 3;
	
	/** Reads the entire text file and returns it as a single string */
	public static String read(File file)
			throws FileNotFoundException, IOException {

		checkFile(file);
		StringBuffer contents = new StringBuffer();
		BufferedReader input = null;

		try {
			input = new BufferedReader(new FileReader(file));
			String line = null;

			// Every line, including the last, gets the platform separator. So "a\nb" reads as "a",
			// sep, "b", sep.
			while ((line = input.readLine()) != null) {
				contents.append(line);
				contents.append(System.getProperty("line.separator"));
			}
		} finally {
			// Read errors go on to the caller, so no part of a file passes as the whole.
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return contents.toString();
	}

	/** Writes the given String as a text file to the specified location */
	public static void write(File file, String contents)
			throws FileNotFoundException, IOException {

		//if we want to replace tabs then do it here
		if (REPLACE_TABS){
			String spaces = "        ";
			// Each tab becomes the first NUMBER_OF_SPACES_IN_TAB of eight spaces. A value above 8
			// throws StringIndexOutOfBoundsException.
			contents = contents.replaceAll("\t", spaces.substring(0, NUMBER_OF_SPACES_IN_TAB));
		}

		
		Writer output = null;
		try {
			// use buffering
			output = new BufferedWriter(new FileWriter(file));
			output.write(contents);
		} finally {
			// Closing flushes the buffer; without it, buffered output would be lost.
			if (output != null)
				output.close();
		}
	}

	public static void checkFile(File file) throws FileNotFoundException,
			IOException {

		if (file == null)
			throw new IllegalArgumentException("file handle null");

		// Rejects anything that is not an existing regular file, including a path that does not
		// exist.
		if (!file.isFile())
			throw new IllegalArgumentException(file.toString() + " is a directory");
	}
}
