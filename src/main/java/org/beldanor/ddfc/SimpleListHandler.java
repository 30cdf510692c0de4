/*
 * Reads a braced, comma-separated list of integers and ranges, adding each one as an IntegerGroup
 * under this handler's list key. parse keeps calling parseList, which reads one entry per call and
 * clears parsing when it reaches the closing brace.
 */
package org.beldanor.ddfc;

import java.util.Iterator;

class SimpleListHandler implements SectionHandler{
	
	String list;	
	boolean parsing = true;
	public SimpleListHandler(String list){
		this.list = list;
	}
	public void parse(DriverDefinition driverDef){
		Iterator it = driverDef.getTokenIterator();
		while (parsing){
			IntegerGroup intGroup = parseList(it);			
			if (intGroup != null)
				driverDef.addGrouping(list, intGroup);
		}	
	}
	/**
	 * For "{1, 3 - 5}", the first call skips "{" and reads 1 and "," to give (1 - 1). The second
	 * call reads 3, "-", 5 and "}" to give (3 - 5) and stops. Numbers arrive as Double and are cut
	 * to int by intValue.
	 */
	private IntegerGroup parseList(Iterator it){
		
		IntegerGroup intGroup = null;
		Object token = it.next();
		
		//skip open brace
		if (token.toString().equals("{"))
			token = it.next();
		
		//if closed brace then we are finished parsing
		if (token.toString().equals("}")){
			parsing = false;
			return intGroup;
		}
		
		if (token instanceof Double){
			Double num1 = (Double)token;
			
			token = it.next().toString();
			if (token.equals("-")){
				token = it.next();
				if (token instanceof Double){
					Double num2 = (Double)token; 
					intGroup = new IntegerGroup(num1.intValue(), num2.intValue());
					if (it.next().toString().equals("}"))
						parsing = false;
				}else{
					System.out.println("Expected a number got "+token.toString());
				}
			}else if (token.equals(",") || token.equals("}")) {
				intGroup = new IntegerGroup(num1.intValue());
				if (token.equals("}"))
					parsing = false;
			}else System.out.println("Expected - or ,");
		}else System.out.println("Expected number got "+token.toString());
		
		return intGroup;
	}
}
