/*
 * Runs the Ant tasks end to end. Each test writes sources into a fresh TemporaryFolder, ant()
 * generates a build.xml that declares all six tasks around the test's task elements, and run()
 * starts ant or another tool in that folder as a child process. run() keeps the merged console
 * text in output, which assertions search and use as their failure message. Results are checked on
 * disk and, for the generated C source and the archive, by running gcc or tar on them. ant, gcc,
 * nasm and tar must be available, and target/classes and example/drv/serial.ddf are resolved from
 * the test JVM's working directory.
 */
package org.beldanor.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each task the way a user does: a build.xml in a folder of its own, run there by ant with
 * the built classes on -lib.
 */
public class TasksTest
{
	/**
	 * JUnit gives each test its own empty folder, so neither build.xml nor built outputs carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Console text of the most recent run(), replaced by each call.
	 */
	String output;

	File file(String name, String text) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		// Parent folders are created so nested names such as "kernel/include/sub/two.h" can be
		// written directly.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** The path a task gives for a file in the build's folder. */
	String path(String name) throws Exception
	{
		// The canonical form resolves symbolic links in the temporary folder's location, so the
		// expected string still matches when that location is reached through a link.
		return new File(folder.getRoot().getCanonicalFile(), name).getPath();
	}

	String read(String name) throws Exception
	{
		return Files.readString(new File(folder.getRoot(), name).toPath());
	}

	int run(String... command) throws Exception
	{
		// Merging the error stream puts tool errors into output, and reading to the end before
		// waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes());
		return process.waitFor();
	}

	/** Runs ant on a build whose one target holds the given tasks, the output folders made first. */
	int ant(String tasks) throws Exception
	{
		StringBuffer build = new StringBuffer("<project default=\"all\"><property name=\"path.built\" value=\"built\"/>\n");
		// Each class name is lowercased to form its element name, so "CCompiler" is used as
		// <ccompiler>.
		String[] names = { "Assembler", "CCompiler", "DCompiler", "Indent", "Linker", "Package" };
		for (int i = 0 ; i < names.length ; i++) {
			build.append("<taskdef name=\"").append(names[i].toLowerCase()).append("\" classname=\"org.beldanor.ant.").append(names[i]).append("\"/>\n");
		}
		// The mkdir steps come before the test's tasks in the same target, so the output folders
		// exist before any task writes into them.
		build.append("<target name=\"all\"><mkdir dir=\"built/obj\"/><mkdir dir=\"built/drv\"/><mkdir dir=\"built/indent\"/><mkdir dir=\"built/bin\"/>\n");
		file("build.xml", build.append(tasks).append("</target></project>").toString());
		// The path is made absolute because ant runs in the temporary folder while target/classes
		// is relative to the test JVM's folder.
		return run("ant", "-lib", new File("target/classes").getAbsolutePath());
	}

	@Test
	public void assemblerMakesAnObjectOfEachSource() throws Exception
	{
		file("src/asm/boot.asm", "global start\nstart:\n\tret\n");
		assertEquals(output, 0, ant("<assembler><flag name=\"-felf64\"/><fileset dir=\"src/asm\" includes=\"*.asm\"/></assembler>"));
		// The source appears as a canonical absolute path while the object path stays relative to
		// the build folder.
		assertTrue(output, output.contains("nasm -felf64 -o built/obj/boot.o " + path("src/asm/boot.asm")));
		// An ELF object for x86-64, as -felf64 asks
		assertEquals(0x3E, Files.readAllBytes(new File(folder.getRoot(), "built/obj/boot.o").toPath())[18]);
	}

	@Test
	public void ccompilerSearchesTheDirsetAndItsSubfolders() throws Exception
	{
		file("kernel/include/one.h", "#define ONE 1\n");
		file("kernel/include/sub/two.h", "#define TWO 2\n");
		file("kernel/src/main.c", "#include <one.h>\n#include <two.h>\nint three = ONE + TWO;\n");
		assertEquals(output, 0, ant("<ccompiler><flag name=\"-Wall\"/><dirset dir=\"kernel/include\"/><fileset dir=\"kernel/src\" includes=\"*.c\"/></ccompiler>"));
		assertTrue(output, new File(folder.getRoot(), "built/obj/main.o").isFile());
	}

