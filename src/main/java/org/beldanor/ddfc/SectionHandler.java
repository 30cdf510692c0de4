/*
 * Contract for section parsers that read tokens from a driver definition.
 */
package org.beldanor.ddfc;

//*****************************************************************************
interface SectionHandler{
	
	void parse(DriverDefinition driverDef);
}
