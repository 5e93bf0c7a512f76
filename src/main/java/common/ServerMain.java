/*
 * Starts the points server: binds serverObject as "obj" in an RMI registry on the port given as
 * argument or -Dport (default 8080). Run it from a folder holding users.json and files/.
 */
package common;

import java.rmi.registry.LocateRegistry;

public class ServerMain {
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
		LocateRegistry.createRegistry(port).rebind("obj", new serverObject());
		System.out.println("Server ready on port " + port);
	}
}
