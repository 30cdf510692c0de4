/*
 * Builds the tree of driver items from a brace-enclosed token stream. parse requires an opening
 * "{" and then calls parseGroup, which reads entries until the matching "}". A nested "{" makes
 * parseGroup recurse into the child list of the entry read just before it. parseFunctionCall
 * chooses an entry's form from the token that follows its name. Peeking casts the iterator to
 * TokenIterator, and a missing required token prints a message and ends the program with status
 * -1.
 */
package org.beldanor.ddfc;

import java.util.Iterator;
import java.util.Vector;

class HierarchyHandler implements SectionHandler{
	
	Vector rootNode ;
	Vector currentNode;	
	public HierarchyHandler(){
		rootNode =  new Vector();				
		currentNode = rootNode;
	}	
	//--------------------------------------------------------------------------
	public void parse(DriverDefinition driverDef){
		Iterator it = driverDef.getTokenIterator();
		
		// If the first token is not "{", a message is printed and no root is set on the
		// definition.
		if (getExpected("{", it, false) != null){
			parseGroup(rootNode, it);
			driverDef.setRoot(rootNode);
		}
	}
	//--------------------------------------------------------------------------
	private void parseGroup(Vector node, Iterator tokenIt){
		
		String token;
		
		// A "{" at the start of a group has no previous item, so lastElement on the empty Vector
		// throws NoSuchElementException.
		do{
			token = tokenIt.next().toString();
			if (token.equals("{"))
				parseGroup(((DriverItem)node.lastElement()).getSubItems(), tokenIt);
			else if (! token.equals("}"))	
				parseFunctionCall(token, node, tokenIt);
		}while(! token.equals("}"));
	}
	
	//--------------------------------------------------------------------------
	/** parses a single function call:
	 *   name: type get set
	 *   name (param list) : type handler
	 */
	private void parseFunctionCall(String name, Vector node, Iterator tokenIt){

		String symbol;
		Vector paramNames = new Vector();
		Vector paramTypes = new Vector();
		String funcType = null;
		DriverItem item = null;
		
		/* peek ahead: a '{' means neither '(' nor ':' has been specified */
		if (peekAtNext(tokenIt).toString().equals("{")){
			// A name followed directly by "{" becomes a namespace item with null parameters and
			// type, and its children are parsed when parseGroup reads that "{".
			item = new DriverItem(name, null, null, null);
		}
		else{

		/* get next symbol */
		symbol = (String)getExpectedType(String.class, tokenIt, true);
		
		//************ parameter specified
		if (symbol.equals("(")){

			// For "speed (rpm: int, dir: int) : int setSpeed", this gives names [rpm, dir] and
			// types [int, int], and setSpeed becomes the handler.
			parseParameters(paramNames, paramTypes, tokenIt);
			System.out.println("got parameters "+paramTypes);
			
			/* lookahead for a ':' to indicate that
			 * the function has a return type
			 */
			if(peekAtNext(tokenIt).toString().equals(":")){
				// Without the ":" the return type stays null, and the next token is taken as the
				// handler name.
				getExpected(":", tokenIt, true);
				funcType =(String) getExpectedType(String.class, tokenIt, true);
			}
			item = new DriverItem(name, paramNames, paramTypes, funcType);
			item.setHandlerFunction((String)getExpectedType(String.class, tokenIt, true));
			
		//************* no parameters specified
		}else if (symbol.equals(":")){
			
			// For "gain : float getGain setGain", this builds a parameter item with type float,
			// getter getGain and setter setGain.
			funcType = (String)getExpectedType(String.class, tokenIt, true);
			item = new DriverItem(name, funcType);
			item.setGetFunction((String)getExpectedType(String.class, tokenIt, true));
			item.setSetFunction((String)getExpectedType(String.class, tokenIt, true));
			
		}
		else {
			System.out.println("Unknown symbol - "+symbol);
			System.exit(-1);
		}
		}
		node.add(item);
	}
	//------------------------------------------------------------------------------------
	private void parseParameters(Vector paramName, Vector paramType, Iterator tokenIt){

		String name, type;
		
		do{
			// The token that ends the loop is consumed: a "," leads to the next name, and any
			// other token ends the list. For "()", the first name read is ")" and the loop stops
			// at once.
			name = (String)getExpectedType(String.class, tokenIt, false);
			if (name.equals(")")){
				break;
			}	
			
			getExpected(":", tokenIt, true);	
			type = (String)getExpectedType(String.class, tokenIt, false);
			paramName.add(name);
			paramType.add(type);
		}while(tokenIt.next().toString().equals(","));	
	}
	//--------------------------------------------------------------------------
	private String getExpected(String expected, Iterator tokenIt, boolean required){
		
		// The token is consumed whether or not it matches, and tokens are compared by their text
		// form.
		String token = tokenIt.next().toString();
		String return_val = null;
		if (token.equals(expected))
			return_val =  token;
		else {
			System.out.println("Got "+ token +" expected " + expected );	
			if (required)
				System.exit(-1);
			else
				return_val =  null;
		}	
		return return_val;
	}
	//--------------------------------------------------------------------------
	private Object getExpectedType(Class expected, Iterator tokenIt, boolean required){

		// The token is turned into its text before the class test, so a number comes back as its
		// text.
		Object value = tokenIt.next().toString();
		Object return_val = null;
		
		if (value.getClass() == expected)
			return_val =  value;
		else {
			System.out.println("Got "+ value.getClass() +" expected " + expected );	
			if (required)
				System.exit(-1);
			else
				return_val = null;
		}	
		return return_val;
	}
	//--------------------------------------------------------------------------
	private Object peekAtNext(Iterator it){
		// Returns the next token without consuming it.
		return ((TokenIterator)it).peek();
	}
}
