package core;

import java.util.Hashtable;

// USB LED colors by name
public class Colors {

	Hashtable<String, byte[]> colors = null;

	// Constructor
	public Colors() {
		// The hashtable stores the USB colors
		colors = new Hashtable<String, byte[]>();
		colors.put("WHITE", new byte[] { 126, 126, 126 });
		colors.put("RED", new byte[] { 126, 0, 0 });
		colors.put("BLACK", new byte[] { 0, 0, 0 });
		colors.put("YELLOW", new byte[] { 126, 126, 0 });
		colors.put("GREEN", new byte[] { 0, 126, 0 });
		colors.put("BLUE", new byte[] { 0, 0, 126 });
		colors.put("AQUA", new byte[] { 0, 126, 126 });
	}

	// This method gets the color in bytes format of the given String name
	public byte[] getColor(String name) {
		return colors.get(name);
	}
}
