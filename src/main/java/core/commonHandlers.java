/*
 * Shared base for the three screen controllers. It switches one window among the main (id 1),
 * settings (id 2) and stats (id 3) scenes, pins each controller's root pane to a fixed size, and
 * listens to global keyboard and mouse input through JNativeHook. The scenes and the last shown id
 * are static, so every controller instance sees the same ones. addController and setScenas must
 * have run before loadStage can show a scene. Every native input event stamps userInactive with
 * the current time, and one key-release sequence sets pushUserUSB.
 */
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

public abstract class commonHandlers extends CorePomodoro implements NativeKeyListener,NativeMouseInputListener
{
	//Variables globales
	    private int numCoincidencias = 0;
	    
	    private static Scene sceneMain = null;
	    private static Scene sceneSettings = null;
	    private static Scene sceneStats = null;
	    private static int idShowScene = -1;
	    
	    /**
	     * All twelve sizes are 380 high by 365 wide, so switching scene or entering tray mode
	     * leaves the window size unchanged.
	     */
	    protected final static double mainHeight = 380;
	    protected final static double mainWidth = 365;
	    protected final static double mainHeightTray = 380;
	    protected final static double mainWidthTray = 365;
	    
	    protected final static double settingsHeight = 380;
	    protected final static double settingsWidth = 365;
	    protected final static double settingsHeightTray = 380;
	    protected final static double settingsWidthTray = 365;
	    
	    protected final static double statsHeight = 380;
	    protected final static double statsWidth = 365;
	    protected final static double statsHeightTray = 380;
	    protected final static double statsWidthTray = 365;
	    
	    
	//Constructores
	    public commonHandlers()
		{	
			System.out.println("Estoy inicializando el commonHandlers");
			
			// Resetting the LogManager removes the handlers of every logger in the JVM; the
			// JNativeHook logger is then switched off so the hook library prints nothing.
			LogManager.getLogManager().reset();
			Logger logger = Logger.getLogger(GlobalScreen.class.getPackage().getName());
			logger.setLevel(Level.OFF);
			
			try 
			{
	    	  		// If registration fails, only a message is printed: construction still
	    	  		// completes and the listeners below are still added.
	    	  		GlobalScreen.registerNativeHook();
	    	  	}  
			catch (NativeHookException e) 
	    	  	{
	    	  		System.out.println("There was a problem registering the native hook.");
	    	  	}
		     
		    // Each constructed instance adds itself, so every controller receives every native
		    // event and keeps its own sequence count.
		    GlobalScreen.addNativeMouseListener(this);
		    GlobalScreen.addNativeMouseMotionListener(this);
		    GlobalScreen.addNativeKeyListener(this);
		}   
	    
	 //Funciones
	    //Añade el controlador al vector de escenas
	    public void addController(commonHandlers controller, int id)
	    {
	    	// The id decides the cast: a controller of another type under ids 1 to 3 throws
	    	// ClassCastException, while any other id is only stored in scenes.
	    	scenes.put(id, controller);
	    	
	    	switch (id) 
	    	{
		    	case 1:
		    		oMainController = (mainController)controller;
		    		break;
		    	case 2:
		    		oSettingsController = (settingsController)controller;
		    		break;
		    	case 3:
		    		oStatsController = (statsController)controller;
		    		break;
				default:
					break;
			}
	    }
	    
	    public void setScenas(Scene main, Scene settings, Scene stats)
	    {
	    	sceneMain = main;
	    	sceneSettings = settings;
	    	sceneStats = stats;
	    }
	    
	 //FXML 
	  //Función que añade el listener al botón de configuración
	    @FXML
	    private void onClickSettings(ActionEvent event) 
	    {
	    	//Obtenemos la ventana actual
			Node node = (Node) event.getSource();
			
	    	// The clicked control's scene gives the window, so the new scene replaces the current
	    	// one in that same window.
	    	loadStage(node, 2);
	    }
	    
	  //Función que añade el listener al botón de estadísticas
	    @FXML
	    private void onClickStats(ActionEvent event)
	    {
	    	//Obtenemos la ventana actual
			Node node = (Node) event.getSource();
			
	    	loadStage(node, 3);
	    }
	    
	  //Función que añade el listener al logo
	    @FXML
	    private void onClickLogo(ActionEvent event)
	    {
	    	//Obtenemos la ventana actual
			Node node = (Node) event.getSource();
			
	    	loadStage(node, 1);
	    }
	    
	  //Función general que carga una nueva escena en el stage actual
	    public void loadStage(Node node, int id) 
	    {
	    	// Remembered so initializeSystemTray can resize whichever scene is showing.
	    	idShowScene = id;
	    	//Obtenemos la ventana original (escenario)
	    	Stage stage = (Stage) (node.getScene().getWindow());
			
			//Cambiamos la escena a la que pide el usuario
			if(id == 1) 
		    {
		    	// The pane is sized before the scene is set. initializeManually then refreshes the
		    	// controller each time its scene is shown, and is skipped if no controller was
		    	// registered under the id.
		    	checkInitialize(id, mainHeight, mainWidth);
		    	stage.setScene(sceneMain);
		    	
		    	mainController myController = (mainController)scenes.get(id);
		    	if(myController != null)
				{
					myController.initializeManually();
				}
		    }
			else if(id == 2) 
		    {
		    	checkInitialize(id, settingsHeight, settingsWidth);
		    	stage.setScene(sceneSettings);
		    	
		    	settingsController myController = (settingsController)scenes.get(id);
		    	if(myController != null)
				{
					myController.initializeManually();
				}
		    }
			else
			{
				// Any id other than 1 or 2 lands here and shows the stats scene.
				checkInitialize(id, statsHeight, statsWidth);
		    	stage.setScene(sceneStats);
		    	
		    	statsController myController = (statsController)scenes.get(id);
		    	if(myController != null)
				{
					myController.initializeManually();
				}
			}
			
			stage.show();
	    }
	    
