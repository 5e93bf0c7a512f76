package core;

import com.sun.jna.Native;

import controller.mainController;
import controller.settingsController;
import controller.statsController;

import interfaces.clientInterface;
import interfaces.serverInterface;
import interfaces.usbInterface;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.scene.control.Label;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class Core {

	// Variables
	private static boolean connectedRMI = false;
	private static serverInterface objServer;
	private static String ip = "pomodoro.example";
	private static String port = "8080";
	private static clientInterface objClient;

	private Colors color = null;
	private static usbInterface usbFuns = null;
	private static final int tamData = 62;
	private static byte[] data = new byte[tamData];
	private static int numUSBDevices = 0;
	protected static String colorUSBActual = "GREEN";

	private static String username = "";
	private static String userPassword = "";
	private static String chooseGroup = "";
	private static ArrayList<String> userGroups = new ArrayList<String>();
	private static boolean firstConnection = true;
	private static boolean logged = false;

	private static int actualStatus = -1;
	private static String finishTimeStatus = "";
	Hashtable<Integer, String> colorStatus = new Hashtable<Integer, String>();
	Hashtable<Integer, String> idStatus = new Hashtable<Integer, String>();

	protected static Label pomodoroTodayPoints = null;

	Timer timer = null;
	protected static double pointsToday;
	protected static Hashtable<Integer, commonHandlers> scenes = new Hashtable<Integer, commonHandlers>();
	protected static settingsController oSettingsController = null;
	public static mainController oMainController = null;
	public static statsController oStatsController = null;

	private static boolean activeMessagesTray = true;
	private static boolean activeMessagesSound = true;

	// USB Color Callback method
	public abstract void callbackUSB(boolean connectedUSB);

	// Callback check limit points
	public abstract void checkPointsToday();

	// Constructor
	public Core() {
		// Instantiate the colors class to change the USB color
		color = new Colors();
		// Start the timer that pings the server
		timer = new Timer();
		timer.schedule(checkPing, 12000, 12000);
	}

	// Init Method for the app.
	public void initProgram() {
		// Init the USB
		this.initUSB();
		// Reads the config.json
		readConfigJSON();
		// Keep the finish time only for status 2
		if (actualStatus != 2)
			finishTimeStatus = "";
		// Disable button until the RMI has been created
		if (oSettingsController != null) {
			oSettingsController.dataRMIDisable();
			oSettingsController.setTextRMIButton("Wait...");
			oSettingsController.setDisableRMIButton(true);
		}
		// Call this method to create the RMI
		this.RMIConnect("", "");

		firstConnection = false;
	}

	// USB Method
	public boolean initUSB() {
		// Try to load the 64-bit library from the data folder
		try {
			usbFuns = Native.loadLibrary("./data/usbDevice64", usbInterface.class);
		} catch (UnsatisfiedLinkError e) {
			try {
				// Fall back to the 32-bit library
				usbFuns = Native.loadLibrary("./data/usbDevice32", usbInterface.class);
			} catch (UnsatisfiedLinkError e2) {
				System.out.println("Library not load");
			}
		}
		// Try to access the library and call the initialize method
		try {
			numUSBDevices = usbFuns.PacInitialize();
		} catch (NullPointerException e) {
		}
		// Build the LED configuration data
		data = new byte[tamData];
		data[0] = 0x01;
		data[1] = 0x00;
		// data[2] to data[4] hold the button color, see setDataBytes
		data[5] = 0x7F;
		data[6] = 0x7F;
		data[7] = 0x7F;
		data[8] = 0x78;
		data[9] = 0x7D;
		// Check the number of devices conected
		if (numUSBDevices > 0) {
			// Set the data bytes
			setUSBConfigPermanent("GREEN");
			callbackUSB(true);
			return true;
		} else {
			return false;
		}
	}

	public void checkAndRunUSB() {
		int oldValue = numUSBDevices;
		try {
			// Check if there is USBs connecte
			numUSBDevices = usbFuns.PacInitialize();
		} catch (NullPointerException e) {
		}
		// For the Callback of the USB
		if (numUSBDevices > 0) {
			callbackUSB(true);
		} else if (oldValue > 0) {
			callbackUSB(false);
		}
	}

	public void setUSBConfigPermanent(String color) {
		// Set the BYTE array
		this.setDataBytes(color);
		// Check and run USB
		this.checkAndRunUSB();
		// If a USB is connected
		if (numUSBDevices > 0) {
			// Try with the library
			try {
				// This method sets the USB color
				usbFuns.USBButtonConfigurePermanent(0, data);
			} catch (NullPointerException e) {
			}
		}
	}

	private void setDataBytes(String color) {
		// Calls the colors class to change the USB color
		byte[] newByte = this.color.getColor(color);
		data[2] = newByte[0];
		data[3] = newByte[1];
		data[4] = newByte[2];
	}

	// Exit Method
	public void shutdownUSB() {
		// Released the USB control by the system
		try {
			usbFuns.PacShutdown();
		} catch (NullPointerException e) {
		}
	}

	// RMI Methods
	// RMI Connection
	// This method creates the connection with the server
	public void RMIConnect(String ipCall, String portCall) {
		// Sets the RMI Properties to connect the server
		setRMIProperties(ipCall, portCall);
		// Creates the thread to RMI the server
		RMIConnectionTh connection = new RMIConnectionTh(ip, port, this);
		// Starts the thread
		connection.start();
	}

	// RMI Disconnection
	// This method disconnects you from the server
	public void RMIDisconnect() {
		connectedRMI = false;
		objServer = null;
	}

	// RMI Properties
	public void setRMIProperties(String ip, String port) {
		// If the IP is not empty
		if (ip.length() > 0) {
			// Set a new IP address
			this.ip = ip;
		}
		// If the Port is not empty
		if (port.length() > 0) {
			// Set a new Port
			this.port = port;
		}
	}

	// Method after connecting or disconnecting to the server
	public void RMIComplete(boolean success) {
		boolean loginOK = false;
		// If there are stored credentials, log in
		if (!"".equals(username) && !"".equals(userPassword)) {
			loginOK = connectLogin(username, userPassword);
		}
		// If the user is logged
		if (loginOK) {
			// Change the state of the connection of the RMI
			setRMIConnect(success);
			// Get the initial points // RMI Method
			double points = this.getInitialPoints();
			this.pointsToday = points;
			this.checkPointsToday();
			// Call the scene in a different thread
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					pomodoroTodayPoints.setText(String.valueOf(points));
				}
			});

			// Update the group of the settings scene
			if (oSettingsController != null && oSettingsController.isDisableRMIButton()) {
				oSettingsController.dataGroupEnable();
				// Call the method to update the GUI
				oSettingsController.callbackRMI(true);
			}

			if (oMainController != null) {
				oMainController.callbackRMI(true);
			}
		} else {
			// Change the state of the connection of the RMI
			setRMIConnect(false);
			
			// Update the group of the settings scene
			if (oSettingsController != null && oSettingsController.isDisableRMIButton()) {
				// Call the method to update the GUI
				oSettingsController.callbackRMI(false);
			}

			if (oMainController != null) {
				oMainController.callbackRMI(false);
			}
		}
	}

	public boolean isRMIConnected() {
		if (connectedRMI)
			return true;
		else
			return false;
	}

	public boolean isLogged() {
		if (logged)
			return true;
		else
			return false;
	}

	public double getInitialPoints() {
		double res = 0;
		// Try to access the server
		try {
			// Ask the server for today's points
			res = objServer.initialPoints(username, objClient);
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the initial state is returned
		} catch (NullPointerException e) {
		}
		return res;
	}

	public boolean connectLogin(String name, String psswd) {
		boolean success = false;
		// Try to access the server
		try {
			// If there was a previous authentication
			if (objClient != null) {
				// Null it
				objClient = null;
			}
			// Create the clientObjectRMI
			objClient = new clientObjectRMI();
			// Call the server
			success = objServer.userLogin(name, psswd, objClient, chooseGroup, idStatus.get(actualStatus),
					finishTimeStatus);
			// If the connection has been successful
			if (success) {
				// Change the logged state
				logged = true;
				// Store the username
				username = name.toLowerCase();
				// Store the password
				userPassword = psswd;
				// Get the User groups
				userGroups = objServer.getUserGroups(username, objClient);
				// Choose the first group of the list
				chooseGroup = userGroups.get(0);
			}
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException o) {
			if (objServer == null) {
				System.out.println("objServer null");
			}
			if (objClient == null) {
				System.out.println("objClient null");
			}
		}
		return success;
	}

	public boolean disconnectUser() {
		boolean success = false;
		// Try to access the server
		try {
			// Call the server
			success = objServer.disconnectLogin(username, objClient);

			// If the disconnection has been successful
			if (success)
				// Set the logged to false
				logged = false;
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException e) {
		}
		return success;
	}

	public void changeGroup(String group) {
		// Try to access the server
		try {
			// Call the server
			userGroups = objServer.changeUserGroup(username, group, objClient);
			// If the group has changed
			if (!userGroups.isEmpty()) {
				// Pick the first group of the list
				chooseGroup = userGroups.get(0);
				// Update the config file
				writeConfigJSON();
			}
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException e) {
		}
	}

	public void startPomodoroServer(String finishTime) {
		// Set the new finishStatusTime
		this.setFinishStatusTime(finishTime);
		// Update the config file
		this.writeConfigJSON();
		// Try to access the server
		try {
			// Call the server
			objServer.startPomodoro(username, objClient, finishTime);
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException e) {
		}
	}

	public void cancelPomodoroServer() {
		// Set the new finishStatusTime
		this.setFinishStatusTime("");
		// Update the config file
		this.writeConfigJSON();
		// Try to access the server
		try {
			// Call the server
			objServer.cancelPomodoro(username, objClient);
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException e) {
		}
	}

	public void finishPomodoroServer(String finishRelaxTime, double pointsPomodoro) {
		// Set the new finishStatusTime
		this.setFinishStatusTime(finishRelaxTime);
		// Update the config file
		this.writeConfigJSON();
		// Try to access the server
		try {
			// Call the server
			objServer.finishPomodoro(username, objClient, finishRelaxTime, pointsPomodoro);
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException e) {
		}
	}

	public void readyToPomodoro() {
		// Set the new finishStatusTime
		this.setFinishStatusTime("");
		// Update the config file
		this.writeConfigJSON();
		// Try to access the server
		try {
			// Call the server
			objServer.readyToPomodoro(username, objClient);
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException e) {
		}
	}

	public JSONObject getGroupStatsServer(int option) {

		JSONObject result = new JSONObject();
		// Try to access the server
		try {
			// Call the server for the group's stats
			result = objServer.getGroupStats(username, objClient, option);
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException e) {
		}
		return result;
	}

	public JSONObject getUserStatsServer(int option) {
		JSONObject result = new JSONObject();
		// Try to access the server
		try {
			// Call the server for the user's stats
			result = objServer.getUserStats(username, objClient, option);
			// If an error it's launch, the default state is returned
		} catch (RemoteException e) {
			logged = false;
			// Disconnect the RMI
			this.RMIDisconnect();
			// Update RMI Use Group in the Settings scene
			oSettingsController.dataRMIEnable();
			// Callback
			oMainController.callbackRMI(false);
			// If an error it's launch, the default state is returned
		} catch (NullPointerException e) {
		}
		return result;

	}

	// JSON Config
	public void writeConfigJSON() {
		// Create the JSONObject
		JSONObject objFinal = new JSONObject();
		// Status info
		JSONObject status = new JSONObject();
		status.put("status", actualStatus);
		status.put("finishStatus", finishTimeStatus);
		// Connection info
		JSONObject connection = new JSONObject();
		connection.put("name", username);
		connection.put("password", userPassword);
		connection.put("group", chooseGroup);
		// RMI connection info
		JSONObject serverConnection = new JSONObject();
		serverConnection.put("hostname", ip);
		serverConnection.put("port", port);
		// Configuration info
		JSONObject configPomodoro = new JSONObject();
		configPomodoro.put("sliderValue", this.oMainController.getValueSlider());
		// Notification info
		JSONObject configMessages = new JSONObject();
		configMessages.put("sound", this.isActiveMessagesSound());
		configMessages.put("msgTray", this.isActiveMessagesTray());

		objFinal.put("status", status);
		objFinal.put("connection", connection);
		objFinal.put("configPomodoro", configPomodoro);
		objFinal.put("serverConnection", serverConnection);
		objFinal.put("configMessages", configMessages);

		// Write in the config file
		String filename = "./data/config.json";
		FileWriter file = null;
		try {
			file = new FileWriter(filename);
			file.write(objFinal.toJSONString());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The writer is null if the file could not be opened
			if (file != null) {
				try {
					file.flush();
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void readConfigJSON() {
		// Parser
		JSONParser parser = new JSONParser();
		// Config.json file
		String filename = "./data/config.json";
		try (FileReader reader = new FileReader(filename)) {
			// Read the file
			Object obj = parser.parse(reader);
			// Get the JSON objects
			JSONObject jsonObject = (JSONObject) obj;
			// Connection info
			// Get the username saved
			JSONObject connection = (JSONObject) jsonObject.get("connection");
			username = (String) connection.get("name");
			userPassword = (String) connection.get("password");
			chooseGroup = (String) connection.get("group");
			// Configuration info
			// Get the slider value
			JSONObject configPomodoro = (JSONObject) jsonObject.get("configPomodoro");
			long valueSlider = (long) configPomodoro.get("sliderValue");
			this.oMainController.setValueSlider((int) valueSlider);
			// Status info
			JSONObject status = (JSONObject) jsonObject.get("status");
			long valueStatus = (long) status.get("status");
			this.actualStatus = (int) valueStatus;
			this.finishTimeStatus = (String) status.get("finishStatus");
			// Notifications info
			JSONObject configMessages = (JSONObject) jsonObject.get("configMessages");
			boolean msgSound = (boolean) configMessages.get("sound");
			boolean msgTray = (boolean) configMessages.get("msgTray");
			this.setActiveMessagesSound(msgSound);
			this.setActiveMessagesTray(msgTray);
			// RMI Connection info
			JSONObject serverConnection = (JSONObject) jsonObject.get("serverConnection");
			ip = (String) serverConnection.get("hostname");
			port = (String) serverConnection.get("port");

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ParseException e) {
		}
	}

	public boolean isFirstConnection() {
		if (firstConnection)
			return true;
		else
			return false;
	}

	public String getIp() {
		return ip;
	}

	public String getPort() {
		return port;
	}
	
	public String getUsername(){
		return username;
	}
	
	public void setUsername(String user){
		username = user;
	}
	
	public void setPassword(String password) {
		userPassword = password;
	}
	
	public String getUserPassword(){
		return userPassword;
	}

	public void setObjectServer(serverInterface obj) {
		// Set the object server to the Core
		this.objServer = obj;
	}

	public void setRMIConnect(boolean status) {
		// Change the state
		connectedRMI = status;
	}

	public ArrayList<String> getGroups() {
		return userGroups;
	}

	public int getStatusPomodoro() {
		return actualStatus;
	}

	public void setStatusPomodoro(int i) {
		actualStatus = i;
	}

	public void setFinishStatusTime(String time) {
		finishTimeStatus = time;
	}
	
	public String getFinishStatusTime(){
		return finishTimeStatus;
	}

	public static boolean isActiveMessagesTray() {
		return activeMessagesTray;
	}

	public static void setActiveMessagesTray(boolean activeMessagesTray) {
		Core.activeMessagesTray = activeMessagesTray;
	}

	public static boolean isActiveMessagesSound() {
		return activeMessagesSound;
	}

	public static void setActiveMessagesSound(boolean activeMessagesSound) {
		Core.activeMessagesSound = activeMessagesSound;
	}

	// Ping the server periodically
	TimerTask checkPing = new TimerTask() {
		@Override
		public void run() {
			if (objServer != null) {
				if (isRMIConnected()) {
					try {
						objServer.registerPing(username, objClient);
						// If an error it's launch, the default state is returned
					} catch (RemoteException e) {
						logged = false;
						// Disconnect the RMI
						RMIDisconnect();
						// Update RMI Use Group in the Settings scene
						oSettingsController.dataRMIEnable();
						// Callback
						oMainController.callbackRMI(false);
						// If an error it's launch, the default state is returned
					} catch (NullPointerException e) {
					}
				}
			}
		}
	};

}
