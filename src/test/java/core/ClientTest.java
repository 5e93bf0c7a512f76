/*
 * Runs the client end to end against a serverObject bound in an RMI registry on a free local port.
 * The config file is rewritten to log alice in there, the FX toolkit is started, Main.start builds
 * the stage, and startup waits until the client is logged in and connected. The tests then drive
 * controllers, mouse and key events and the pomodoro timer in a fixed order on one running client.
 * They read labels, the config file and the LED file to check results. fx runs code on the FX
 * thread and waits for it, while waitFor and waitForTimer poll for asynchronous updates.
 */
package core;

import static org.junit.jupiter.api.Assertions.*;

import common.serverObject;
import controller.mainController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.jnativehook.keyboard.NativeKeyEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// The client as Main starts it, logged in from data/config.json to a server on this machine
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
	static Stage stage;
	/**
	 * Set by a listener added in the second test if the slider's disable state ever changes
	 * outside the FX thread.
	 */
	static boolean sliderChangedOffFxThread;

	@BeforeAll
	static void start() throws Exception {
		// Empties today's points folder so the day's points start at zero, which the 2.0 expected
		// in the second test relies on.
		for (File f : new File("files/day").listFiles())
			f.delete();
		int port;
		// Port 0 lets the system pick a free port, read back before the socket closes.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		LocateRegistry.createRegistry(port).rebind("obj", new serverObject());
		try (FileWriter w = new FileWriter("data/config.json")) {
			// The config sets Ready status, alice's credentials with no group, slider 2, this
			// registry's port as a string, sound off and tray messages on.
			w.write("{\"status\":{\"status\":0,\"finishStatus\":\"\"},\"connection\":{\"name\":\"alice\",\"password\":\"alice1\",\"group\":\"\"},"
					+ "\"configPomodoro\":{\"sliderValue\":2},\"serverConnection\":{\"hostname\":\"127.0.0.1\",\"port\":\"" + port + "\"},"
					+ "\"configMessages\":{\"sound\":false,\"msgTray\":true}}");
		}
		CountDownLatch up = new CountDownLatch(1);
		// Starts the JavaFX toolkit without an Application, and up opens once the toolkit runs the
		// runnable.
		Platform.startup(up::countDown);
		up.await();
		// Main.start creates windows, so it must run on the FX thread. An exception there does not
		// reach this thread, so it would show as the waitFor below timing out.
		fx(() -> {
			stage = new Stage();
			try {
				new Main().start(stage);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitFor(() -> Core.oMainController.isLogged() && Core.oMainController.isRMIConnected());
	}

	/**
	 * Runs r on the FX thread and blocks until it ends. The finally opens the latch even if r
	 * throws, and the test fails if 20 seconds pass first.
	 */
	static void fx(Runnable r) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls up to 200 times at 100 ms, about 20 seconds, then asserts once more so a condition
		// that never holds fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	// The status changes before the countdown is restarted, and a new countdown ticks at once: a
	// push or a restart from here is lost or overwritten unless it comes after that tick
	static void waitForTimer(mainController c, int status, String time) throws Exception {
		waitFor(() -> c.getStatusPomodoro() == status && time.equals(text(c.paneGeneral, "#labelTimer")));
	}

	/**
	 * Finds a node by CSS id under root. A missing id or a node that is not a Label throws.
	 */
	static String text(Node root, String id) {
		return ((Label) root.lookup(id)).getText();
	}

	static void mouse(Node node, EventType<MouseEvent> type) throws Exception {
		// Fires a one-click primary-button event with the button held and no modifier keys
		// straight at the node, so its handlers run on the FX thread as for a real mouse.
		fx(() -> node.fireEvent(new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null)));
	}

	static void release(commonHandlers listener, int... keys) {
		// Feeds key releases straight to the listener on the test thread with only the key code
		// set, bypassing the native hook.
		for (int key : keys)
			listener.nativeKeyReleased(new NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_RELEASED, 0, 0, 0, key, NativeKeyEvent.CHAR_UNDEFINED));
	}

	static String config() throws Exception {
		// Reads the whole config file so tests can check substrings of the saved JSON.
		return new String(Files.readAllBytes(Paths.get("data/config.json")));
	}

	static String led() {
		try {
			// Returns the LED file's first line. The IOException is wrapped as unchecked so led()
			// can be called inside a BooleanSupplier.
			return Files.readAllLines(Paths.get("data/usbLed.txt")).get(0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	@Order(1)
	void startsLoggedInWithTheSavedSliderAndTheLedConnected() throws Exception {
		Node main = Core.oMainController.paneGeneral;
		assertTrue(stage.isShowing());
		assertEquals(2, Core.oMainController.getValueSlider());
		// Flushes pending runLater work, such as the USB label update, before the labels are read.
		fx(() -> { });
		// Slider 2 gives 2 × 25 = 50 focus minutes and 50 × 5 / 25 = 10 relax minutes.
		assertEquals("50", text(main, "#labelFocus"));
		assertEquals("10", text(main, "#labelWait"));
		assertEquals("2.0", text(main, "#labelPoints"));
		assertEquals("USB: connected", text(main, "#labelUSB"));
		assertEquals("Developers", Core.oMainController.getGroups().get(0));
		assertEquals("1 0 126 0", led());
	}

	@Test
	@Order(2)
	void pomodoroCountsDownIsConfirmedAndRelaxesThenReady() throws Exception {
		mainController c = Core.oMainController;
		Slider slider = (Slider) c.paneGeneral.lookup("#slider");
		// Records whether any change of the slider's disable state happens off the FX thread.
		slider.disableProperty().addListener((o, was, is) -> sliderChangedOffFxThread |= !Platform.isFxApplicationThread());
		fx(c::pushUSBPomodoro);
		assertEquals(1, c.getStatusPomodoro());
		assertEquals("1 0 0 126", led());
		// The 50-minute focus shows 00 : 49 : 59 after its first tick. Restarting with one second
		// left ends it, and status 4 then counts down from 30 seconds.
		waitForTimer(c, 1, "00 : 49 : 59");
		c.restartTimeRemaining(0, 0, 1);
		waitForTimer(c, 4, "00 : 00 : 29");
		// A push during status 4 confirms the pomodoro: status 2 runs the 10 relax minutes, and
		// the 2 points reach the day total.
		fx(c::pushUSBPomodoro);
		waitForTimer(c, 2, "00 : 09 : 59");
		waitFor(() -> !slider.isDisable());
		assertFalse(sliderChangedOffFxThread);
		waitFor(() -> c.getInitialPoints() == 2.0);
		waitFor(() -> "2.0".equals(text(c.paneGeneral, "#labelTodayPoints")));
		// Ending relax must return to Ready and put the LED back to its Ready line.
		c.restartTimeRemaining(0, 0, 1);
		// the status turns Ready just before the LED is set
		waitFor(() -> c.getStatusPomodoro() == 0 && "1 0 126 0".equals(led()));
	}

	@Test
	@Order(3)
	void cancelAndAnUnconfirmedPomodoroGoBackToReady() throws Exception {
		mainController c = Core.oMainController;
		Slider slider = (Slider) c.paneGeneral.lookup("#slider");
		fx(c::pushUSBPomodoro);
		assertEquals(1, c.getStatusPomodoro());
		// Cancel returns to Ready at once. The empty fx call lets the queued slider re-enable run
		// before it is checked.
		fx(c::cancelPomodoro);
		assertEquals(0, c.getStatusPomodoro());
		fx(() -> { });
		assertFalse(slider.isDisable());
		fx(c::pushUSBPomodoro);
		waitForTimer(c, 1, "00 : 49 : 59");
		// This time status 4 expires without a push, which must also return to Ready with the
		// slider enabled.
		c.restartTimeRemaining(0, 0, 1);
		waitForTimer(c, 4, "00 : 00 : 29");
		c.restartTimeRemaining(0, 0, 1);
		waitFor(() -> c.getStatusPomodoro() == 0);
		waitFor(() -> !slider.isDisable());
		assertFalse(sliderChangedOffFxThread);
	}

	@Test
	@Order(4)
	void lastPointsOfTheDayShortenThePomodoro() throws Exception {
		mainController c = Core.oMainController;
		// With 14.5 points today, only 1.5 remain to the 16-point day. The 2-point pomodoro is
		// therefore cut to 1.5 × 25 = 37.5 minutes, 2250 seconds, with 2 seconds of tolerance.
		CorePomodoro.pointsToday = 14.5;
		fx(c::pushUSBPomodoro);
		assertEquals(1, c.getStatusPomodoro());
		long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getFinishStatusTime()).getTime();
		assertEquals(37 * 60 + 30, (end - System.currentTimeMillis()) / 1000.0, 2);
		fx(c::cancelPomodoro);
		// At 16 points a push is refused and status stays 0. The value is then set back to the 2
		// points earned in the second test.
		CorePomodoro.pointsToday = 16;
		fx(c::pushUSBPomodoro);
		assertEquals(0, c.getStatusPomodoro());
		CorePomodoro.pointsToday = 2;
	}

	@Test
	@Order(5)
	void statsShowTheGroupTableAndArrowsChangePeriod() throws Exception {
		Node stats = Core.oStatsController.paneGeneral;
		// Loads the stats view, whose group table must list alice first.
		fx(() -> Core.oStatsController.initializeManually());
		TableView<?> table = (TableView<?>) stats.lookup("#tableGroupStats");
		assertEquals("alice", ((StatsTable) table.getItems().get(0)).getName());
		Label right = (Label) stats.lookup("#rightArrowGroup");
		// Clicking the right arrow moves the group table to the next period, titled This Week,
		// with alice its only row.
		mouse(right, MouseEvent.MOUSE_CLICKED);
		assertEquals("This Week", text(stats, "#titleGroupStats"));
		assertEquals(1, table.getItems().size());
	}

	@Test
	@Order(6)
	void notificationToggleAndSliderAreSavedAndRestored() throws Exception {
		CheckBox sounds = (CheckBox) Core.oSettingsController.paneGeneral.lookup("#messagesSounds");
		// Toggled twice so the checkbox ends at its starting value after its handler has run both
		// ways.
		fx(() -> sounds.setSelected(!sounds.isSelected()));
		fx(() -> sounds.setSelected(!sounds.isSelected()));
		boolean saved = sounds.isSelected();
		Slider slider = (Slider) Core.oMainController.paneGeneral.lookup("#slider");
		fx(() -> slider.setValue(3));
		// After the slider is released, the config file must hold the current sound setting.
		mouse(slider, MouseEvent.MOUSE_RELEASED);
		assertTrue(config().contains("\"sound\":" + saved));
		// Changing both values in memory and rereading the file must restore the saved sound
		// setting and slider value 3.
		Core.setActiveMessagesSound(!saved);
		fx(() -> slider.setValue(1));
		fx(Core.oMainController::readConfigJSON);
		assertEquals(saved, Core.isActiveMessagesSound());
		assertEquals(3, Core.oMainController.getValueSlider());
	}

	@Test
	@Order(7)
	@SuppressWarnings("unchecked")
	void settingsRefuseAWrongPasswordThenLogInAndChangeTheGroup() throws Exception {
		Node settings = Core.oSettingsController.paneGeneral;
		// Fires the main screen's Settings button, found by its text, which must switch the stage
		// to the settings scene.
		fx(() -> Core.oMainController.paneGeneral.lookupAll(".button").stream()
				.filter(b -> "Settings".equals(((Button) b).getText())).findFirst().map(b -> (Button) b).get().fire());
		assertSame(settings.getScene(), stage.getScene());
		Button rmi = (Button) settings.lookup("#RMIButton");
		TextField password = (TextField) settings.lookup("#userPassword");
		// The first press disconnects, since the client has been logged in since startup.
		fx(rmi::fire);
		assertFalse(Core.oMainController.isRMIConnected());
		fx(() -> password.setText("wrong"));
		// A wrong password must leave the button reading Connect with both controls enabled again,
		// still logged out.
		fx(rmi::fire);
		waitFor(() -> "Connect".equals(rmi.getText()) && !rmi.isDisable() && !password.isDisable());
		assertFalse(Core.oMainController.isLogged());
		fx(() -> password.setText("alice1"));
		fx(rmi::fire);
		ChoiceBox<String> groups = (ChoiceBox<String>) settings.lookup("#selectGroup");
		waitFor(() -> groups.isVisible() && "Disconnect".equals(rmi.getText()) && !rmi.isDisable());
		assertTrue(Core.oMainController.isLogged());
		assertEquals("Developers", groups.getValue());
		// Choosing Design in the list must save it as the group in the config.
		fx(() -> groups.getSelectionModel().select("Design"));
		assertEquals("Design", groups.getValue());
		assertTrue(config().contains("\"group\":\"Design\""));
	}

	@Test
	@Order(8)
	void aboutReplacesTheSettingsAndBack() throws Exception {
		Node settings = Core.oSettingsController.paneGeneral;
		// About hides the connection pane, and Settings brings back the group pane.
		fx(((Button) settings.lookup("#buttonAbout"))::fire);
		assertTrue(settings.lookup("#paneAbout").isVisible());
		assertFalse(settings.lookup("#paneConnection").isVisible());
		fx(((Button) settings.lookup("#buttonSettings"))::fire);
		assertFalse(settings.lookup("#paneAbout").isVisible());
		assertTrue(settings.lookup("#paneGroup").isVisible());
	}

	@Test
	@Order(9)
	void ledKeySequenceStartsAPomodoroAndAKeyOutOfTurnDoesNot() throws Exception {
		mainController c = Core.oMainController;
		// Relies on the earlier tests ending at Ready.
		assertEquals(0, c.getStatusPomodoro());
		// An extra left Control before the five-key sequence must not set pushUserUSB. The five
		// keys alone then start a pomodoro, which is cancelled so the status ends at Ready.
		release(c, NativeKeyEvent.VC_CONTROL_L, NativeKeyEvent.VC_CONTROL_L, NativeKeyEvent.VC_META_L,
				NativeKeyEvent.VC_CONTROL_R, NativeKeyEvent.VC_CONTROL_L, NativeKeyEvent.VC_ALT_R);
		assertFalse(CorePomodoro.pushUserUSB);
		release(c, NativeKeyEvent.VC_CONTROL_L, NativeKeyEvent.VC_META_L, NativeKeyEvent.VC_CONTROL_R,
				NativeKeyEvent.VC_CONTROL_L, NativeKeyEvent.VC_ALT_R);
		waitFor(() -> c.getStatusPomodoro() == 1);
		fx(c::cancelPomodoro);
	}
}
