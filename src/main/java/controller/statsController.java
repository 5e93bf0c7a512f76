/*
 * Shows two views of point statistics fetched through the inherited commonHandlers: a table of
 * group members for one of five periods, and a line chart of one user's points for one of three
 * periods. The indices optionGroupStats and optionUserStats are the shared state. The arrow
 * handlers cycle them, update the titles and refetch, and each refresh rebuilds from scratch by
 * first clearing the shared data list or the chart. A TimerTask scheduled in initialize refetches
 * the group table every 5 seconds, doing the work on the JavaFX thread because data is bound to
 * the TableView. buildGroupStats turns each row's timeRemaining timestamp into an hh:mm:ss
 * countdown measured against the local clock.
 */
package controller;

import core.StatsTable;
import core.commonHandlers;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This controller shows the stats collected from the server in a group mode (Day stats, this week, last week, this month and last month) or user
 * stats, showing a plot diagram with the accumulated last 7 days, this month, and the last month.<br>
 * The data of the users (points) is obtained from the server.
 */
public class statsController extends commonHandlers implements Initializable{
    //Table group data
    @FXML private TableColumn columnPoints;
    /**
     * These columns are raw types. configGroupStats gives each one a PropertyValueFactory that
     * reads the named property of StatsTable.
     */
    @FXML private TableColumn columnStatus;
    @FXML private TableColumn columnName;
    @FXML private TableColumn columnTime;
    @FXML private TableView<StatsTable> tableGroupStats;

    //Plot user data
    @FXML private LineChart barChart;
    /**
     * barChart is a LineChart. userStats clears it and adds two new series on every refresh.
     */
    @FXML private Label arrowLeft;
    @FXML private Label arrowRight;
    @FXML private Label titleUserStats;
    @FXML private Label leftArrowGroup;
    @FXML private Label rightArrowGroup;
    @FXML private Label titleGroupStats;


    //Control the layers
    @FXML public Pane paneGeneral;
    @FXML public Pane panelGroupStats;
    @FXML public Pane paneUserStats;

    //Control tabs (and colors)
    @FXML private Button userStatsButton;
    @FXML private Button groupStatsButton;


    //Control the data of the table view
    private ObservableList<StatsTable> data = FXCollections.observableArrayList();

    //Control the group stats selection option
    private int optionGroupStats = 0;
    /**
     * configGroupStats fills this once with five titles. optionGroupStats indexes it, and the
     * title at index i is shown while option i is requested from the server.
     */
    private ArrayList<String> statusGroupStats = new ArrayList<>();

    //Control the user stats arrows
    private int optionUserStats = 0; //0, last 7 days, 1, this month, 2, last month

    private ArrayList<Timer> timersList = new ArrayList<>();


    /**
     * This function initialize all the settings of the controller, such as the timer to refresh their stats.
     * @param url Provided by JavaFX.
     * @param resources Provided by JavaFX.
     */
    @Override
    public void initialize(URL url, ResourceBundle resources) {
        addController(this, 3);

        // This must run first: it binds data to the table and fills statusGroupStats, which the
        // group arrow handler indexes and whose size it wraps around.
        configGroupStats();
        // Option 0 matches the Today title at index 0. If RMI is not yet connected or logged in,
        // the table starts empty, and the timer retries on its first tick.
        getStatsServer(0); //Init group stats with the default values
        // optionUserStats is 0 here, which matches the Last 7 days title set below and case 0 of
        // changeTitleUserStats.
        userStats(optionUserStats); //Init user stats with the default values
        titleUserStats.setText("Last 7 days"); //Init the current time for the user stats graph


        //The stats should be running and getting and showing the new data in real time.
        Timer t = new Timer(); //Create a timer
        // With a delay of 0 the first refresh is queued at once, then every 5000 ms. refreshTimer
        // is an instance field, so it is set before initialize runs even though it is declared at
        // the end. A TimerTask can be scheduled only once, and a second schedule of it throws
        // IllegalStateException.
        t.schedule(refreshTimer , 0 , 5000); // 0 delay , 5s period
    }

