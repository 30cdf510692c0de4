/*
 * Compiles one driver definition file into one C source. compile() reads the whole file into a
 * TokenIterator, then reads keyword after keyword and passes this object to the SectionHandler
 * registered for each one. Through this object a handler can reach the shared iterator with
 * getTokenIterator and store results with setString, addGrouping and setRoot. write() turns
 * whatever was stored into C declarations, so it has to run after compile(). A read failure, a
 * write failure or an unknown section prints a message and ends the JVM with System.exit(-1).
 */
package org.beldanor.ddfc;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

//******************************************************************************
/**
 * A driver definition file (.ddf). compile() hands each section to the handler of its keyword,
 * write() turns what they gave into one C source named after the file.
 */
public class DriverDefinition{

	/** the sections of each kind, in the order write() puts them in the C source */
	static final String[] STRINGS = { "name", "version" };
	static final String[] LISTS = { "irq", "ports" };

	String fileName;
	/**
	 * Null until compile() runs, so getTokenIterator returns null before then.
	 */
	TokenIterator tokens;
	/**
	 * Maps each keyword to its SectionHandler and is filled once in the constructor, so the
	 * accepted sections are the STRINGS and LISTS names plus "interface".
	 */
	Hashtable handlers = new Hashtable();
	/**
	 * Maps a section name to its text, and a repeated section replaces the earlier text.
	 */
	Hashtable strings = new Hashtable();
	/**
	 * Maps a list name to a Vector of IntegerGroup in file order, and repeated sections of one
	 * list add to the same Vector.
	 */
	Hashtable lists = new Hashtable();
	/**
	 * Holds the top-level DriverItem list of the interface section and stays null until setRoot,
	 * in which case write() leaves out all interface output.
	 */
	Vector root;

