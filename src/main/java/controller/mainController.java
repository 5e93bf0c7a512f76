/*
 * Drives the main screen: the slider picks the points a pomodoro aims for, and the labels show
 * its focus and relax minutes (25 minutes of focus per point, 5 of relax per 25 of focus). The
 * button image, status and timer follow the pomodoro; start/confirm pushes, cancel cancels.
 */
package controller;

import core.commonHandlers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

public class mainController extends commonHandlers implements Initializable {
	@FXML public Pane paneGeneral;
	@FXML private Slider slider;
	@FXML private Label labelFocus;
	@FXML private Label labelPoints;
	@FXML private Label labelWait;
	@FXML private Label labelTotal;
	@FXML private Label labelTodayPoints;
	@FXML private ImageView usbButton;
	@FXML private Label labelStatus;
	@FXML private Label labelTimer;
	@FXML private Label labelRMI;
	@FXML private Label labelUSB;

	@Override
	public void initialize(URL url, ResourceBundle resources) {
		addController(this, 1);
		setUSBElements(usbButton, labelStatus, labelTimer);
		setPomodoroElements(slider, labelFocus, labelPoints, labelWait, labelTotal, labelTodayPoints);
		slider.valueProperty().addListener((observable, oldValue, newValue) -> showSlider());
		showSlider();
	}

	// Labels of the pomodoro the slider aims for
	private void showSlider() {
		int points = getValueSlider();
		int focus = points * 25;
		int wait = focus * 5 / 25;
		labelPoints.setText(String.valueOf((double) points));
		labelFocus.setText(String.valueOf(focus));
		labelWait.setText(String.valueOf(wait));
		labelTotal.setText(String.valueOf(focus + wait));
	}

	public int getValueSlider() {
		return (int) Math.round(slider.getValue());
	}

	public void setValueSlider(int value) {
		slider.setValue(value);
	}

	public void initializeManually() {
		callbackRMI(isRMIConnected());
	}

	@FXML
	private void onSliderReleased() {
		writeConfigJSON();
	}

	@FXML
	private void onClickStart() {
		pushUSBPomodoro();
	}

	@FXML
	private void onClickCancel() {
		cancelPomodoro();
	}

	public void callbackRMI(boolean connected) {
		Platform.runLater(() -> labelRMI.setText(connected ? "Server: connected" : "Server: disconnected"));
	}

	public void callbackTimer(String time) {
		Platform.runLater(() -> labelTimer.setText(time));
	}

	@Override
	public void callbackUSB(boolean connected) {
		Platform.runLater(() -> labelUSB.setText(connected ? "USB: connected" : "USB: not connected"));
	}
}