	    /**
	     * Setting min, pref and max to one value pins the pane: for id 1 with height 380 and width
	     * 365, the main pane can be neither smaller nor larger than 365 by 380. Ids outside 1 to 3
	     * change nothing.
	     */
	    public void checkInitialize(int id, double height, double width) 
	    {	
	    	switch (id) 
	    	{
			case 1:
					Core.oMainController.paneGeneral.setMinWidth(width);
		    	    Core.oMainController.paneGeneral.setPrefWidth(width);
		    	    Core.oMainController.paneGeneral.setMaxWidth(width);
		    	    Core.oMainController.paneGeneral.setMinHeight(height);
		    	    Core.oMainController.paneGeneral.setPrefHeight(height);
		    	    Core.oMainController.paneGeneral.setMaxHeight(height);
				break;
			case 2:
					Core.oSettingsController.paneGeneral.setMinWidth(width);
		    	    Core.oSettingsController.paneGeneral.setPrefWidth(width);
		    	    Core.oSettingsController.paneGeneral.setMaxWidth(width);
		    	    Core.oSettingsController.paneGeneral.setMinHeight(height);
		    	    Core.oSettingsController.paneGeneral.setPrefHeight(height);
		    	    Core.oSettingsController.paneGeneral.setMaxHeight(height);
				break;
			case 3:
					Core.oStatsController.paneGeneral.setMinWidth(width);
		    	    Core.oStatsController.paneGeneral.setPrefWidth(width);
		    	    Core.oStatsController.paneGeneral.setMaxWidth(width);
		    	    Core.oStatsController.paneGeneral.setMinHeight(height);
		    	    Core.oStatsController.paneGeneral.setPrefHeight(height);
		    	    Core.oStatsController.paneGeneral.setMaxHeight(height);
				break;
			default:
				break;
			}
	    }
	    
	    public void initializeSystemTray() 
	    {
	    	// Before any loadStage call idShowScene is still -1, so nothing is resized.
	    	switch (idShowScene) 
	    	{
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
	    
	 //Listeners
	  //KeyListeners	    
	    public void refreshUserActivity()
		{
			//Refrescamos el tiempo en el que el usuario se quedó inactivo para que vuelva a empezar la cuenta  
				if(userInactive != null)
				{
					userInactive = null;
				}
				// Replaces the timestamp with the current time, so userInactive holds the moment
				// of the latest keyboard or mouse event this listener saw.
				userInactive = new Date();
		}
	    
	    /**
	     * Presses and typed keys only refresh activity; the sequence check runs on releases alone.
	     */
	    @Override
		public void nativeKeyPressed(NativeKeyEvent event) 
		{
	    	refreshUserActivity();
		}
	    

		/**
		 * numCoincidencias counts how many steps of the sequence below have matched, from 0 to 5.
		 * A listed key arriving out of turn resets it to 0, while any unlisted key leaves it as
		 * is, so other keys may be released between steps.
		 */
		@Override
		public void nativeKeyReleased(NativeKeyEvent e) 
		{
			refreshUserActivity();
			
			//Secuencia esperada: Left Control, Left Meta, Right Control, Left Control, Right Alt
			switch(NativeKeyEvent.getKeyText(e.getKeyCode()))
			{
					case "Right Control":
						if(numCoincidencias == 2)
							numCoincidencias = 3;
						else
							numCoincidencias = 0;
						break;
						
					case "Left Control":
						// Left Control is both the first and the fourth step: at 3 it moves to 4,
						// at 0 it starts a new match, and at 1, 2 or 4 it resets to 0. So pressing
						// it twice in a row leaves the count at 0, not 1.
						if(numCoincidencias == 3)
							numCoincidencias = 4;
						else if(numCoincidencias == 0)
							numCoincidencias = 1;
						else
							numCoincidencias = 0;
						break;
						
					case "Left Meta":
						if(numCoincidencias == 1)
							numCoincidencias = 2;
						else
							numCoincidencias = 0;
						break;
						
					case "Right Alt":
						if(numCoincidencias == 4)
							numCoincidencias = 5;
						else
							numCoincidencias = 0;
						break;
				}
				
				// Reaching 5 clears the count before setting the flag, so the next sequence starts
				// again from 0.
				if(numCoincidencias == 5)
				{
					numCoincidencias = 0;
					
					//Marcamos que se ha pulsado el botón USB
						pushUserUSB = true;
				}
		}

		@Override
		public void nativeKeyTyped(NativeKeyEvent event) 
		{ 
	    	refreshUserActivity();
		}
		
		
		
	 //MouseListeners  
	    @Override
		public void nativeMouseClicked(NativeMouseEvent event) 
		{
	    	// Every mouse callback, moves and drags included, only refreshes user activity.
	    	refreshUserActivity();
		}
		
		@Override
		public void nativeMousePressed(NativeMouseEvent event) 
		{
	    	refreshUserActivity();
		}

		@Override
		public void nativeMouseReleased(NativeMouseEvent event) 
		{
	    	refreshUserActivity();
		}

		@Override
		public void nativeMouseDragged(NativeMouseEvent event) 
		{
	    	refreshUserActivity();
		}

		@Override
		public void nativeMouseMoved(NativeMouseEvent e) 
		{
			refreshUserActivity();
		}
}