	public DriverDefinition(String fileName){
		this.fileName = fileName;
		for (int i = 0; i < STRINGS.length; i++)
			handlers.put(STRINGS[i], new SimpleStringHandler(STRINGS[i]));
		for (int i = 0; i < LISTS.length; i++)
			handlers.put(LISTS[i], new SimpleListHandler(LISTS[i]));
		handlers.put("interface", new HierarchyHandler());
	}
	//--------------------------------------------------------------------------
	public void compile(){
		try{
			tokens = new TokenIterator(TextFile.read(new File(fileName)));
		}catch(IOException ex){
			System.out.println("Couldn't read "+fileName);
			System.exit(-1);
		}
		while (tokens.hasNext()){
			// The line is read before next(), which reads one token ahead, maybe from a later line.
			int line = tokens.getLineNum();
			String section = tokens.next().toString();
			// A number token is a Double whose toString (for example "5.0") matches no keyword, so
			// a number here is also reported as an unknown section.
			SectionHandler handler = (SectionHandler)handlers.get(section);
			if (handler == null){
				System.out.println("Unknown section "+section+" on line "+line);
				// Ends the whole process with status -1, as an unknown symbol does.
				System.exit(-1);
			}
			handler.parse(this);
		}
	}
	//--------------------------------------------------------------------------
	/** writes dir + BASE + ".c", BASE being the file's name without its extension */
	public void write(String dir){
		// Only the last extension is stripped: "kernel/drv/serial.ddf" gives "serial.ddf" and then
		// "serial", "a.b.c" gives "a.b", and a name with no dot stays whole.
		String base = new File(fileName).getName().replaceAll("\\.[^.]*$", "");
		StringBuffer source = new StringBuffer("/* " + base + " driver, compiled from " + fileName + " */\n\n");

		for (int i = 0; i < STRINGS.length; i++){
			// A section that never appeared in the file produces no declaration.
			if (strings.get(STRINGS[i]) != null)
				source.append("const char *" + base + "_" + STRINGS[i] + " = \"" + strings.get(STRINGS[i]) + "\";\n");
		}
		for (int i = 0; i < LISTS.length; i++){
			Vector groups = (Vector)lists.get(LISTS[i]);
			if (groups == null)
				continue;
			source.append("const int " + base + "_" + LISTS[i] + "[][2] = {");
			for (int j = 0; j < groups.size(); j++){
				IntegerGroup group = (IntegerGroup)groups.get(j);
				// Each group becomes a { low, high } pair with a comma before every pair after the
				// first, so a single value 5 comes out as { 5, 5 }.
				source.append((j == 0 ? " { " : ", { ") + group.getLow() + ", " + group.getHigh() + " }");
			}
			source.append(" };\nconst int " + base + "_" + LISTS[i] + "_count = " + groups.size() + ";\n");
		}
		if (root != null){
			StringBuffer table = new StringBuffer();
			source.append("\n");
			// Prototypes go straight into source while the rows collect in table, so every
			// function is declared before the array that names it, and the struct type is appended
			// between the two.
			int count = writeItems(root, 0, source, table);
			source.append("\nstruct ddf_item {\n\tint depth;\n\tconst char *name;\n\tconst char *type;\n\tint params;\n"
				+ "\tvoid (*get)(void);\n\tvoid (*set)(void);\n\tvoid (*handler)(void);\n};\n\n");
			source.append("const struct ddf_item " + base + "_interface[] = {\n" + table + "};\n");
			source.append("const int " + base + "_interface_count = " + count + ";\n");
		}

		// dir is used as given, so it needs a trailing separator, as the tests pass folder + "/".
		String path = dir + base + ".c";
		System.out.println("Creating driver source: " + path);
		try{
			TextFile.write(new File(path), source.toString());
		}catch(IOException ex){
			System.out.println("Couldn't write "+path);
			System.exit(-1);
		}
	}
	//--------------------------------------------------------------------------
	/** appends the prototypes and table rows of items and their sub items, depth first, and
	 * returns how many items that was
	 */
	private int writeItems(Vector items, int depth, StringBuffer prototypes, StringBuffer table){
		int count = 0;
		// count grows in the loop update after each body, and the recursive call adds each item's
		// descendants, so bus{port{speed}, send} followed by status gives 3 + 1 for bus and 1 for
		// status, which is 5.
		for (Iterator it = items.iterator(); it.hasNext(); count++){
			DriverItem item = (DriverItem)it.next();
			// A parameter gets getter and setter prototypes, a function gets a handler prototype,
			// and any other item (a grouping) gets only a table row.
			if (item.isParameter()){
				prototypes.append(item.getType() + " " + item.getGetFunction() + "(void);\n");
				prototypes.append("void " + item.getSetFunction() + "(" + item.getType() + " value);\n");
			}else if (item.isFunction()){
				prototypes.append((item.getType() == null ? "void" : item.getType()) + " " + item.getHandlerFunction() + "(");
				for (int i = 0; i < item.getNumParams(); i++)
					prototypes.append((i == 0 ? "" : ", ") + item.getParamType(i) + " " + item.getParamName(i));
				// An item with no parameters is declared as "(void)" rather than "()".
				prototypes.append(item.getNumParams() == 0 ? "void);\n" : ");\n");
			}
			// The fields follow the struct's order: depth, name, type or 0, parameter count, get,
			// set and handler.
			table.append("\t{ " + depth + ", \"" + item.getName() + "\", "
				+ (item.getType() == null ? "0" : "\"" + item.getType() + "\"") + ", " + item.getNumParams() + ", "
				+ function(item.getGetFunction()) + ", " + function(item.getSetFunction()) + ", "
				+ function(item.getHandlerFunction()) + " },\n");
			count += writeItems(item.getSubItems(), depth + 1, prototypes, table);
		}
		return count;
	}
	//--------------------------------------------------------------------------
	private String function(String name){
		// The cast lets every function fit the struct's single void (*)(void) pointer type, and an
		// absent function becomes the null pointer 0.
		return name == null ? "0" : "(void (*)(void))" + name;
	}
	//--------------------------------------------------------------------------
	public TokenIterator getTokenIterator(){
		return tokens;
	}
	//--------------------------------------------------------------------------
	public void addGrouping(String list, IntegerGroup group){
		// The Vector is created on the first group of a list, so later groups append to it.
		if (lists.get(list) == null)
			lists.put(list, new Vector());
		((Vector)lists.get(list)).add(group);
	}
	//--------------------------------------------------------------------------
	public void setString(String item, String text){
		strings.put(item, text);
	}
	//--------------------------------------------------------------------------
	public void setRoot(Vector root){
		this.root = root;
	}
}
