/*
 * Remote callback whose ping lets the server check that the client is still reachable.
 */
package interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface clientInterface extends Remote
{
	public void ping() throws RemoteException;
}