    /**
     * This function calls the server to get the user stats and plots the day points and the accumulated points.
     * @param option The option selected with the arrows (0, last 7 days, 1, this month, 2, last month).
     */
    public void userStats(int option) {
        //Clean the previous data
        barChart.getData().clear();

        //Declare the series
        XYChart.Series series1  = new XYChart.Series();
        series1.setName("Day Points");
        XYChart.Series series2  = new XYChart.Series();
        series2.setName("Total Points");


        //Get the user stats from the server
        JSONObject res = getUserStatsServer(option); //Get the stats

        // totalPoints is the running sum behind the second series. For day points 3, 5 and 2, Day
        // Points plots 3, 5, 2 and Total Points plots 3, 8, 10. An empty response leaves the chart
        // empty, because it was cleared above.
        double totalPoints = 0;
        //Are ready
        if(!res.isEmpty()){
            //Get the number of days that this user has utilized the system
            int numDays = (Integer) res.get("numDays");

            //For every day in the response, add the item to the data
            for(int i=0; i<numDays;i++){
                //Get the iterator of the day
                JSONArray obj = (JSONArray) res.get(Integer.toString(i));
                //Get every iterator of the object
                JSONObject item1 = (JSONObject) obj.get(0);
                // The response must hold an Integer under numDays and, for each i from 0 to
                // numDays-1, a two-element array under the key i: first an object with the day
                // string, then an object with points as a Double. Other types make the casts throw
                // ClassCastException.
                JSONObject item2 = (JSONObject) obj.get(1);

                //Get data of the day, the first is the string of the day
                String day = (String) item1.get("day");

                //The second is the point for that day
                double points = (double) item2.get("points");
                totalPoints += points;

                //Add this data to the plot
                series1.getData().add(new XYChart.Data(day, points)); //Plot the day points.
                // Both series use the day string as the category, so the two lines share one x
                // position per day.
                series2.getData().add(new XYChart.Data(day, totalPoints)); //Plot the total accumulated points.
            }

            //Adding data to the chart
            barChart.getData().addAll(series1,series2);
        }

    }

    /**
     * This function initialize some properties of the application. Also clean the timer that will update the stats and clean data of the table.
     */
    public void initializeManually(){
        // buildGroupStats only appends, so data is cleared before refetching. Both views reload
        // with their current options, so the positions chosen with the arrows are kept, and the
        // user title is set to match.
        cleanTimers();
        data.clear();
        getStatsServer(optionGroupStats);
        userStats(optionUserStats);
        changeTitleUserStats();
    }


    /**
     * This is the handler for the left and right tabs that shows the user or group stats.<br>
     * It changes the focus colors based on the selection.
     * @param event The ActionEvent.
     */
    @FXML
    public void onClickTab(ActionEvent event) {
        //Get the identification of the touched button to manage it
        String id = ((Control)event.getSource()).getId();
        // Any id other than userStatsButton selects the group view. The chosen tab gets a white
        // bottom border and background, so it blends into its panel, while the other tab turns
        // pink.
        if(id.equals("userStatsButton")){
            //Change te focus to the user stats button
            userStatsButton.setStyle("-fx-border-color: #f00 #f00 white #f00;-fx-background-color: #fff;");
            groupStatsButton.setStyle("-fx-border-color: #f00;-fx-background-color: #ffdddd;");

            //Open the user stats layer and close the other
            panelGroupStats.setVisible(false);
            paneUserStats.setVisible(true);
        }
        else{ //Since there are only 2, if it's not the first, automatically is the second
            //Change te focus to the group stats button
            groupStatsButton.setStyle("-fx-border-color: #f00 #f00 white #f00;-fx-background-color: #fff;");
            userStatsButton.setStyle("-fx-border-color: #f00;-fx-background-color: #ffdddd;");

            //Open the group stats layer and close the other
            panelGroupStats.setVisible(true);
            paneUserStats.setVisible(false);
        }
    }



    /**
     * This function configure some properties for the stats, such the status that is shown as a tab in the table layer (The group stats are the same for every group, so the same).<br>
     * This function also bind the data to their column in the table.
     */
    private void configGroupStats(){
        //Set the "status" that will be selected as tabs
        statusGroupStats.add("Today");
        // The order fixes the indices 0 to 4 used as optionGroupStats. onClickArrowGroupStats
        // wraps around the size of this list.
        statusGroupStats.add("This Week");
        statusGroupStats.add("Last Week");
        statusGroupStats.add("This Month");
        statusGroupStats.add("Last Month");

        //Initial configuration
        optionGroupStats = 0; //Starts in "today"

        //Bind the columns of the tableView
        columnName.setCellValueFactory(new PropertyValueFactory<StatsTable, String>("name"));
        // PropertyValueFactory looks up a nameProperty() method or a getName() getter on
        // StatsTable by the given string, so these strings must match StatsTable's property names.
        columnStatus.setCellValueFactory(new PropertyValueFactory<StatsTable, String>("status"));
        columnPoints.setCellValueFactory(new PropertyValueFactory<StatsTable, String>("points"));
        columnTime.setCellValueFactory(new PropertyValueFactory<StatsTable, String>("timeRemaining"));

        // The table shows the data list itself, so clearing it or adding to it updates the table
        // directly.
        tableGroupStats.setItems(data);
    }


