/* Writes the serial driver's interface, an item a line, to the serial port. */
#include <ddf.h>

static void writeString(const char *s)
{
	while (*s)
		writeChar(*s++);
}

void kmain(void)
{
	int i, j;

	resetPort();
	setBaud(9600);
	for (i = 0; i < serial_interface_count; i++) {
		for (j = 0; j < serial_interface[i].depth; j++)
			writeString("  ");
		writeString(serial_interface[i].name);
		writeChar('\n');
	}
}
