/*
 * Drives the settings screen. It fills the connection, credential and message-option controls from
 * the inherited commonHandlers getters, then writes user changes back through the inherited
 * setters and writeConfigJSON. Connecting takes two steps: onClickRMI locks the fields and shows
 * "Wait...", and callbackRMI later unlocks the button or restores the editable state, always on
 * the JavaFX thread. The dataRMI, dataUser and dataGroup helpers call each other so that the
 * server fields, the credentials and the group selector change state together. onClickAbout and
 * onClickSettingsInside swap two mirrored sets of visible nodes.
 */
package controller;

import core.commonHandlers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

/**
 * This controller gives, to the user, some tools to configure and control one application:<br>
 * - It shows the current status of the connection.<br>
 * - Allow to change the properties of the connection (IP, Port).<br>
 * - Allow to connect and disconnect from RMI.<br>
 * - Allow to change the credentials, the current group and the message options.<br>
 * - It also shows an about tab.<br>
 */
public class settingsController extends commonHandlers implements  Initializable {
    //Configuration panel
    @FXML private TextField serverIP;
    @FXML private TextField serverPort;
    @FXML private TextField username;
    @FXML private TextField userPassword;
    @FXML private Button RMIButton;
    /**
     * selectGroup is hidden by dataGroupDisable whenever the credentials become editable, and
     * shown again only by dataGroupEnable, which refills it from getGroups. Its selection listener
     * sends each real change to the server.
     */
    @FXML private ChoiceBox<String> selectGroup;

    //General panel
    @FXML public Pane paneGeneral;

    //Selectable options
    @FXML private CheckBox messagesTooltip;
    @FXML private CheckBox messagesSounds;


    //Inside tabs
    @FXML private Button buttonAbout;
    /**
     * buttonAbout and buttonSettings are never visible together: onClickAbout shows buttonSettings
     * and hides buttonAbout, and onClickSettingsInside does the reverse. buttonSettings is also
     * the fallback branch of both mouse handlers.
     */
    @FXML private Button buttonSettings;

    //Inside panel
    @FXML private Pane paneConnection;
    /**
     * These three panes and the three labels below are hidden together by onClickAbout and shown
     * together by onClickSettingsInside. A new settings section must be added to both handlers, or
     * it will stay on screen over the about panel.
     */
    @FXML private Pane paneGroup;
    @FXML private Pane paneMessages;

    @FXML private Pane paneAbout;

    @FXML private Label labelConnection;
    @FXML private Label labelGroup;
    @FXML private Label labelMessages;


    /**
     * This function initialize some properties of the application, such the listeners and some inner data.
     * @param url Provided by JavaFX.
     * @param resources Provided by JavaFX
     */
    @Override
    public void initialize(URL url, ResourceBundle resources) {
        addController(this, 2);

        // Because the listeners are added only afterwards, the setSelected calls in
        // initializeManually fire no listener. Loading the stored options therefore does not call
        // the setters or writeConfigJSON again.
        initializeManually(); //Load the properties before binding the listeners.
        initListeners();

    }