    /**
     * This function calls the server to get all the stats and list the users into a list of objects.
     * @param option The option selected in the tab button.
     */
    private void getStatsServer(int option) {
        // Without a connection or a login nothing is fetched. Every caller clears data first, so
        // the table then ends up empty.
        if(isRMIConnected() && isLogged()){
            //Get the statistics from the server of the users from the group
            JSONObject obj = getGroupStatsServer(option);

            //Buuld the data based on the statistics from the users
            buildGroupStats(obj);
        }
    }


    /**
     * This function parses the obtained group stats from the server and prepare them to be bind into the tableView.<br>
     * This function also parses the date from server to show the differences in secs.
     * @param obj The group stats (from the server).
     */
    private void buildGroupStats(JSONObject obj){
        //If the stats are ready (the group is valid)
        if(!obj.isEmpty()){
            //Get array of the JSON object (key (user) -> data)
            JSONArray users = (JSONArray) obj.get("stats");
            //For every user, create the row of their information and add into data to be shown
            for(int i=0;i<users.size();i++){
                //Get every one of the iterators
                JSONObject iter = (JSONObject) users.get(i);

                //Show the data about the current time
                String time = (String) iter.get("timeRemaining");

                //If time is not empty, the format should be edited to be more user friendly
                if(!time.isEmpty()){
                    // timeRemaining must have the form yyyy-MM-dd HH:mm:ss and is parsed in the
                    // default time zone, then compared with the local clock. A parse failure or a
                    // time not in the future gives an empty cell. An empty string skips all of
                    // this and is shown as is.
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date now = new Date(); //This is the current datetime
                    try {
                        Date date = format1.parse(time); //Parse the time from the server
                        //Get the difference between the obtained time string and the current date
                        long resSec = (date.getTime() - now.getTime())/1000; //Secs difference between server and now
                        // resSec holds whole seconds, truncated by the integer division. A value of
                        // 0 or less means the time has passed, and the cell is left empty.
                        if(resSec > 0) { //If there is any difference from now to the datetime
                            //Format the string to be based on the details of the difference.
                            if (resSec >= 60) {
                                long min = resSec / 60;
                                long seg = resSec % 60;

                                // For example, resSec 9970 gives min 166 and seg 10. Since min is
                                // at least 60, hour becomes 2 and min 46, so the result is
                                // "02:46:10". The hours are not capped: 36000 s gives "10:00:00",
                                // and 360000 s gives "100:00:00".
                                if (min >= 60) {
                                    //Long =  i.e. 02:46:10
                                    long hour = min / 60;
                                    min = min % 60;

                                    String formatMin = Long.toString(min);
                                    String formatSec = Long.toString(seg);
                                    String formatHour = Long.toString(hour);

                                    if (min < 10)
                                        formatMin = "0" + formatMin;
                                    if (seg < 10)
                                        formatSec = "0" + formatSec;
                                    if (hour < 10)
                                        formatHour = "0" + formatHour;

                                    time = formatHour + ":" + formatMin + ":" + formatSec;
                                } else {
                                    //Medium =  i.e. 00:46:10
                                    String formatMin = Long.toString(min);
                                    String formatSec = Long.toString(seg);

                                    if (min < 10)
                                        formatMin = "0" + formatMin;
                                    if (seg < 10)
                                        formatSec = "0" + formatSec;

                                    // For example, resSec 2770 gives min 46 and seg 10, so the
                                    // result is "00:46:10".
                                    time = "00" + ":" + formatMin + ":" + formatSec;
                                }
                            }
                            else {
                                // Below one minute only the seconds are filled in: 8 gives
                                // "00:00:08", and 45 gives "00:00:45".
                                if(resSec < 10) //If resSec is less than 10, add a zero to fill. i.e. 00:00:08 (beautiful)
                                    time = "00:00:0" + Long.toString(resSec);
                                else
                                    time = "00:00:"  + Long.toString(resSec);
                            }
                        }
                        else
                            time = "";
                    } catch (ParseException e) {
                        //If format has a problem, do not add any timer.
                        time = "";
                    }
                }

                //Create the row of the user data to be shown
                StatsTable row = new StatsTable((String) iter.get("name"), //username
                        (String) iter.get("status"), //status of the group,
                        (String) iter.get("points"), //Points of the user
                        time); //Time remaining

                //Add the row after formatted the time into the list
                data.add(row);
            }
        }
    }


