/*
 * An RMI remote object that tracks which users of a pomodoro-style focus tool are online and keeps
 * their points for the current day, week and month and for the previous week and month. The
 * constructor loads users from users.json and the point files under files/, then starts two
 * timers: one every 20 seconds logs out users whose last ping is 16 or more seconds old, and one
 * daily at 00:10 resets the day tally and rolls the week and month tallies when a new period
 * begins. Clients log in with a callback object, and most later calls only act when the name is in
 * usersOnline mapped to that same object. usersBD is searched linearly by lowercased name, while
 * usersOnline and usersPing are concurrent maps keyed by the lowercased name. finishPomodoro adds
 * points to the three current tallies and saves them to JSON.
 */
package common;

import interfaces.clientInterface;
import interfaces.serverInterface;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import structs.DayPoints;
import structs.MonthPoints;
import structs.User;
import structs.UserPoints;
import structs.WeekPoints;

public class serverObject extends UnicastRemoteObject implements serverInterface{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Drives the checkPing task on its own thread.
	 */
	private Timer timer=null;
	/**
	 * Drives the runScript task once a day on a separate thread from the ping timer.
	 */
	private Timer timerScript = null;
	/**
	 * Filled once by createUsersFromJSON and not added to afterwards. Positions returned by
	 * userExists and searchUser are indexes into this list.
	 */
	private ArrayList<User> usersBD;
	/**
	 * Presence of a lowercased name here is what counts as being logged in. The stored callback
	 * object is compared with the caller's object before most per-user operations.
	 */
	private ConcurrentHashMap<String, clientInterface> usersOnline;
	/**
	 * Time of each online user's last accepted ping. checkPing compares it with the current time.
	 */
	private ConcurrentHashMap<String, Date> usersPing;
	/**
	 * The tallies are null only until initPoints runs. Each loader replaces a missing or
	 * unreadable file with an empty instance, so afterwards the timers and remote methods can
	 * dereference them.
	 */
	private WeekPoints weekPoints;
	private MonthPoints monthPoints;
	private DayPoints dayPoints;
	private WeekPoints lastWeekPoints;
	private MonthPoints lastMonthPoints;
	/**
	 * Group given to users whose groups array in users.json is empty.
	 */
	private String defaultGroup = "S/N";
	
