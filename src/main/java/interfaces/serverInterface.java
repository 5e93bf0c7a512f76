/*
 * Remote interface the client calls on the server for login, group choice, pomodoro progress and
 * statistics. Every call after login carries the user name together with the client's own
 * clientInterface callback, which the server can ping to tell whether that client is still
 * reachable. Per the method descriptions, a pomodoro is reported with startPomodoro and then
 * either finishPomodoro with its points or cancelPomodoro. readyToPomodoro marks the user as able
 * to start another, registerPing keeps the client announced, and disconnectLogin ends the session.
 */
package interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * Extending Remote makes each method a network call that can throw RemoteException. Arguments and
 * results such as ArrayList and JSONObject are passed by serialization, so each side works on its
 * own copy, and changing a returned list or object does not reach the server.
 */
public interface serverInterface extends Remote
{	
	/**
	 * Método usado por el cliente para conectarse al servidor a través del login
	 * @param user - Usuario que se quiere conectar
	 * @param password - Contraseña para conectarse
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @param chooseGroup - Grupo elegido por el usuario, o vacío para tomar el primero de sus grupos
	 * @param status - Estado del pomodoro del usuario
	 * @param finishTime - Hora a la que termina ese estado, o vacía
	 * @throws RemoteException
	 */
	public boolean userLogin(String user, String password, clientInterface client, String chooseGroup, String status, String finishTime) throws RemoteException;
	
	
	/**
	 * Método usado por el cliente para desconectarse del servidor 
	 * @param user - Usuario que se está desconectando
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @return Cierto/falso en función de si se efectuó el cambio de forma correcta
	 * @throws RemoteException
	 */
	public boolean disconnectLogin(String user, clientInterface client) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para recibir los grupos al que pertenece el usuario
	 * @param user - Usuario para el que se calcularán sus grupos
	 * @param client -	Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @return Devuelve un ArrayList de Strings con los grupos del usuario
	 * @throws RemoteException
	 */
	public ArrayList<String> getUserGroups(String user, clientInterface client) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para cambiar el grupo en el que debe catalogarse el usuario 
	 * @param user - Usuario que está cambiando de grupo
	 * @param groupName - Grupo al que quiere pasar el usuario
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @return ArrayList con todos los grupos siendo el primero el grupo seleccionado por el usuario
	 * @throws RemoteException
	 */
	public ArrayList<String> changeUserGroup(String user, String groupName, clientInterface client) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para informar al servidor que comenzó el pomodoro
	 * @param user	- Usuario que lo ejecutó
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @param finishTime - Hora a la que termina el pomodoro
	 * @throws RemoteException
	 */
	public boolean startPomodoro(String user, clientInterface client, String finishTime) throws RemoteException;

	
	
	/**
	 * Método usado por el cliente para informar al servidor que se canceló el pomodoro
	 * @param user - Usuario que lo ejecutó
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @return Devuelve valor cierto o falso en función de si se actualizó el estado o no
	 * @throws RemoteException
	 */
	public boolean cancelPomodoro(String user, clientInterface client) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para informar al servidor que finalizó el pomodoro
	 * @param user	- Usuario que lo ejecutó
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @param finishTime - Hora a la que termina el descanso
	 * @param pointsPomodoro - Puntuación obtenida en el pomodoro
	 * @return Devuelve valor cierto o falso en función de si se actualizó el estado o no
	 * @throws RemoteException
	 */
	public boolean finishPomodoro(String user, clientInterface client, String finishTime, double pointsPomodoro) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para informar al servidor que el usuario volvió a estar conectado
	 * y por tanto puede realizar otro Pomodoro
	 * @param user - Usuario que lo ejecutó
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @return Devuelve valor cierto o falso en función de si se actualizó el estado o no
	 * @throws RemoteException
	 */
	public boolean readyToPomodoro(String user, clientInterface client) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para recibir las estadísticas del grupo
	 * @param user - Usuario que lo ejecutó
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @param option - Periodo: 0 hoy, 1 esta semana, 2 la semana pasada, 3 este mes, 4 el mes pasado
	 * @return Devuelve un objeto JSON con las estadísticas del grupo actual del usuario 
	 * @throws RemoteException
	 */
	public JSONObject getGroupStats(String user, clientInterface client, int option) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para recibir las estadísticas generales del usuario
	 * @param user - Usuario que lo ejecutó
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @param option - Periodo: 0 los últimos 7 días, 1 este mes, 2 el mes pasado
	 * @return Devuelve un objeto JSON con las estadísticas de ese usuario
	 * @throws RemoteException
	 */
	public JSONObject getUserStats(String user, clientInterface client, int option) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para recibir la puntuación inicial del pomodoro
	 * @param user - Usuario que lo ejecutó
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @return Devuelve un double con la nota inicial
	 * @throws RemoteException
	 */
	public double initialPoints(String user, clientInterface client) throws RemoteException;
	
	
	
	/**
	 * Método usado por el cliente para avisar al servidor de que puede seguir recibiendo conexiones
	 * @param user - Nombre de usuario que está haciendo ping
	 * @param client - Puntero a la interfaz del cliente usado para informar al servidor de la disponibilidad del cliente
	 * @throws RemoteException
	 */
	public void registerPing(String user, clientInterface client) throws RemoteException;
	
	
	
	
}
