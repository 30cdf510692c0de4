/*
 * Tests the driver definition compiler: compile() runs DriverDefinition from a text to the
 * generated C, and one test drives TokenIterator directly. The assertions match exact substrings,
 * so they fix the spacing and the order of the output.
 */
package org.beldanor.ddfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DriverDefinitionTest{

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	//--------------------------------------------------------------------------
	/** compiles a definition and returns the C source that write() gives for it */
	String compile(String definition) throws Exception{
		// The name drv.ddf makes the base "drv", so declarations start with drv_ and the output
		// file is drv.c.
		File ddf = folder.newFile("drv.ddf");
		Files.writeString(ddf.toPath(), definition);
		DriverDefinition driverDef = new DriverDefinition(ddf.getPath());
		// An unknown section ends the whole test JVM through System.exit rather than throwing.
		driverDef.compile();
		driverDef.write(folder.getRoot().getPath() + "/");
		return Files.readString(new File(folder.getRoot(), "drv.c").toPath());
	}
	//--------------------------------------------------------------------------
	@Test
	public void listsTakeHexNumbersRangesAndSingleValues() throws Exception{
		// 0x10 - 0x1F gives { 16, 31 }, the single 7 gives { 7, 7 } and 0xff gives { 255, 255 },
		// in the order written.
		String source = compile("irq { 5 }\nports { 0x10 - 0x1F, 7, 0xff }\n");
		assertTrue(source, source.contains("const int drv_irq[][2] = { { 5, 5 } };\nconst int drv_irq_count = 1;\n"));
		assertTrue(source, source.contains("const int drv_ports[][2] = { { 16, 31 }, { 7, 7 }, { 255, 255 } };\nconst int drv_ports_count = 3;\n"));
	}
	//--------------------------------------------------------------------------
	@Test
	public void tokensKeepHexAboveIntAWordAfterZeroAndAnEmptyQuote(){
		TokenIterator tokens = new TokenIterator("0xFFFFFFFF 0 xyz '' end");
		// Numbers come back as Double, so a hex value above the int range keeps its full value.
		assertEquals(new Double(4294967295.0), tokens.next());
		assertEquals(new Double(0), tokens.next());
		assertEquals("xyz", tokens.next());
		assertEquals("", tokens.next());
		assertEquals("end", tokens.next());
		assertFalse(tokens.hasNext());
	}
	//--------------------------------------------------------------------------
	@Test
	public void theInterfaceListsEachFormDepthFirst() throws Exception{
		// The text nests two groupings, a parameter written as name : type getter setter, and two
		// functions, one with named parameters and one with an empty list and a return type.
		String source = compile("interface {\n\tbus {\n\t\tport {\n\t\t\tspeed : long getSpeed setSpeed\n\t\t}\n"
			+ "\t\tsend (x : int, y : char) sendPair\n\t}\n\tstatus () : short readStatus\n}\n");
		assertTrue(source, source.contains("long getSpeed(void);\nvoid setSpeed(long value);\n"
			+ "void sendPair(int x, char y);\nshort readStatus(void);\n"));
		// The count covers items at every depth: bus, port, speed, send and status make 5.
		assertTrue(source, source.contains("drv_interface[] = {\n"
			+ "   { 0, \"bus\", 0, 0, 0, 0, 0 },\n"
			+ "   { 1, \"port\", 0, 0, 0, 0, 0 },\n"
			+ "   { 2, \"speed\", \"long\", 0, (void (*)(void))getSpeed, (void (*)(void))setSpeed, 0 },\n"
			+ "   { 1, \"send\", 0, 2, 0, 0, (void (*)(void))sendPair },\n"
			+ "   { 0, \"status\", \"short\", 0, 0, 0, (void (*)(void))readStatus },\n"
			+ "};\nconst int drv_interface_count = 5;\n"));
	}
}
