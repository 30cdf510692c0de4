/*
 * Holds one entry of the driver definition tree: a name, a type, optional parameter names and
 * types, and the names of its get, set or handler functions. Its kind comes from which function
 * names are set: any handler makes it a function, a set function without a handler makes a
 * parameter, and neither makes a namespace. Child entries go in a list that is created on first
 * request, and the hierarchy parser fills it.
 */
package org.beldanor.ddfc;

import java.util.Vector;

//******************************************************************************
class DriverItem{
	
	String name;
	String type;
	Vector paramTypes,	paramNames;
	String getFunction;
	String setFunction;
	String handlerFunction;
	Vector subItems = null;
	
	/**
	 * Parameter names come before parameter types here, while the fields are assigned in the other
	 * order, so callers must pass the names first.
	 */
	public DriverItem(String name,  Vector paramName, Vector paramType, String type){
		this.name = name;
		this.paramTypes = paramType;
		this.paramNames = paramName;
		this.type = type;
		// Each item built with this constructor prints its toString to standard output.
		System.out.println(this);
	}
	//--------------------------------------------------------------------------
	public DriverItem(String name, String type){
		this.name = name;
		this.type = type;
	}
	//--------------------------------------------------------------------------
	public void setGetFunction(String name){
		this.getFunction = name;
	}
	//--------------------------------------------------------------------------
	public void setSetFunction(String name){
		this.setFunction = name;
	}
	//--------------------------------------------------------------------------
	public void setHandlerFunction(String name){
		this.handlerFunction = name;
	}
	//--------------------------------------------------------------------------
	public boolean isParameter(){
		/* must have handler method NULL and must have
		 * a set method NOT NULL
		 */
		return ((handlerFunction == null) && (setFunction != null));
	}
	//--------------------------------------------------------------------------
	public boolean isFunction(){
		/* must have handler method NOT NULL 
		 */
		return (handlerFunction != null);
	}
	//--------------------------------------------------------------------------
	public boolean isNamespace(){
		/* must have no handler method and no set method
		 */
		return (handlerFunction == null) && (setFunction == null);
	}

	
	//--------------------------------------------------------------------------
	public String getName(){
		return name;
	}
	//--------------------------------------------------------------------------
	public String getType(){
		return type;
	}
	//--------------------------------------------------------------------------
	public int getNumParams(){
		// The count comes from the type list alone and is 0 when that list is null, as it is for
		// items built with the two-argument constructor.
		int num = 0;
		if (paramTypes != null)
			num = paramTypes.size();
		return num;
	}
	//--------------------------------------------------------------------------
	public String getParamType(int index){
		return (String)paramTypes.get(index);
	}	
	//--------------------------------------------------------------------------
	public String getParamName(int index){
		return (String)paramNames.get(index);
	}
	//--------------------------------------------------------------------------
	public String getGetFunction(){
		return getFunction;
	}
	//--------------------------------------------------------------------------
	public String getSetFunction(){
		return setFunction;
	}
	//--------------------------------------------------------------------------
	public String getHandlerFunction(){
		return handlerFunction;
	}
	//--------------------------------------------------------------------------
	public Vector getSubItems(){
		// Created lazily, and the live field is returned, so adding to the returned Vector adds
		// children to this item.
		if (subItems == null)
			subItems = new Vector();
		return subItems;
	}
	//--------------------------------------------------------------------------	
	public String toString(){
		// For example, name "speed", types [int] and type "double" give "speed ( [int] ): double",
		// and null fields print as "null".
		return name + " ( "+paramTypes+" ): " + type;
	}	
}
