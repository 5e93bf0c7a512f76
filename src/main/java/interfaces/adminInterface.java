/*
 * Remote interface for administration. The full administrators record travels as one JSONObject in
 * each direction: it is read with getUsers and written back whole with setUsers. getPoints returns
 * statistics for one user or group, chosen by option.
 */
package interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.json.simple.JSONObject;

/**
 * Extending Remote means every call may fail with RemoteException, and each JSONObject passed or
 * returned is sent by serialization.
 */
public interface adminInterface extends Remote
{
	
	/**
	 * Método usado por el servidor para transferir el objeto JSONObject adminInformation al cliente
	 * @return Devuelve el Objeto JSON con la información de todos los administradores del sistema
	 * @throws RemoteException
	 */
	public JSONObject getUsers() throws RemoteException;
	
	/**
	 * Método usado por el servidor para recibir el objeto JSONObject adminInformation modificado del cliente
	 * @param adminInformation Recibe en parámetro el objeto JSON con la información de todos los administradores del sistema modificado
	 * @throws RemoteException
	 */
	public void setUsers(JSONObject adminInformation) throws RemoteException;
	
	/**
	 * Método usado por el servidor para transferir el objeto JSONObject generalStats al cliente
	 * @param option puede ser 0 si es user o 1 si es group
	 * Ejemplo: if option == 0 , entonces idRow = id usuario
	 * Ejemplo: if option == 1 , entonces idRow = id grupo
	 * @return Devuelve el Objeto JSON con la información de las estadísticas generadas en función del parámetro de entrada.
	 * @throws RemoteException
	 */
	public JSONObject getPoints(int option, String idRow) throws RemoteException; 
}