	public serverObject() throws RemoteException
	{
		weekPoints = null;
		monthPoints= null;
		dayPoints  = null;
		lastWeekPoints = null;
		lastMonthPoints = null;
		usersBD = new ArrayList<User>();
		usersOnline = new ConcurrentHashMap<String, clientInterface>();
		usersPing = new ConcurrentHashMap<String, Date>();
		// Must run before the timers are created, because both timer tasks dereference the user
		// list and the point tallies.
		initServer();
		
		initScript();
		
		
		//Ping
		timer = new Timer();
		// The first check runs 20 seconds after start, then every 20 seconds. With the 16-second
		// limit in checkPing, a silent client is dropped between 16 and about 36 seconds after its
		// last ping.
		timer.schedule(checkPing,20000,20000);
		
	}
	
/**
 * Computes tomorrow at 00:10:00 in the server's local time zone and repeats every 24 hours. For
 * example, a server started on the 14th at 15:00 first runs the reset on the 15th at 00:10.
 */
private void initScript()
{
	//Script diario de reinicio de puntos (dia, y mes/semana cuando empiezan)
			Calendar scriptTime = Calendar.getInstance();
			scriptTime.set(Calendar.HOUR_OF_DAY,00);
			scriptTime.set(Calendar.MINUTE,10);
			scriptTime.set(Calendar.SECOND,0);
			// The day is always added, so even a start at 00:05 waits for the next day's 00:10
			// rather than running a few minutes later.
			scriptTime.add(Calendar.DAY_OF_MONTH,1);
			timerScript = new Timer();
			
			// Instance field initializers run before the constructor body, so debug already holds
			// its declared value even though it is declared further down.
			if(debug){
				System.out.println("prueba script: " + scriptTime.getTime());}
			
			// The period is 86,400,000 ms. Timer.schedule with a period is fixed-delay, so a late
			// run shifts the following ones.
			timerScript.schedule(runScript,scriptTime.getTime(),TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
}
	
	//Timertask para el runscript
		TimerTask runScript = new TimerTask(){
			@Override
			public void run() {
				// Runs on timerScript's thread without taking the object's lock. The day tally is
				// cleared on every run. On the 1st of a month the finished month is passed to
				// lastMonthPoints before monthPoints is reset. Joda numbers Monday as 1, so the
				// week rolls every Monday.
				dayPoints.resetPoints();
				LocalDate now = new LocalDate();
				if (now.getDayOfMonth() == 1)
				{
					lastMonthPoints.setStats(monthPoints);
					monthPoints.resetPoints();
				}
				if (now.getDayOfWeek() == 1)
				{
					lastWeekPoints.setStats(weekPoints);
					weekPoints.resetPoints();
				}
			}
		};
		
	/**
	 * Users are loaded before points. Any failure is only printed, so the server still starts with
	 * empty data.
	 */
	private void initServer() //Al inicio del servidor: cargamos los usuarios y los puntos
	{
		createUsersFromJSON();
		initPoints();
	}
	
	/**
	 * Each loader sets its field or falls back to an empty instance, so no tally stays null after
	 * this.
	 */
	private void initPoints() //Al inicio del servidor: cargamos los puntos
	{
		pointsWeek();
		pointsMonth();
		pointsDay();
		lastPointsWeek();
		lastPointsMonth();
	}
	
	/**
	 * Loads the previous calendar month's file. Month numbers are not zero-padded, so in April it
	 * reads files/month/3-<year>.json.
	 */
	private void lastPointsMonth() {
		LocalDate now = new LocalDate();
		int month = now.getMonthOfYear()-1;
		int year = now.getYear();
		// In January the month becomes 0, so it wraps to 12 and the year goes back one, giving
		// files/month/12-<previous year>.json.
		if (month == 0)
		{
			month = 12;
			year--;
		}
		String filename = "files/month/" + month + "-" + year + ".json";
		JSONParser parser = new JSONParser();
		try (FileReader reader = new FileReader(filename)) {
			Object obj = parser.parse(reader);
			JSONObject jsonObject = (JSONObject) obj;
			JSONObject dataFile = (JSONObject) jsonObject.get("dataFile");
			JSONArray points = (JSONArray) jsonObject.get("points");
			ArrayList<UserPoints> userPoints = new ArrayList<UserPoints>(); 
		
			// The stored MonthPoints takes its month and year from the file's own dataFile
			// strings, not from the computed file name.
			int fMonth = Integer.parseInt((String) dataFile.get("Month"));
			int fYear = Integer.parseInt((String) dataFile.get("Year"));
			
			for (int i = 0; i < points.size(); i++) {
				JSONObject item = (JSONObject) points.get(i);
				// Each points value must be written with a decimal part, such as 4.0. json-simple
				// reads whole numbers as Long, and this cast needs Double.
				UserPoints user = new UserPoints((String) item.get("name"),(Double) item.get("points"),(String) item.get("group"));
				userPoints.add(user);
			}
			lastMonthPoints = new MonthPoints(fMonth,fYear,userPoints);
			lastMonthPoints.sortPointsUser();
			System.out.println("lastMonthPoints load");
		} catch (FileNotFoundException e) {
			System.out.println("lastMonthPoints not found");
		} catch (IOException e) {
			System.out.println("lastMonthPoints problem");
		} catch (ParseException e) {
			System.out.println("lastMonthPoints parse problem");
		}
		
		//Si lastMonthPoints aun es null, no se pudo cargar el archivo JSON
		if(lastMonthPoints == null)
		{
			lastMonthPoints = new MonthPoints();
		}
		
	}

	/**
	 * Finds the Monday of the previous week and reads files/week/week-<that Monday as
	 * yyyy-MM-dd>.json. For example, on a Wednesday the Calendar first moves back two days to this
	 * week's Monday, then seven more.
	 */
	private void lastPointsWeek() {
		
		Calendar c = Calendar.getInstance();
		// With Monday as the first day of the week, setting DAY_OF_WEEK on a Sunday resolves to
		// the Monday six days earlier. With a Sunday-first locale it would resolve to the
		// following day.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.add(Calendar.DAY_OF_MONTH, -7); //restamos 7 dias
		
		//Generamos con los dias restado
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// df builds the file name and this Joda formatter parses the FStart and FFinal dates
		// inside the file. Both use the same yyyy-MM-dd pattern.
		DateTimeFormatter formatter =
		    DateTimeFormat.forPattern("yyyy-MM-dd");
		String filename = "files/week/week-" + df.format(c.getTime()) + ".json";
	

		JSONParser parser = new JSONParser();
		try (FileReader reader = new FileReader(filename)) {
			Object obj = parser.parse(reader);
			JSONObject jsonObject = (JSONObject) obj;
			JSONObject dataFile = (JSONObject) jsonObject.get("dataFile");
			JSONArray points = (JSONArray) jsonObject.get("points");
			LocalDate fFin,fInit;
			ArrayList<UserPoints> userPoints = new ArrayList<UserPoints>();
			
			fInit = formatter.parseLocalDate((String) dataFile.get("FStart"));
			fFin  = formatter.parseLocalDate((String) dataFile.get("FFinal"));
			
			for (int i = 0; i < points.size(); i++) {
					JSONObject item = (JSONObject) points.get(i);
					UserPoints user = new UserPoints((String) item.get("name"),(Double) item.get("points"),(String) item.get("group"));
					userPoints.add(user);
			}

			lastWeekPoints = new WeekPoints(fInit,fFin,userPoints);
			lastWeekPoints.sortPointsUser();
			System.out.println("lastWeekPoints load");
		} catch (FileNotFoundException e) {
			System.out.println("lastWeekPoints not found");
		} catch (IOException e) {
			System.out.println("lastWeekPoints problem");
		} catch (ParseException e) {
			System.out.println("lastWeekPoints parse problem");
		}
		
		//Si lastWeekPoints aun es null, no se pudo cargar el archivo JSON
		if(lastWeekPoints == null)
		{
			lastWeekPoints = new WeekPoints();
		}
		
	}

	/**
	 * Loads today's tally. LocalDate.toString prints ISO yyyy-MM-dd, so the name matches the
	 * files/day/ names that getUserStats builds with SimpleDateFormat.
	 */
	private void pointsDay() {
		LocalDate now = new LocalDate();
		String filename = "files/day/" + now + ".json";
		DateTimeFormatter formatter =
		    DateTimeFormat.forPattern("yyyy-MM-dd");
		JSONParser parser = new JSONParser();
		try (FileReader reader = new FileReader(filename)) {
			Object obj = parser.parse(reader);
			JSONObject jsonObject = (JSONObject) obj;
			JSONObject dataFile = (JSONObject) jsonObject.get("dataFile");
			JSONArray points = (JSONArray) jsonObject.get("points");
			ArrayList<UserPoints> userPoints = new ArrayList<UserPoints>(); 
			LocalDate fDate;
			
			// The DayPoints date comes from the file's FDay string, parsed with the yyyy-MM-dd
			// pattern.
			fDate = formatter.parseLocalDate((String) dataFile.get("FDay"));
			
			for (int i = 0; i < points.size(); i++) {
					JSONObject item = (JSONObject) points.get(i);
					UserPoints user = new UserPoints((String) item.get("name"),(Double) item.get("points"),(String) item.get("group"));
					userPoints.add(user);
			}

			dayPoints = new DayPoints(fDate,userPoints);
			dayPoints.sortPointsUser();
			System.out.println("Day Points load");
		} catch (FileNotFoundException e) {
			System.out.println("Day Points not found");
		} catch (IOException e) {
			System.out.println("Day Points problem");
		} catch (ParseException e) {
			System.out.println("Day Points parse problem");
		}
		
		//Si dayPoints aun es null, no se pudo cargar el archivo JSON
		if(dayPoints == null)
		{
			dayPoints = new DayPoints();
		}
	}

	private void pointsMonth() {
		LocalDate now = new LocalDate();
		// Current month with no zero padding, for example files/month/7-<year>.json in July.
		String filename = "files/month/" + now.getMonthOfYear() + "-" + now.getYear() + ".json";

		JSONParser parser = new JSONParser();
		try (FileReader reader = new FileReader(filename)) {
			Object obj = parser.parse(reader);
			JSONObject jsonObject = (JSONObject) obj;
			JSONObject dataFile = (JSONObject) jsonObject.get("dataFile");
			JSONArray points = (JSONArray) jsonObject.get("points");
			ArrayList<UserPoints> userPoints = new ArrayList<UserPoints>(); 
		
			int fMonth = Integer.parseInt((String) dataFile.get("Month"));
			int fYear = Integer.parseInt((String) dataFile.get("Year"));
			
			for (int i = 0; i < points.size(); i++) {
				JSONObject item = (JSONObject) points.get(i);
				UserPoints user = new UserPoints((String) item.get("name"),(Double) item.get("points"),(String) item.get("group"));
				userPoints.add(user);
			}
			monthPoints = new MonthPoints(fMonth,fYear,userPoints);
			monthPoints.sortPointsUser();
			System.out.println("pointsMonth load");
		} catch (FileNotFoundException e) {
			System.out.println("Month Points not found");
		} catch (IOException e) {
			System.out.println("Month Points problem");
		} catch (ParseException e) {
			System.out.println("Month Points parse problem");
		}
		
		//Si monthPoints aun es null, no se pudo cargar el archivo JSON
		if(monthPoints == null)
		{
			monthPoints = new MonthPoints();
		}
		
	}

	private void pointsWeek() {
		
		LocalDate now = new LocalDate();
		// Joda weeks run Monday to Sunday, so on a Sunday this gives the Monday six days earlier.
		// The resulting name is the same one lastPointsWeek builds a week later.
		LocalDate startWeek = now.withDayOfWeek(DateTimeConstants.MONDAY); //La semana comienza en lunes
		
		DateTimeFormatter formatter =
		    DateTimeFormat.forPattern("yyyy-MM-dd");
		String filename = "files/week/week-" + formatter.print(startWeek) + ".json";
	

		JSONParser parser = new JSONParser();
		try (FileReader reader = new FileReader(filename)) {
			Object obj = parser.parse(reader);
			JSONObject jsonObject = (JSONObject) obj;
			JSONObject dataFile = (JSONObject) jsonObject.get("dataFile");
			JSONArray points = (JSONArray) jsonObject.get("points");
			LocalDate fFin,fInit;
			ArrayList<UserPoints> userPoints = new ArrayList<UserPoints>();
			
			fInit = formatter.parseLocalDate((String) dataFile.get("FStart"));
			fFin  = formatter.parseLocalDate((String) dataFile.get("FFinal"));
			
			for (int i = 0; i < points.size(); i++) {
					JSONObject item = (JSONObject) points.get(i);
					UserPoints user = new UserPoints((String) item.get("name"),(Double) item.get("points"),(String) item.get("group"));
					userPoints.add(user);
			}

			weekPoints = new WeekPoints(fInit,fFin,userPoints);
			weekPoints.sortPointsUser();
			System.out.println("pointsWeek load");
		} catch (FileNotFoundException e) {
			System.out.println("Week Points not found");
		} catch (IOException e) {
			System.out.println("Week Points problem");
		} catch (ParseException e) {
			System.out.println("Week Points parse problem");
		}
		
		//Si weekPoints aun es null, no se pudo cargar el archivo JSON
		if(weekPoints == null)
		{
			weekPoints = new WeekPoints();
		}
		
	}
	

	/**
	 * Expects {"users":[{"name":..,"password":..,"groups":[{"groupName":..}]}]}. If the file can't
	 * be read or parsed, the exception comes from parse before the loop, so usersBD stays empty
	 * and no login can succeed.
	 */
	private void createUsersFromJSON() {
		//Creamos un objetoParse
		JSONParser parser = new JSONParser();

		try (FileReader reader = new FileReader("users.json")) {

			//Obtenemos un objeto
			Object obj = parser.parse(reader);

			//Convertimos el objeto obtenido a un objeto JSON
			JSONObject jsonObject = (JSONObject) obj;

			//Obtenemos el array
			JSONArray jsonArray = (JSONArray) jsonObject.get("users");

			//Obtenemos los miembros del array
			for(int i = 0;i < jsonArray.size();i++){
				//Creamos un objeto item donde almacenararemos cada elemento del array
				JSONObject item = (JSONObject) jsonArray.get(i);

				//Arraylist donde almacenamos los grupos de cada user
				ArrayList<String> groups = new ArrayList<String>();

				//Grupos que tiene el usuario
				JSONArray arrayGrupos = (JSONArray) item.get("groups");

				for(int j = 0;j<arrayGrupos.size(); j++)
				{
					JSONObject itemGroup = (JSONObject) arrayGrupos.get(j);
					groups.add((String) itemGroup.get("groupName"));
				}
				
				// Gives every loaded user at least one group.
				if(arrayGrupos.size() == 0)
				{
					groups.add(defaultGroup);
				}

				String username = ((String) item.get("name"));
				
				// Names are stored lowercased, and every lookup compares against lowercased input.
				// Passwords are kept as written, so they are matched case-sensitively.
				User newUser = new User(username.toLowerCase(),(String) item.get("password"),groups);
				usersBD.add(newUser);
			}
			System.out.println("users load");

		} catch (FileNotFoundException e) {
			System.out.println("User file not found");
		} catch (IOException e) {
			System.out.println("User file problem");
		} catch (ParseException e) {
			System.out.println("User file parse problem");
		}		
		
	}

	//Si existe devolvemos la pos del user. Sino, devuelve -1
	private int userExists(String name, String password){
		// The name is lowercased but the password must match exactly. The first match wins, so if
		// users.json repeats a name the earlier entry is used.
		for(int i = 0; i < usersBD.size(); i++)
		{
			if(usersBD.get(i).getName().equals(name.toLowerCase()) && usersBD.get(i).getPassword().equals(password))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Does not lowercase its argument. Every caller here passes the already lowercased username.
	 */
	private int searchUser(String name)
	{
		for(int i = 0; i < usersBD.size(); i++)
		{
			if(usersBD.get(i).getName().equals(name))
			{
				return i;
			}
		}	
		return -1;
	}
	
	/**
	 * pos must be a valid index into usersBD, as returned by userExists or searchUser.
	 */
	private boolean verifyGroup(String nameGroup, int pos) {
		return usersBD.get(pos).existsGroup(nameGroup);
	}

	/**
	 * Only gates console trace output.
	 */
	private boolean debug = false;
	
	//Devuelve true si se ha logueado
	public boolean userLogin(String name, String password, clientInterface obj, String chooseGroup,String status, String finishTime) throws RemoteException {
		
		if(debug) System.out.println("Intentando loguear al usuario: " + name);
		
		boolean logged = false;
		
		// The existence check, online check and insertion happen under the object's lock, which
		// disconnectLogin also takes. Of two simultaneous logins with the same name, only one
		// finds it absent.
		synchronized(this)
		{			
			int pos = userExists(name,password);
			if(pos >= 0)
			{
				// A second login while the name is online fails even with the right password. The
				// name stays taken until disconnectLogin or checkPing removes it.
				if(!usersOnline.containsKey(name.toLowerCase()))
				{
					//Guardamos el user Online
					usersOnline.put(name.toLowerCase(),obj);
					
					//Actualizamos su grupo actual
					if(!chooseGroup.equals("") && verifyGroup(chooseGroup,pos))
					{
						// An empty chooseGroup or a group the user doesn't belong to falls back to
						// the user's first group.
						usersBD.get(pos).setActualGroup(chooseGroup);
					}
					else
					{
						usersBD.get(pos).setActualGroup(usersBD.get(pos).getFirstGroup());
					}
					
					//Actualizamos su status
					usersBD.get(pos).setStatus(status);
					usersBD.get(pos).setFinishTime(finishTime);
					
					//Actualizamos su ping
					usersPing.put(name.toLowerCase(), new Date());
					
					// The ping entry is written at login, so the 16-second limit in checkPing
					// counts from the login moment until the first registerPing.
					logged = true;
				}
				else{
					if(debug) System.out.println("ERROR: User ya logueado");
				}
			}
			else{
				if(debug) System.out.println("ERROR: El usuario no existe");
			}	
		}
		
		// Prints every online name after each login attempt, outside the lock. ConcurrentHashMap
		// iterators tolerate concurrent changes, so this can't throw
		// ConcurrentModificationException.
		Iterator<Map.Entry<String, clientInterface>> it = usersOnline.entrySet().iterator();
		System.out.println("-----------USERS--------");
	    while (it.hasNext()) {
	        Map.Entry<String, clientInterface> aux = it.next();
	        System.out.println(aux.getKey());
	    }
	    System.out.println("------------------------");
	    
		return logged;
	}
	
	/**
	 * Only succeeds when the caller's object equals the one stored at login. It is also called by
	 * checkPing on the timer thread, and the shared lock serialises it with userLogin.
	 */
	public boolean disconnectLogin(String name, clientInterface obj)
			throws RemoteException {
		if(debug) System.out.println("Intentando desloguear al user: " + name);
		
		boolean unlogged = false;
		String username = name.toLowerCase();
		
		synchronized(this)
		{
			if(usersOnline.containsKey(username) && usersOnline.get(username).equals(obj))
			{
				//Eliminamos al usuario de la lista de online
				usersOnline.remove(username);
				//Ponemos status off y vaciamos su nombre de grupo
				int pos = searchUser(username);
				// The name in usersOnline came from a user that userExists found, so pos is
				// normally found. The ping entry is cleared only in that case.
				if(pos >= 0)
				{
					usersBD.get(pos).setActualGroup("");
					// Logged-out users keep their entry in usersBD with an empty group, Offline
					// status and empty finish time.
					usersBD.get(pos).setStatus("Offline");
					usersBD.get(pos).setFinishTime("");
					
					//Eliminamos al user de la tabla de ping
					usersPing.remove(username);
				}
				
				if(debug) System.out.println("Usuario DESLOGUEADO");
				unlogged = true;
			}
			else{
				if(debug) System.out.println("ERROR: El usuario NO está logueado");
			}
		}
		
		return unlogged;
	}
	
	//Devuelve los grupos del usuario
	public ArrayList<String> getUserGroups(String name, clientInterface obj)
			throws RemoteException {
		//Verificamos que el user esta logueado
		if(usersOnline.containsKey(name.toLowerCase()))
		{
			// Only checks that the name is online, not that obj matches. It returns the user's
			// group list, or null when the user is not online.
			for(int i = 0; i < usersBD.size(); i++)
			{				
				if(usersBD.get(i).getName().equals(name.toLowerCase()))
				{
					return usersBD.get(i).getGroups();
				}
			}			
		}
		else{
			if(debug) System.out.println("ERROR: User no logueado");
		}
		return null;
	}
	
	//Cambia el grupo actual del usuario y devuelve sus grupos
	public ArrayList<String> changeUserGroup(String name, String group,
			clientInterface obj) throws RemoteException {
		//Verificamos que el user esta logueado
		String username = name.toLowerCase();
		// An empty or foreign group leaves the current group unchanged, but the group list is
		// still returned. A caller who is not logged in gets an empty list rather than null.
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj))
		{
			int pos = searchUser(username);
			if(!group.equals("") && verifyGroup(group,pos))
			{
				usersBD.get(pos).setActualGroup(group);
				if(debug) System.out.println("El grupo existe, lo marcamos");
			}
			if(debug) System.out.println("Confirm new group");
			
			if(debug) System.out.println("Devuelvo: " + usersBD.get(pos).getGroups().size() + " grupos");
			
			return usersBD.get(pos).getGroups();			
		}
		else{
			if(debug) System.out.println("ERROR: User no logueado");
		}
		
		return new ArrayList<String>();
	}
	
	//TIMERTASK
	TimerTask checkPing = new TimerTask(){	
		@Override
		public void run() {
			// Runs every 20 seconds on timer's thread. Any online user with no ping entry is
			// logged out immediately, and one whose last ping is at least 16 seconds old is logged
			// out too.
			Iterator<Map.Entry<String, clientInterface>> it = usersOnline.entrySet().iterator();
			
			//Recorrer todos los usuarios conectados y comprobar si le han hecho ping
		    while (it.hasNext()) {
		    	//Recoger el usuario actual
		        Map.Entry<String, clientInterface> user = it.next();
		        //Comprobamos si ha hecho ping
		        if(usersPing.containsKey(user.getKey()))
		        {
		        	Date old = usersPing.get(user.getKey());
		        	Date now = new Date();
		        	// Integer seconds: a gap of 15,999 ms gives 15 and the user stays, while
		        	// 16,000 ms gives 16 and the user is dropped.
		        	long res = (now.getTime()-old.getTime())/1000;
		        	
		        	if(debug) System.out.println("Ping -> res: " + res);
		        	
		        	if(res >= 16)
		        	{
		        		if(debug) System.out.println("Pasamos a desloguear al usuario. No puedo acceder a su objeto");
		        		
		        		try {
							// Passes the stored callback, so the equality check in disconnectLogin
							// succeeds. Removing from the ConcurrentHashMap while iterating it is
							// permitted.
							disconnectLogin(user.getKey(),user.getValue());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
		        	}
		        }
		        else //Usuario que no esta en la lista de Usuarios que han hecho ping y no puedo acceder a su objeto
		        {
		        	if(debug) System.out.println("Pasamos a desloguear al usuario. No esta en la tabla hash. No puedo acceder a su objeto");
		        	
		        	try {
						disconnectLogin(user.getKey(),user.getValue());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
		        }
		    }
		    if(debug)System.out.println("Pings Comprobados");
		}
	};
	
	/**
	 * Marks a logged-in user as Focus and stores the client-supplied finish time unchanged. The
	 * result is false on both paths, so success shows only in the stored status.
	 */
	public boolean startPomodoro(String name,clientInterface obj, String finishTime) throws RemoteException
	{
		//Verificamos que el user esta logueado
		String username = name.toLowerCase();
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj))
		{
			int pos = searchUser(username);
			usersBD.get(pos).setStatus("Focus");
			usersBD.get(pos).setFinishTime(finishTime);
		}
		else{
			if(debug) System.out.println("User: " + name + " not logged");
		}
		return false;
		
	}
	
	/**
	 * Same effect as readyToPomodoro: status Ready with an empty finish time.
	 */
	public boolean cancelPomodoro(String name,clientInterface obj) throws RemoteException
	{
		//Verificamos que el user esta logueado
		String username = name.toLowerCase();
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj))
		{
			int pos = searchUser(username);
			usersBD.get(pos).setStatus("Ready");
			usersBD.get(pos).setFinishTime("");

		}
		else{
			if(debug) System.out.println("User: " + name + " not logged");
		}
		return false;
	}
	
	/**
	 * Puts a logged-in user back to Ready and clears the finish time. Like the other pomodoro
	 * calls, it returns false on both paths.
	 */
	public boolean readyToPomodoro(String name,clientInterface obj) throws RemoteException
	{
		//Verificamos que el user esta logueado
		String username = name.toLowerCase();
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj))
		{
			int pos = searchUser(username);
			usersBD.get(pos).setStatus("Ready");
			usersBD.get(pos).setFinishTime("");
		}
		else{
			if(debug) System.out.println("User: " + name + " not logged");
		}
		return false;
	}
	
	/**
	 * Sets Relax Time status and credits points to the user's current group, keeping the day total
	 * at 16 or below. For example, with 13.5 points today and 4 offered, 13.5 + 4 = 17.5 exceeds
	 * 16, so 2.5 is added.
	 */
	public boolean finishPomodoro(String name,clientInterface obj, String finishTime, double pointsPomodoro) throws RemoteException
	{
		//Verificamos que el user esta logueado
		String username = name.toLowerCase();
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj))
		{
			int pos = searchUser(username);
			usersBD.get(pos).setStatus("Relax Time");
			usersBD.get(pos).setFinishTime(finishTime);
			//Limitamos los puntos del dia a un maximo de 16
			double points = dayPoints.getPointsToday(username);
			
			// NaN or negative input counts as zero before the cap is applied.
			if(Double.isNaN(pointsPomodoro) || pointsPomodoro < 0)
			{
				pointsPomodoro = 0;
			}
			
			if(points + pointsPomodoro > 16)
			{
				// Math.max keeps the amount at zero when today's total already exceeds 16, for
				// example 17 loaded from a file, instead of subtracting.
				pointsPomodoro = Math.max(0, 16 - points);
			}
				
			//Funcion de añadir puntos
			weekPoints.addPointUser(username,usersBD.get(pos).getActualGroup(),pointsPomodoro);
			monthPoints.addPointUser(username,usersBD.get(pos).getActualGroup(),pointsPomodoro);
			dayPoints.addPointUser(username,usersBD.get(pos).getActualGroup(),pointsPomodoro);
			
			// Only the file writes hold the object's lock. The three additions above run without
			// it.
			synchronized(this)
			{
				weekPoints.saveJSONFile();
				monthPoints.saveJSONFile();
				dayPoints.saveJSONFile();
			}

		}
		else{
			if(debug) System.out.println("User: " + name + " not logged");
		}
		return false;
		
	}
	
	//Devuelve las estadisticas del grupo actual del usuario
	@SuppressWarnings("unchecked")
	public JSONObject getGroupStats(String name, clientInterface obj, int option) throws RemoteException
	{
		// Options are 0 day, 1 week, 2 last week, 3 month and 4 last month. Stats are for the
		// user's current group. Any other option, or a caller who is not logged in, gets an empty
		// JSONObject.
		JSONObject result = new JSONObject();
		String username = name.toLowerCase();
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj))
		{
			//Obtenemos el grupo actual
			
			int pos = searchUser(username);

			String group = usersBD.get(pos).getActualGroup();
			switch (option) {
			
			case 0: //Day
			{
				result = dayPoints.buildJSON(group,usersBD);
				break;
			}
			case 1: //Week
			{
				result = weekPoints.buildJSON(group,usersBD);
				break;
			}
			case 2: //LastWeek
			{
				result = lastWeekPoints.buildJSON(group,usersBD);
				break;
			}
			case 3: //Month
			{				
				result = monthPoints.buildJSON(group,usersBD);
				break;
			}
			case 4: //LastMonth
			{
				result = lastMonthPoints.buildJSON(group,usersBD);		
				break;
			}
			default:{
				if(debug) System.out.println("Group Option not found");
			}		
		}
		}
		

		return result;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getUserStats(String name, clientInterface obj, int option) throws RemoteException
	{
		// Returns keys "0" to "numDays-1". Each key maps to a two-element array,
		// [{"day":"dd/MM"},{"points":x}], read from the day files. numDays holds the count, and an
		// unknown option gives only "numDays":0.
		JSONObject result = new JSONObject();
		boolean exception = false;		
		String username = name.toLowerCase();
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj))
		{
			//Options: Week - Day - Day...  Month - Day ... Day
			int dayOptions = 0;
			Calendar c = null;
			
			switch (option) {
			case 0://Get this week
			{
				c = Calendar.getInstance();
				// Covers today and the six days before it. For example, on the 10th it reports the
				// 4th through the 10th.
				c.add(Calendar.DAY_OF_MONTH, -6); //Empezamos 6 dias atras para cubrir 7 dias
				dayOptions = 7;
				break;
			}
			case 1://Get this month
			{
				c = Calendar.getInstance();
				// Counts every day of the current month, including days after today, whose files
				// don't exist yet and therefore report 0.0.
				dayOptions = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				c.set(Calendar.DATE, 1);   // set date to first day of month    
				break;
			}
			case 2: //Get last Month
			{
				c = Calendar.getInstance();
				c.add(Calendar.MONTH, -1);
				// The month is stepped back before moving to day 1. On the 31st, Calendar clamps
				// to the previous month's last day, and the move to the 1st then keeps the correct
				// month for getActualMaximum.
				c.set(Calendar.DATE, 1); // set date to first day of month
				dayOptions = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				break;
			}
			default:{
				dayOptions = 0;
				c = Calendar.getInstance();
				break;
			}
			}
			
			//Desde el primer dia hasta el final de la opcion 
			for(int j = 0; j< dayOptions; j++)
			{
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				DateFormat df2 = new SimpleDateFormat("dd/MM");
				DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
					
				// Same file name scheme as pointsDay, so today's entry reflects the last
				// saveJSONFile of dayPoints.
				String filename = "files/day/" + df.format(c.getTime()) + ".json";
				String day = df2.format(c.getTime());
			
				//Leemos el fichero
				JSONParser parser = new JSONParser();
				try (FileReader reader = new FileReader(filename)) {
				
					Object object = parser.parse(reader);
					JSONObject jsonObject = (JSONObject) object;
					JSONObject dataFile = (JSONObject) jsonObject.get("dataFile");
					JSONArray points = (JSONArray) jsonObject.get("points");
					ArrayList<UserPoints> userPoints = new ArrayList<UserPoints>(); 
				
					@SuppressWarnings("unused")
					LocalDate fDate;
					
					fDate = formatter.parseLocalDate((String) dataFile.get("FDay"));
					
					for (int i = 0; i < points.size(); i++) {
							JSONObject item = (JSONObject) points.get(i);
							UserPoints user = new UserPoints((String) item.get("name"),(Double) item.get("points"),(String) item.get("group"));
							userPoints.add(user);
					}
					
						//Recorremos los UserPoints para buscar al usuario y coger los puntos de ese dia
						double pointsRes = 0;
						// Sums every entry with this name, so points earned in different groups on
						// the same day add together.
						for(int z = 0; z < userPoints.size(); z++)
						{
							if(userPoints.get(z).getName().equals(username))
							{
								pointsRes += userPoints.get(z).getPoints();
							}
						}
						
						JSONObject item = new JSONObject();
						JSONObject item2 = new JSONObject();
						item.put("day", day);
						item2.put("points", pointsRes);
						
						JSONArray jArray = new JSONArray();
						jArray.add(item);
						jArray.add(item2);
						
						result.put(Integer.toString(j), jArray);
					
				} catch (FileNotFoundException e) {
					// Any read or parse failure marks the day as missing, and it is then reported
					// with 0.0 points.
					exception = true;
				} catch (IOException e) {
					exception = true;
				} catch (ParseException e) {
					exception = true;
				}
				//Si no se ha podido leer el dia, metemos cero puntos
				if(exception)
				{
					JSONObject item = new JSONObject();
					JSONObject item2 = new JSONObject();
					item.put("day", day);
					item2.put("points", 0.0);
						
					JSONArray jArray = new JSONArray();
					jArray.add(item);
					jArray.add(item2);
					
					result.put(Integer.toString(j), jArray);
					// Cleared so the next day in the loop starts without the failure flag.
					exception = false;
				}
						
				// Calendar rolls over month and year ends, so the seven-day window can span two
				// months.
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			result.put("numDays", dayOptions);
			return result;
		}
		return result;
	}
	
	/**
	 * Today's points from the in-memory day tally, or 0.0 when the caller is not logged in with
	 * the same object.
	 */
	public double initialPoints(String name,clientInterface obj) throws RemoteException
	{
		String username = name.toLowerCase();
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj) && dayPoints != null)
		{
			return dayPoints.getPointsToday(username);
		}
		
		return 0.0;
	}
	

	
	@Override
	public void registerPing(String name, clientInterface obj)
			throws RemoteException {
		//Comprobamos que el user está logueado
		String username = name.toLowerCase();
		// Pings from a name that is not online, or from a different callback object, are ignored,
		// so such a session still ages out in checkPing.
		if(usersOnline.containsKey(username) && usersOnline.get(name.toLowerCase()).equals(obj))
		{
			//Comprobar si existe el user en la tabla usersPing
			Date now = new Date();
			if(usersPing.containsKey(username))
			{
				//Replace el valor
				usersPing.replace(username, now);
			}
			else{
				//Agregar el user a la tabla // Nuevo ping.
				usersPing.put(username, now);
			}
		}
		
	}
}
