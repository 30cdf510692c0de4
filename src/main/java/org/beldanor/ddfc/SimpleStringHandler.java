/*
 * Stores the text of the next token under this handler's key in the driver definition, so a number
 * is stored as its text form.
 */
package org.beldanor.ddfc;

//*****************************************************************************
class SimpleStringHandler implements SectionHandler{
	
	String item;
	public SimpleStringHandler(String item){
		this.item = item;
	}
	//--------------------------------------------------------------------------
	public void parse(DriverDefinition driverDef){
		
		String text = driverDef.getTokenIterator().next().toString();
		driverDef.setString(item, text);
	}
}
