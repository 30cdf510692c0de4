/* The serial driver's own functions, on the first port range of drv/serial.ddf. */
#include <ddf.h>

#define COM1 serial_ports[0][0]

static int baud = 115200;

static void outb(unsigned short port, unsigned char value)
{
	__asm__ volatile ("outb %0, %1" : : "a" (value), "Nd" (port));
}

static unsigned char inb(unsigned short port)
{
	unsigned char value;

	__asm__ volatile ("inb %1, %0" : "=a" (value) : "Nd" (port));
	return value;
}

int getBaud(void)
{
	return baud;
}

void setBaud(int value)
{
	baud = value;
	outb(COM1 + 3, 0x80);	/* divisor latch */
	outb(COM1, (115200 / value) & 0xFF);
	outb(COM1 + 1, (115200 / value) >> 8);
	outb(COM1 + 3, 0x03);	/* 8 bits, no parity, one stop bit */
}

int writeChar(char c)
{
	while (!(inb(COM1 + 5) & 0x20))
		;
	outb(COM1, c);
	return 1;
}

void resetPort(void)
{
	outb(COM1 + 1, 0x00);	/* no interrupts */
	setBaud(baud);
}
