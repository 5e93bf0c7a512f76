/*
 * Starts the client: loads the main, settings and stats views, whose controllers register
 * themselves, reads the configuration and connects, then shows the main scene.
 */
package core;

import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) throws Exception {
		Scene main = new Scene(FXMLLoader.load(getClass().getResource("/main.fxml")), commonHandlers.mainWidth, commonHandlers.mainHeight);
		Scene settings = new Scene(FXMLLoader.load(getClass().getResource("/settings.fxml")), commonHandlers.settingsWidth, commonHandlers.settingsHeight);
		Scene stats = new Scene(FXMLLoader.load(getClass().getResource("/stats.fxml")), commonHandlers.statsWidth, commonHandlers.statsHeight);
		commonHandlers core = Core.oMainController;
		core.setScenas(main, settings, stats);
		core.initProgram();
		// Restores the status read from the configuration
		core.initConfigPomodoro();
		stage.setTitle("Pomodoro");
		stage.setScene(main);
		stage.show();
		if (SystemTray.isSupported()) {
			TrayIcon tray = new TrayIcon(Toolkit.getDefaultToolkit().getImage("data/logoPomodoroTrayGREEN.png"), "Pomodoro");
			SystemTray.getSystemTray().add(tray);
			core.initTray(tray);
			core.initializeSystemTray();
		}
		stage.setOnCloseRequest(e -> {
			core.shutdownUSB();
			CorePomodoro.resetTimeRemaining();
			Platform.exit();
			System.exit(0);
		});
	}
}
