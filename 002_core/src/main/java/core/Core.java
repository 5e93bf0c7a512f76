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

abstract class Core{
    private static boolean connectedRMI = false;
	private static serverInterface objServer;
	private static String ip = "timer-server.example";
	private static String port = "8080";
	private static clientInterface objClient;
    private Colors color = null;

    
    //USB VARIABLES
    private static usbInterface usbFuns = null;
    private final int tamData = 62;
    private static byte[] data = new byte[62];
    private static int numUSBDevices = 0;
    protected static String colorUSBActual = "GREEN";

    //USER DATA VARIABLES
    private static String username = "";
    private static String userPassword = "";
    private static String chooseGroup = "";
    private static ArrayList<String> userGroups = new ArrayList<String>();
    private static boolean firstConnection = true; 
    private static boolean logged = false;
    
    //POMODORO VARIABLES
    private static int actualStatus = -1; //1 -> IN POMODORO // -1 -> NO POMODORO // 2 ON RELAX
    private static String finishTimeStatus = "";
    Hashtable<Integer, String> colorStatus = new Hashtable<Integer, String>();
    Hashtable<Integer, String> idStatus = new Hashtable<Integer, String>();
    
    //UPDATE GRAPHIC ELEMENTS --> POMODORO TODAY
    protected static Label pomodoroTodayPoints = null;
    
    //TIMER to check ping
    Timer timer = null;
        
    //POINTS TODAY
    protected static double pointsToday;
    
    //SCENES
    protected static Hashtable<Integer, commonHandlers> scenes = new Hashtable<>();

	public void initProgram(){        
        initUSB();
        readConfigJSON();
        
        //Initialize status
        if(actualStatus != 2){
            finishTimeStatus = "";
        }

        if(oSettingsController!=null){
            oSettingsController.dataRMIDisable();
            oSettingsController.setTextRMIButton("Wait...");
            oSettingsController.setDisableRMIButton(true);
        }
        RMIConnect("","");

        firstConnection = false;
    }

	public boolean initUSB(){
        try{
            usbFuns = (usbInterface) Native.loadLibrary("./data/usbDevice64", usbInterface.class);
        }catch(UnsatisfiedLinkError e){
            try{
                usbFuns = (usbInterface) Native.loadLibrary("./data/usbDevice32", usbInterface.class);
            }catch(UnsatisfiedLinkError o){
                System.out.println("Library not load");
            }
        }
        try{
            numUSBDevices = usbFuns.PacInitialize();
        }catch(NullPointerException e){
            
        }
        
        //Initialize data array
        data = new byte[tamData];
		data[0] = (byte) 0x01;
		data[1] = (byte) 0x00;
		data[5] = (byte) 0x7f;
		data[6] = (byte) 0x7f;
		data[7] = (byte) 0x7f;
		data[8] = (byte) 0x78;
        data[9] = (byte) 0x7D;

        //Only configure and notify when a device is present
        if(numUSBDevices>0){
            setUSBConfigPermanent("GREEN"); //Initial color
            callbackUSB(true);
            return true;
        }else{
            return false;
        }
    }
    public abstract void callbackUSB(boolean initOk);

    public void checkAndRunUSB(){
        int oldValue = numUSBDevices;
        try{
            numUSBDevices = usbFuns.PacInitialize();
        }catch(NullPointerException e){
            
        }
        
        if(numUSBDevices > 0){
            callbackUSB(true);
        }else if(oldValue > 0){
            callbackUSB(false);
        }
    }

    public void setUSBConfigPermanent(String c){
        setDataBytes(c);
        checkAndRunUSB();
        if(numUSBDevices>0){
            try{
                usbFuns.USBButtonConfigurePermanent(0, data);
            }catch(NullPointerException e){
                
            }       
        }
    }

    private void setDataBytes(String c){
        byte[] newByte = color.getColor(c);
        data[2] = (byte) newByte[0];
        data[3] = (byte) newByte[1];
        data[4] = (byte) newByte[2];
    }
    
    public void shutdownUSB(){
        usbFuns.PacShutdown();
    }
    
    public void RMIConnect(String ipCall, String portCall){
        setRMIProperties(ipCall,portCall); //Set RMI URL
        RMIConnectionTh connection = new RMIConnectionTh(ip,port,this);
        connection.start();
    }

    public void RMIDisconnect(){
        connectedRMI = false;
        objServer = null;
    }

    public void setRMIProperties(String ip, String port){
        if(ip.length()>0){
            this.ip = ip;
        }
        if(port.length()>0){
            this.port = port;
        }
    }
    
