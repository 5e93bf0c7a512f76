package core;

import controller.mainController;
import controller.settingsController;
import controller.statsController;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.jnativehook.GlobalScreen;
import org.jnativehook.NativeHookException;
import org.jnativehook.keyboard.NativeKeyEvent;
import org.jnativehook.keyboard.NativeKeyListener;
import org.jnativehook.mouse.NativeMouseEvent;
import org.jnativehook.mouse.NativeMouseInputListener;

public abstract class commonHandlers extends CorePomodoro implements NativeKeyListener, NativeMouseInputListener{
    //Progress through the key combination that simulates the USB button
    private int numCoincidencias = 0;

    private static Scene sceneMain = null;
    private static Scene sceneSettings = null;
    private static Scene sceneStats = null;
    private static int idShowScene = -1;

    //Dimensiones normales
    protected static final double mainHeight = 380;
    protected static final double mainWidth = 365;
    protected static final double mainHeightTray = 380;
    protected static final double mainWidthTray = 365;
    protected static final double settingsHeight = 380;
    protected static final double settingsWidth = 365;
    protected static final double settingsHeightTray = 380;
    protected static final double settingsWidthTray = 365;
    protected static final double statsHeight = 380;
    protected static final double statsWidth = 365;
    protected static final double statsHeightTray = 380;
    protected static final double statsWidthTray = 365;

    public commonHandlers(){
        System.out.println("Estoy inicializando el commonHandlers");
        // Clear previous logging configurations.
        LogManager.getLogManager().reset();
        // Get the logger for "org.jnativehook" and set the level to off.
        Logger logger = Logger.getLogger(GlobalScreen.class.getPackage().getName());
        logger.setLevel(Level.OFF);

        try {
            GlobalScreen.registerNativeHook();
        }
        catch (NativeHookException ex) {
            System.out.println("There was a problem registering the native hook.");
        }

        GlobalScreen.addNativeMouseListener(this);
        GlobalScreen.addNativeKeyListener(this);
    }

    public void addController(commonHandlers c, int id){
        scenes.put(id, c);
        switch(id){
            case 1:
                oMainController = (mainController) c;
                break;
            case 2:
                oSettingsController = (settingsController) c;
                break;
            case 3:
                oStatsController = (statsController) c;
                break;
            default:
                break;
        }
    }

    public void setScenas(Scene main, Scene settings, Scene stats){
        this.sceneMain = main;
        this.sceneSettings = settings;
        this.sceneStats = stats;
    }

    @FXML
    private void onClickSettings(ActionEvent event) {
        Node node = (Node) event.getSource();
        loadStage(node,2);
    }

    @FXML
    private void onClickStats(ActionEvent event) {
        Node node = (Node) event.getSource();
        loadStage(node,3);
    }

    @FXML
    private void onClickLogo(ActionEvent event) {
        Node node = (Node)  event.getSource();
        loadStage(node,1);
    }

    public void loadStage(Node node, int id){
        idShowScene = id;
        //Get actual window
        Stage stage = (Stage) node.getScene().getWindow();
        if(id == 1){
            checkInitialize(id, mainHeight, mainWidth);
            stage.setScene(sceneMain);

            //initialize manually the controller
            mainController myController = (mainController) scenes.get(id);
            if(myController != null){
                myController.initializeManually();
            }
        }else if(id == 2){
            checkInitialize(id, settingsHeight, settingsWidth);
            stage.setScene(sceneSettings);

            //initialize manually the controller
            settingsController myController = (settingsController) scenes.get(id);
            if(myController != null){
                myController.initializeManually();
            }
        }else{
            checkInitialize(id, statsHeight, statsWidth);
            stage.setScene(sceneStats);

            //initialize manually the controller
            statsController myController = (statsController) scenes.get(id);
            if(myController != null){
                myController.initializeManually();
            }
        }
        
        stage.show();
    }
    
    public void checkInitialize(int id, double height, double width){
        switch(id){
            case 1:
                oMainController.paneGeneral.setMinWidth(width);
                oMainController.paneGeneral.setPrefWidth(width);
                oMainController.paneGeneral.setMaxWidth(width);
                
                oMainController.paneGeneral.setMinHeight(height);
                oMainController.paneGeneral.setPrefHeight(height);
                oMainController.paneGeneral.setMaxHeight(height);
                break;
            case 2:
                oSettingsController.paneGeneral.setMinWidth(width);
                oSettingsController.paneGeneral.setPrefWidth(width);
                oSettingsController.paneGeneral.setMaxWidth(width);
                
                oSettingsController.paneGeneral.setMinHeight(height);
                oSettingsController.paneGeneral.setPrefHeight(height);
                oSettingsController.paneGeneral.setMaxHeight(height);
                break;
            case 3:
                oStatsController.paneGeneral.setMinWidth(width);
                oStatsController.paneGeneral.setPrefWidth(width);
                oStatsController.paneGeneral.setMaxWidth(width);
                
                oStatsController.paneGeneral.setMinHeight(height);
                oStatsController.paneGeneral.setPrefHeight(height);
                oStatsController.paneGeneral.setMaxHeight(height);
                break;
            default:
                break;
        }
    }

    public void initializeSystemTray(){
        switch(idShowScene){
            case 1:
                checkInitialize(idShowScene, mainHeightTray, mainWidthTray);
                break;
            case 2:
                checkInitialize(idShowScene, settingsHeightTray, settingsWidthTray);
                break;
            case 3:
                checkInitialize(idShowScene, statsHeightTray, statsWidthTray);
                break;
            default:
                break;
        }
    }

    public void refreshUserActivity(){
        if(userInactive!=null){
            userInactive = null;
        }
        userInactive = new Date();
    }

    @Override
    public void nativeKeyPressed(NativeKeyEvent e) {
        refreshUserActivity();
    }

    @Override
    public void nativeKeyReleased(NativeKeyEvent e) {
        refreshUserActivity();
        switch(NativeKeyEvent.getKeyText(e.getKeyCode())){
            case "Left Control":
                if(numCoincidencias == 3)
                {
                    numCoincidencias = 4;
                }else if(numCoincidencias == 0)
                {
                    numCoincidencias = 1;
                }else{
                    numCoincidencias = 0;
                }
                break;
            case "Right Control":
                if(numCoincidencias == 2)
                {
                    numCoincidencias = 3;
                }else{
                    numCoincidencias = 0;
                }
                break;
            case "Left Meta":
                if(numCoincidencias == 1){
                    numCoincidencias = 2;
                }
                else
                {
                    numCoincidencias = 0;
                }
                break;
            case "Right Alt":
                if(numCoincidencias == 4){              
                    numCoincidencias = 5;
                }else{
                    numCoincidencias = 0;
                }
                break;
        }
        if(numCoincidencias == 5){
            numCoincidencias = 0;
            pushUserUSB = true;
           
        }
    }

    @Override
    public void nativeKeyTyped(NativeKeyEvent e) {
        refreshUserActivity();
    }

    @Override
    public void nativeMouseClicked(NativeMouseEvent nativeMouseEvent) {
        refreshUserActivity();
    }

    @Override
    public void nativeMousePressed(NativeMouseEvent nativeMouseEvent) {
        refreshUserActivity();
    }

    @Override
    public void nativeMouseReleased(NativeMouseEvent nativeMouseEvent) {
        refreshUserActivity();
    }

    @Override
    public void nativeMouseDragged(NativeMouseEvent nativeMouseEvent) {
        refreshUserActivity();
    }

    @Override
    public void nativeMouseMoved(NativeMouseEvent nativeMouseEvent) {
        refreshUserActivity();
    }
}
