/*
 * Stand-in for the native LED push-button driver that core.Core loads through JNA
 * (interfaces.usbInterface). No such device exists here: this library reports one button,
 * records the LED configuration it is given in ./data/usbLed.txt and prints the LED state
 * and colour. Built into client/lib./data/usbDevice64.so by the Maven build.
 */
#include <stdio.h>

static int buttons = 0;

int PacInitialize(void)
{
	buttons = 1;
	return buttons;
}

void PacShutdown(void)
{
	buttons = 0;
	printf("LED button: shut down\n");
	fflush(stdout);
}

/* data[0] is the LED state, data[2] to data[4] the red, green and blue levels */
int USBButtonConfigurePermanent(int index, const unsigned char *data)
{
	FILE *file;
	if (index < 0 || index >= buttons)
		return 0;
	printf("LED button: state %d colour %d %d %d\n", data[0], data[2], data[3], data[4]);
	fflush(stdout);
	/* written aside and renamed, so a reader never finds the file half written */
	file = fopen("data/usbLed.tmp", "w");
	if (file == NULL)
		return 0;
	fprintf(file, "%d %d %d %d\n", data[0], data[2], data[3], data[4]);
	fclose(file);
	return rename("data/usbLed.tmp", "data/usbLed.txt") == 0;
}