	@Test
	public void dcompilerWritesACSourceThatCompiles() throws Exception
	{
		file("kernel/drv/serial.ddf", Files.readString(new File("example/drv/serial.ddf").toPath()));
		assertEquals(output, 0, ant("<dcompiler output=\"built/drv\"><fileset dir=\"kernel/drv\" includes=\"*.ddf\"/></dcompiler>"));
		String source = read("built/drv/serial.c");
		assertTrue(source, source.contains("const char *serial_name = \"serial\";\nconst char *serial_version = \"1.2\";\n"));
		assertTrue(source, source.contains("const int serial_ports[][2] = { { 1016, 1023 }, { 760, 767 } };\nconst int serial_ports_count = 2;\n"));
		// With -Werror, the empty output that follows means gcc printed no warning at all.
		assertEquals(output, 0, run("gcc", "-c", "-Wall", "-Werror", "-o", "serial.o", "built/drv/serial.c"));
		assertEquals("", output);
	}

	@Test
	public void indentWritesUnderPathBuilt() throws Exception
	{
		file("kernel/src/main.c", "int main(){return 0;}\n");
		assertEquals(output, 0, ant("<indent><fileset dir=\"kernel/src\" includes=\"*.c\"/></indent>"));
		assertTrue(read("built/indent/main.c").contains("\n{\n  return 0;\n}"));
	}

	@Test
	public void linkerPutsTheObjectsBeforeTheScript() throws Exception
	{
		file("src/entry.c", "int entry(void) { return 0; }\n");
		String script = "ENTRY(entry)\nSECTIONS { . = 0x100000; .text : { *(.text) } }\n";
		file("link.ld", script);
		assertEquals(output, 0, ant("<ccompiler><fileset dir=\"src\" includes=\"*.c\"/></ccompiler>"
			+ "<linker script=\"link.ld\"><fileset dir=\"built/obj\" includes=\"*.o\"/></linker>"));
		// The ld script must be an INPUT line listing the objects followed by the given script,
		// unchanged.
		assertEquals("INPUT(" + path("built/obj/entry.o") + ")\n" + script, read("built/bin/ldscript"));
		assertTrue(output, new File(folder.getRoot(), "built/bin/ndk.kernel").isFile());
	}

	@Test
	public void packageTarsAndGzipsTheFolder() throws Exception
	{
		file("distrib/ndk/ndk.kernel", "kernel");
		assertEquals(output, 0, ant("<package dir=\"distrib\" includes=\"ndk\"/>"));
		assertEquals(0, run("tar", "tzf", "distrib/ndk.tar.gz"));
		assertEquals("ndk/\nndk/ndk.kernel\n", output);
	}

	@Test
	public void anObjectIsRebuiltOnlyWhenOlderThanItsSource() throws Exception
	{
		File source = file("src/main.c", "int main(void) { return 0; }\n");
		String task = "<ccompiler><fileset dir=\"src\" includes=\"*.c\"/></ccompiler>";
		File object = new File(folder.getRoot(), "built/obj/main.o");
		object.getParentFile().mkdirs();
		object.createNewFile();
		// An object with the same timestamp as its source counts as up to date, so gcc must not
		// run.
		object.setLastModified(source.lastModified());
		assertEquals(output, 0, ant(task));
		assertFalse(output, output.contains("gcc -c"));

		// Making the object two seconds older than its source must trigger a rebuild.
		object.setLastModified(source.lastModified() - 2000);
		assertEquals(output, 0, ant(task));
		assertTrue(output, output.contains("gcc -c " + path("src/main.c") + " -o built/obj/main.o"));
	}

	@Test
	public void aFailingAssemblerGoesOnButAFailingCompilerStopsTheBuild() throws Exception
	{
		file("src/bad.asm", "this is no instruction\n");
		file("src/good.asm", "nop\n");
		// ant still exits 0 although bad.asm does not assemble, and only good.o is produced.
		assertEquals(output, 0, ant("<assembler><fileset dir=\"src\" includes=\"*.asm\"/></assembler>"));
		assertTrue(output, new File(folder.getRoot(), "built/obj/good.o").isFile());
		assertFalse(output, new File(folder.getRoot(), "built/obj/bad.o").exists());

		file("src/bad.c", "this is no C\n");
		// By contrast, a C file that fails to compile makes ant exit with 1.
		assertEquals(output, 1, ant("<ccompiler><fileset dir=\"src\" includes=\"*.c\"/></ccompiler>"));
		assertTrue(output, output.contains("BUILD FAILED"));
	}

	@Test
	public void anUnknownSectionEndsTheBuild() throws Exception
	{
		file("drv/bad.ddf", "name \"bad\"\n\nbogus\nversion 1\n");
		// 255 is how an exit status of -1 appears once cut to eight bits.
		assertEquals(output, 255, ant("<dcompiler output=\"built/drv\"><fileset dir=\"drv\" includes=\"*.ddf\"/></dcompiler>"));
		assertTrue(output, output.contains("Unknown section bogus on line 3"));
		assertFalse(output, new File(folder.getRoot(), "built/drv/bad.c").exists());
	}
}