    /**
     * This function initialize all the listeners of thi controller.
     */
    private void initListeners() {
        //Binding to event when a new item is selected for changing the group of the user.
        selectGroup.getSelectionModel().selectedIndexProperty()
                .addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                        // An index of -1 means nothing is selected, as while the list is cleared,
                        // and get(-1) would throw. For example, a change from 0 to 2 sends the
                        // group at index 2, but a change from -1 to 0 sends nothing.
                        if( (oldValue.intValue() != -1) && (newValue.intValue() != -1) ){ //When the list is disabled, it will be cleared -> null pointer, only if choose something with sense
                            //Send the new selected group to be set in the server
                            onClickGroup(selectGroup.getItems().get(newValue.intValue()));
                        }
                    }
                });

        //Binding tooltip
        messagesTooltip.selectedProperty().addListener(new ChangeListener<Object>() {
            // newVal holds the new Boolean state, and the cast unboxes it. Each toggle, on or off,
            // stores the flag and rewrites the config at once.
            @Override
            public void changed(final ObservableValue<? extends Object> observable, final Object oldVal,
                                final Object newVal) {
                //Qui oldVal e newVal sono Boolean
                setActiveMessagesTray((boolean) newVal);
                writeConfigJSON();
            }
        });

        //Binding sound
        messagesSounds.selectedProperty().addListener(new ChangeListener<Object>() {
            // This works the same way as the tooltip listener: the sound flag is stored and the
            // config rewritten on every toggle.
            @Override
            public void changed(final ObservableValue<? extends Object> observable, final Object oldVal,
                                final Object newVal) {
                //Qui oldVal e newVal sono Boolean
                setActiveMessagesSound((boolean) newVal);
                writeConfigJSON();
            }
        });
    }

    /**
     * This function initialize some properties of the application: the connection data, the credentials and the message options.
     */
    public void initializeManually(){
        // Every field shows whatever commonHandlers holds at call time. When RMI is already
        // connected, the method also locks the server and credential fields and sets the button to
        // Disconnect. When it is not connected, the enabled state is left as it was.
        serverIP.setText(getIp());
        serverPort.setText(getPort());
        username.setText(getUsername());
        userPassword.setText(getUserPassword());

        messagesTooltip.setSelected(isActiveMessagesTray());
        messagesSounds.setSelected(isActiveMessagesSound());

        //Set visible layer when the RMI is connected.
        if(isRMIConnected())
            dataRMIDisable(); //Disable the layer
    }


    /**
     * This function get the current id (name) of the button pressed to change the border color in that case.<br>
     * Mouse entered event is able to change multiple buttons, based on their name (id).
     * @param ev The MouseButton.
     */
    @FXML
    public void onMouseEntered(MouseEvent ev){
        //Get the name of the button
        String id = ((Control)ev.getSource()).getId();
        // Only the ids RMIButton and buttonAbout are matched. Any other source, buttonSettings
        // included, falls to the last branch, so a new button wired to this handler would restyle
        // buttonSettings instead of itself.
        if(id.equals("RMIButton"))
            RMIButton.setStyle("-fx-background-color: ffdddd;-fx-border-color:#f00;-fx-border-radius:1px;");
        else if(id.equals("buttonAbout"))
            buttonAbout.setStyle("-fx-background-color: ffdddd;-fx-border-color:#f00;-fx-border-radius:1px;");
        else
            buttonSettings.setStyle("-fx-background-color: ffdddd;-fx-border-color:#f00;-fx-border-radius:1px;");

    }

    /**
     * This function get the current id (name) of the button pressed to change the border color in that case.<br>
     * Mouse exited event is able to change multiple buttons, based on their name (id).
     * @param ev The MouseButton
     */
    @FXML
    public void onMouseExited(MouseEvent ev){
        //Get the name of the button
        String id = ((Control)ev.getSource()).getId();
        // This matches the same ids as onMouseEntered and changes only the background back, so the
        // two handlers must keep the same id list.
        if(id.equals("RMIButton"))
            RMIButton.setStyle("-fx-background-color: 000000;-fx-border-color:#f00;-fx-border-radius:1px;");
        else if(id.equals("buttonAbout"))
            buttonAbout.setStyle("-fx-background-color: 000000;-fx-border-color:#f00;-fx-border-radius:1px;");
        else
            buttonSettings.setStyle("-fx-background-color: 000000;-fx-border-color:#f00;-fx-border-radius:1px;");
    }


    /**
     * This function manage when the user try to connect or disconnect to RMI server.<br>
     * @param event When the user click the RMI Connect/Disconnect button.
     */
    @FXML
    public void onClickRMI(ActionEvent event) {
        //If the button is "disconnect" -> this client is connected previously, so we should disconnect
        if(isRMIConnected()) {
            // The connected state is read from isRMIConnected, not from the button text.
            // disconnectUser runs before RMIDisconnect, and no callback is awaited: dataRMIEnable
            // unlocks the fields, sets Connect and hides the group selector right away.
            disconnectUser(); //Disconnect
            RMIDisconnect(); //Disconnect
            dataRMIEnable();
        }
        else //If the button is "connect" -> the client should be disconnected, so, try to connect.
        {
            // The button stays disabled until callbackRMI enables it again, so further clicks
            // cannot start a second connection while one is pending.
            setDisableRMIButton(true);
            dataRMIDisable(); //Disable data + button listener
            // This must come after dataRMIDisable, which sets the text to Disconnect. In the other
            // order the button would read Disconnect while the connection is still pending.
            setTextRMIButton("Wait...");
            // The field texts are passed on as typed. The credentials are taken from the fields
            // after RMIConnect is called, and writeConfigJSON runs at once, without waiting for
            // callbackRMI, so they are saved whatever the outcome.
            RMIConnect(serverIP.getText(), serverPort.getText());
            setUsername(username.getText()); //Set the current user
            setPassword(userPassword.getText()); //Set the current password
            writeConfigJSON(); //Write the user data in file.

        }
    }


    /**
     * When buttonAbout is clicked, it hides the "configuration" panel and displays the about panel.<br>
     * Also show the button, in the tab "settings", which is able to return to the previous state.<br>
     * @param event The click of the button.
     */
    @FXML
    public void onClickAbout(ActionEvent event) {
        //Set visible the button that allows to return to the settings layer.
        buttonSettings.setVisible(true);

        //Hide the settings pane and shows the about pane.
        paneAbout.setVisible(true);
        buttonAbout.setVisible(false);

        //Hide inside settings panes and labels
        paneConnection.setVisible(false);
        // These are exactly the six nodes that onClickSettingsInside shows again, so the two lists
        // must stay matched.
        paneGroup.setVisible(false);
        paneMessages.setVisible(false);
        labelConnection.setVisible(false);
        labelGroup.setVisible(false);
        labelMessages.setVisible(false);
    }

    /**
     * When buttonSettings is clicked (the button that is in the configuration panel), it hides the "about" panel and displays the configuration panel.<br>
     * The previous button is now visible, removing the settings button from the menu.<br>
     * @param event The click of the button.
     */
    @FXML
    public void onClickSettingsInside(ActionEvent event) {
        //If this method is called is because it shows the about tab, but once it starts to display the settings, wants to hide the settings button -> as about is hidden
        buttonSettings.setVisible(false);
        // This restores the layout that onClickAbout replaced and leaves buttonAbout visible, so
        // the about panel can be opened again.
        paneAbout.setVisible(false);

        //Show inside settings panes and labels and return to the previous state
        buttonAbout.setVisible(true);
        paneConnection.setVisible(true);
        paneGroup.setVisible(true);
        paneMessages.setVisible(true);
        labelConnection.setVisible(true);
        labelGroup.setVisible(true);
        labelMessages.setVisible(true);
    }


    /**
     * This is the handler when the user change the value of the group, send to the server this.
     * @param newValue The new selected value in the list.
     */
    private void onClickGroup(String newValue){
        // A selection change is sent only while connected and logged in. Otherwise it is dropped
        // and the server is not told.
        if(isRMIConnected() && isLogged()) {
            //Send the selected group to be registered in the server
            changeGroup(newValue);
            // After changeGroup, the list is rebuilt from getGroups and index 0 is selected. The
            // selector then shows the first group of the returned list, whichever item the user
            // clicked.
            ObservableList<String> observableList = FXCollections.observableArrayList(getGroups());
            selectGroup.setItems(observableList); //Select the groups and the default values, decided by the common info
            selectGroup.getSelectionModel().select(0);
        }

    }


    /**
     * This function disable the RMI data textField and sets the button text to "Disconnect". Also call
     * to the functions that disable the user data (credentials).
     */
    public void dataRMIDisable(){
        // The server fields and, through dataUserDisable, the credentials are locked. The group
        // selector is left as it is, since only dataGroupEnable shows it.
        serverIP.setDisable(true);
        serverPort.setDisable(true);

        dataUserDisable(); //Connected, so the credentials cannot be changed.
        setTextRMIButton("Disconnect");
    }

    /**
     * This function enable the RMI data textField and sets the button text to "Connect". Also call
     * to the functions that enable the user data (credentials).
     */
    public void dataRMIEnable(){
        // This is the reverse of dataRMIDisable, with one addition: dataUserEnable also hides
        // selectGroup, so going back to the editable state always hides the group selector.
        serverIP.setDisable(false);
        serverPort.setDisable(false);

        dataUserEnable(); //Not log in, the user can change the credentials, log in
        setTextRMIButton("Connect");
    }


    /**
     * This function enable the user data panel, allowing to change the user credentials. Also call
     * the disable function that shows that the user can't change the group until get log in.
     */
    private void dataUserEnable(){
        //Enable the user and password
        username.setDisable(false);
        // Editable credentials and a visible group selector never occur together. Unlocking the
        // credentials always hides the selector.
        userPassword.setDisable(false);

        //While the user can change the user data, disable the ability to change the group
        dataGroupDisable();
    }

    /**
     * This function disable the user data panel, so the user credentials cannot be changed.
     */
    private void dataUserDisable(){
        //Disable the user and password
        username.setDisable(true);
        // The selector is not shown here; that happens only in dataGroupEnable once the groups are
        // known.
        userPassword.setDisable(true);
    }


    /**
     * This function enable the user group panel, based on the available groups.
     */
    public void dataGroupEnable(){
        // runLater queues the work on the JavaFX Application Thread, so this method may be called
        // from any thread. The list is filled when the queued task runs, not when dataGroupEnable
        // returns.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                //Set the new values
                ObservableList<String> observableList = FXCollections.observableArrayList(getGroups());
                // Each call replaces the items with a fresh copy of getGroups, and select(0) picks
                // the first group in it.
                selectGroup.setItems(observableList); //Select the groups and the default values, decided by the common info
                selectGroup.getSelectionModel().select(0);

                //Show the selector that allows to change the group
                selectGroup.setVisible(true);

            }
        });
    }

    /**
     * This function disable the user group panel.
     */
    private void dataGroupDisable(){
        //Hide the ability to change the group
        selectGroup.setVisible(false);
    }




    /**
     * This function changes the text of the button to a new value.
     * @param msg The new message of the button.
     */
    public void setTextRMIButton(String msg){
        // The text is only shown to the user. onClickRMI chooses between connecting and
        // disconnecting with isRMIConnected, not by reading this label.
        RMIButton.setText(msg);
    }

    /**
     * This function changes disable state of the button.
     * @param state Disable state of the button.
     *
     */
    public void setDisableRMIButton(boolean state){
        // onClickRMI sets this to true while connecting, and callbackRMI sets it back to false in
        // both outcomes.
        RMIButton.setDisable(state);
    }


    /**
     * This function gets the button disable state.
     * @return True is the button is disable.
     */
    public boolean isDisableRMIButton(){return RMIButton.isDisable();}


    /**
     * This function is called when the RMI button is pressed to try to connect or disconnect.<br>
     * Depending on the success the configuration panel is updated with the results of the RMI connection.
     * @param success If this RMI state was successful or not.
     */
    public void callbackRMI(boolean success) {

        //The main problem is that the data from RMI are from different threads than the current class, so don't be able to modify the data directly
        Platform.runLater(new Runnable() {
            // This runs on the JavaFX thread, queued by runLater, so the controls are only changed
            // there.
            @Override
            public void run() {
                // On success, the button is enabled again with the label Disconnect, and the
                // fields stay locked from onClickRMI's dataRMIDisable call.
                if(success){
                    setDisableRMIButton(false);
                    setTextRMIButton("Disconnect");
                }
                else{
                    // On failure, dataRMIEnable unlocks the server and credential fields, sets
                    // Connect and hides the group selector, which is the state before the click.
                    setDisableRMIButton(false);
                    dataRMIEnable(); //This would set all the values to the enable mode, reset to the previous values before disable.
                }
            }
        });
    }

    /**
     * Callback for USB state, not used in this controller
     * @param success Callback state
     */
    @Override
    public void callbackUSB(boolean success) {
    }
}