    public void RMIComplete(boolean success){
        
        boolean loginOK = false;
        if( !"".equals(username) && !"".equals(userPassword) ){
            loginOK = connectLogin(username,userPassword);
        }
        
        if(loginOK){
            
            setRMIConnect(success);
            double points = getInitialPoints();
            pointsToday = points;
            checkPointsToday();
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    pomodoroTodayPoints.setText(String.valueOf(points));
                }
            });
            if(oSettingsController!=null && oSettingsController.isDisableRMIButton()){
                oSettingsController.dataGroupEnable();
                oSettingsController.callbackRMI(true);
            }
            if(oMainController!=null){
                oMainController.callbackRMI(true);
            }
        }else{
            setRMIConnect(false);
            if(oSettingsController!=null && oSettingsController.isDisableRMIButton()){
                oSettingsController.callbackRMI(false);
            }
            if(oMainController!=null){
                oMainController.callbackRMI(false);
            }
        }
    }

	public boolean isRMIConnected(){
        if(connectedRMI){
            return true;
        }else{
            return false;
        }
    }

	public boolean isLogged(){
        if(logged){
            return true;
        }else{
            return false;
        }
    }

	public double getInitialPoints(){
        double res = 0.0;
        try{
            res = objServer.initialPoints(username, objClient);
        }catch(RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch (NullPointerException e){

        }
        return res;
    }

	public boolean connectLogin(String name, String psswd){
        boolean success = false;
        try{
            if(objClient!=null){
                objClient = null;
            }
            objClient = new clientObjectRMI();
            success = objServer.userLogin(name, psswd, objClient, chooseGroup, idStatus.get(actualStatus), finishTimeStatus);
            if(success){
                logged = true;
                username = name.toLowerCase();
                userPassword = psswd;
                userGroups = objServer.getUserGroups(username, objClient);
                chooseGroup = userGroups.get(0);
            }
        }catch (RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch (NullPointerException o){
            if(objServer == null){
                System.out.println("objServer null");
            }
            if (objClient == null){
                System.out.println("objClient null");
            }
        }
        return success;
    }

	public boolean disconnectUser(){
        boolean success = false;
        try{
            success = objServer.disconnectLogin(username , objClient);
            if(success){
                logged = false;
            }
        }catch (RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch (NullPointerException e){
            
        }
        return success;
    }

	public void changeGroup(String group){
        try{
            userGroups = objServer.changeUserGroup(username, group, objClient);
            if(!userGroups.isEmpty()){
                chooseGroup = userGroups.get(0);
                writeConfigJSON();
            }   
        }catch (RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch (NullPointerException e){
            
        }
    }

	public void startPomodoroServer(String finishTime){
        setFinishStatusTime(finishTime);
        writeConfigJSON();
        try{
            objServer.startPomodoro(username, objClient, finishTime);
        }catch(RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch(NullPointerException e){

        }
    }

	public void cancelPomodoroServer(){
        setFinishStatusTime("");
        writeConfigJSON();
        try{
            objServer.cancelPomodoro(username, objClient);
        }catch(RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch(NullPointerException e){

        }
    }

	public void finishPomodoroServer(String finishRelaxTime, double pointsPomodoro){
        setFinishStatusTime(finishRelaxTime);
        writeConfigJSON();
        try{
            objServer.finishPomodoro(username, objClient, finishRelaxTime, pointsPomodoro);
        }catch(RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch(NullPointerException e){

        }
    }

	public void readyToPomodoro(){
        setFinishStatusTime("");
        writeConfigJSON();
        try{
            objServer.readyToPomodoro(username, objClient);
        }catch(RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch(NullPointerException e){

        }
    }

	public JSONObject getGroupStatsServer(int option){
        JSONObject result = new JSONObject();
        try{
            result = objServer.getGroupStats(username, objClient, option);
        }catch(RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch(NullPointerException e){

        }
        
        return result;
    }

	public JSONObject getUserStatsServer(int option){
        JSONObject result = new JSONObject();
        try{
            result = objServer.getUserStats(username, objClient, option);
        }catch(RemoteException e){
            logged = false;
            RMIDisconnect();
            oSettingsController.dataRMIEnable();
            oMainController.callbackRMI(false);
        }catch(NullPointerException e){

        }
        
        return result;
    }

    public abstract void checkPointsToday();

    public void writeConfigJSON(){
        //BUILD JSON FILE
        JSONObject objFinal = new JSONObject();

        //Status
        JSONObject status = new JSONObject();
        status.put("status", actualStatus);
        status.put("finishStatus", finishTimeStatus);

        //Connection
        JSONObject connection = new JSONObject();
        connection.put("name", username);
        connection.put("password", userPassword);
        connection.put("group", chooseGroup);

        //Server connection
        JSONObject serverConnection = new JSONObject();
        serverConnection.put("hostname", ip);
        serverConnection.put("port", port);

        //Config Pomodoro
        JSONObject configPomodoro = new JSONObject();
        configPomodoro.put("sliderValue",  oMainController.getValueSlider());

        //Config Messages
        JSONObject configMessages = new JSONObject();
        configMessages.put("sound", isActiveMessagesSound());
        configMessages.put("msgTray", isActiveMessagesTray());

        //Join whole objects
        objFinal.put("status", status);
        objFinal.put("connection", connection);
        objFinal.put("configPomodoro", configPomodoro);
        objFinal.put("serverConnection", serverConnection);
        objFinal.put("configMessages", configMessages);

        //Actually write file
        String filename = "./data/config.json";
        FileWriter file = null;

        try{
            file = new FileWriter(filename);
            file.write(objFinal.toJSONString());

        }catch(IOException e){
            e.printStackTrace();

        }finally{
            if(file != null){
                try {
                    file.flush();
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
            
        }
        
    }

    public void readConfigJSON(){
        JSONParser parser = new JSONParser();
        String filename = "./data/config.json";
        try {
            Object obj = parser.parse(new FileReader(filename));
            JSONObject jsonObject = (JSONObject) obj;

            //Read connection information
            JSONObject connection = (JSONObject)jsonObject.get("connection");
            username = (String)connection.get("name");
            userPassword = (String)connection.get("password");
            chooseGroup = (String)connection.get("group");

            //Read configPomodoro information
            JSONObject configPomodoro = (JSONObject)jsonObject.get("configPomodoro");
            long valueSlider = (long) configPomodoro.get("sliderValue");
            oMainController.setValueSlider((int) valueSlider);

            JSONObject status = (JSONObject)jsonObject.get("status");
            long prueba = (long) status.get("status");
            actualStatus = (int) prueba;
            finishTimeStatus = (String) status.get("finishStatus");

            //Read configMessages information
            JSONObject configMessages = (JSONObject) jsonObject.get("configMessages");
            boolean msgSound = (boolean) configMessages.get("sound");
            boolean msgTray = (boolean) configMessages.get("msgTray");

            setActiveMessagesSound(msgSound);
            setActiveMessagesTray(msgTray);

            //Read serverConnection information
            JSONObject serverConnection = (JSONObject) jsonObject.get("serverConnection");
            ip = (String) serverConnection.get("hostname");
            port = (String) serverConnection.get("port");

        } catch (FileNotFoundException nf) {
            //NOTHING SAVED IN JSON FILE 
        } catch (IOException | ParseException e) {
            //CORRUPTED FILE
        }   
    }

    public boolean isFirstConnection(){
        if(firstConnection){
            return true;
        }else{
            return false;
        }
    }

    public String getIp(){
        return ip;
    }

    public String getPort(){
        return port;
    }

    public String getUsername(){
        return username;
    }

    public void setUsername(String user){
        username = user;
    }

    public void setPassword(String password){
        userPassword = password;
    }

    public String getUserPassword(){
        return userPassword;
    }

	public void setObjectServer(serverInterface obj){
        this.objServer = obj;
    }

	public void setRMIConnect(boolean status){
        this.connectedRMI = status;
    }

	public ArrayList<String> getGroups(){
        return userGroups;
    }

	public int getStatusPomodoro(){
        return actualStatus;
    }

	public void setStatusPomodoro(int i){
        actualStatus = i;
    }

	public void setFinishStatusTime(String time){
        finishTimeStatus = time;
    }

	public String getFinishStatusTime(){
        return finishTimeStatus;
    }

    public static settingsController oSettingsController = null;
    public static mainController oMainController = null;
    public static statsController oStatsController = null;

    private static boolean activeMessagesTray = true;
    private static boolean activeMessagesSound = true;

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

    public Core(){
        //Get instance of color helper
        color = new Colors();
                
        //Initialize timer to ping the server (every 12s)
        timer = new Timer();
        timer.schedule(checkPing, 1000*60/5, 1000*60/5);
    }

    TimerTask checkPing = new TimerTask() {
        @Override
        public void run() {
            if( objServer != null && isRMIConnected() ){
                try {
                    objServer.registerPing(username, objClient);
                } catch (RemoteException e) {
                    logged  = false;
                    RMIDisconnect();
                    oSettingsController.dataRMIEnable();
                    oMainController.callbackRMI(false);
                } catch (NullPointerException e){

                }
            }
        }
    };
}