    /**
     * This function cancels all the timers that already updates the stats of the user (or the group).
     */
    private void cleanTimers(){
        //Clean timers (refresh)
        for(int i=0;i<timersList.size();i++)
            timersList.get(i).cancel();
    }



    /**
     * This function manages when the user touch one of the arrows which changed the stats displayed in the lineChart.<br>
     * In this function, the option is decremented or increased, based on the selected one. Also, the text, date span, provided for
     * the option selected, will be displayed. After that, a refresh the stats are loaded with the option selected.
     * @param event When the mouse clicks the arrow.
     */
    @FXML
    public void onClickArrow(MouseEvent event) {
        //Get the clicked label (by the id);
        String evtId = ((Control)event.getSource()).getId();

        //If the user click left, move the stats to the previous option, else, to the next
        if(evtId.equals("arrowLeft")){
            // The option cycles through 0, 1 and 2. Left from 0 gives 2, and right from 2 gives 0.
            optionUserStats--;
            //If the option is below 0, the option should be 2, its limit.
            if(optionUserStats < 0)
                optionUserStats = 2;
        }
        else {
            optionUserStats++;
            //If the option is increment more than the maximum, it should be returned to zero
            if(optionUserStats > 2)
                optionUserStats = 0;
        }

        //Change the title options if it needs it
        changeTitleUserStats();

        //Refresh the stats
        userStats(optionUserStats);
    }


    /**
     * This function changes the common current option; that will modify the subtitle that shows the time span of the stats.
     */
    private void changeTitleUserStats(){
        //Change the title based on the optionUserStats, since it is just an index of the stats.
        switch(optionUserStats){
            // There is no default case. The arrow handler keeps the option within 0 to 2, so one
            // of these three cases always applies.
            case 0: //Last 7 days
                titleUserStats.setText("Last 7 days");
                break;
            case 1: //Current month date
                titleUserStats.setText("This Month");
                break;
            case 2: //Last month date
                titleUserStats.setText("Last Month");
                break;
        }
    }

    /**
     * This function manages when the user touch one of the arrows which changed the stats displayed in the list.<br>
     * In this function, the option is decremented or increased, based on the selected one. Also, the text, date span, provided for
     * the option selected, will be displayed. After that, a refresh the stats are loaded with the option selected.
     * @param event When the mouse clicks the arrow.
     */
    @FXML
    public void onClickArrowGroupStats(MouseEvent event) {
        //Get the clicked label (by the id);
        String evtId = ((Control)event.getSource()).getId();

        //If the user click left, move the stats to the previous option, else, to the next
        if(evtId.equals("leftArrowGroup")){
            // With five titles, left from 0 gives 4, and right from 4 wraps to 0.
            optionGroupStats--;
            //If the option is below 0, the option should be the last one, its limit.
            if(optionGroupStats < 0)
                optionGroupStats = this.statusGroupStats.size()-1;
        }
        else{
            optionGroupStats++;
            //If the option is increment more than the maximum, it should be returned to zero
            if(optionGroupStats >= statusGroupStats.size())
                optionGroupStats = 0;
        }

        //Change the title options if it needs it
        titleGroupStats.setText(this.statusGroupStats.get(optionGroupStats));

        //Refresh the stats
        cleanTimers();
        // This is cleared before fetching because buildGroupStats only appends. Without it, rows
        // would repeat after every change of period.
        data.clear();
        getStatsServer(optionGroupStats);
    }


    /**
     * This controller does nothing with USB state.
     */
    @Override
    public void callbackUSB(boolean success) {

    }


    /**
     * Timer, every 5s, is used to update the stats.<br>
     * With the new stats, is also refreshed the timer and the number of points for every user.
     */
    TimerTask refreshTimer = new TimerTask() {
        // This runs on the Timer's own background thread every 5 seconds.
        @Override
        public void run() {
            // runLater moves the refresh onto the JavaFX thread, because data is bound to the
            // TableView and is changed only there.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    //Refresh the data
                    data.clear();
                    // The current optionGroupStats is read on each tick, so after an arrow click
                    // the next refresh fetches the newly chosen period.
                    getStatsServer(optionGroupStats);
                }
            });
        }
    };



}
