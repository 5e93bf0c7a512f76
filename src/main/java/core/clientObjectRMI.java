/*
 * Remote callback object handed to the server. Its super() call exports it, and ping's empty body
 * is enough because a reply alone shows the client is reachable.
 */
package core;

import interfaces.clientInterface;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class clientObjectRMI extends UnicastRemoteObject implements clientInterface
{
	private static final long serialVersionUID = 1L;
	
	protected clientObjectRMI() throws RemoteException
	{
		super();
	}
	
	/**
	 * Método usado por el servidor para hacer ping al cliente
	 */
	@Override
	public void ping() throws RemoteException
	{
		//Nothing
	}
}
