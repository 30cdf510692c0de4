/* What the kernel uses of the serial driver: the tables dcompiler writes to built/drv/serial.c
 * from drv/serial.ddf, and the functions that the definition names. */
#ifndef DDF_H
#define DDF_H

struct ddf_item {
	int depth;
	const char *name;
	const char *type;
	int params;
	void (*get)(void);
	void (*set)(void);
	void (*handler)(void);
};

extern const struct ddf_item serial_interface[];
extern const int serial_interface_count;
extern const int serial_ports[][2];

int getBaud(void);
void setBaud(int value);
int writeChar(char c);
void resetPort(void);

#endif
