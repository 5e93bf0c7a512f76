/*
 * Drives the pomodoro state machine shared by the desktop front end, the tray icon and the USB
 * button device, using status codes 0 Ready, 1 Focus, 2 Relax, 3 Warning, 4 confirmation (push)
 * and 5 End Day. Each transition sets the status, takes colorUSBActual from colorStatus, calls
 * refreshFront to repaint the JavaFX controls, device and tray, and restarts the shared PomodoroTh
 * timer through restartTimeRemaining, which reads the status already set. The timer's tick task
 * calls back into confirmPomodoro, finishPomodoro and cancelPomodoro, so these run on timer
 * threads and reach JavaFX through Platform.runLater. All fields declared here are static, so
 * every instance shares one controller, one set of controls and one day's state.
 */
package core;

import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

/***
 * This class is used to implement relative pomodoros functions
 * It is necessary to expect connection with the Pomodoro-600 USB device
***/
public abstract class CorePomodoro extends Core{
    
    /** Variables to control pomodoro info **/
    private static PomodoroTh pomodoroController = null;
    /**
     * Raised when a push is registered and cleared by the controller's tick task once it has acted
     * on it; PomodoroTh reads and writes it directly.
     */
    protected static boolean pushUserUSB = false;
    /**
     * Time of the last user activity; isUserInactive and isUserWarningInactive measure whole
     * seconds elapsed since it.
     */
    protected static Date userInactive = new Date();
    /**
     * Inactivity threshold in seconds: the warning starts when exactly 120 s have passed since
     * userInactive.
     */
    private static final int segEventUserInactive = 120;
    
    /**
     * Front-end controls stay null until setUSBElements and setPomodoroElements are called;
     * refreshFront skips the JavaFX update while the USB ones are null.
     */
    private static ImageView usbButtonElement = null;
    private static Label usbButtonStatus = null;
    private static Label usbButtonTimer = null;
    private static Label pomodoroFocus = null;
    private static Label pomodoroWait = null;
    private static Label pomodoroTotal = null;
    private static Label pomodoroPoints = null;
    private static Slider pomodoroSlider = null;
    /**
     * Settings of the current pomodoro; they only change through setPomodoroOptions while the
     * status is 0.
     */
    private static Pomodoro pomodoroActual = new Pomodoro();
    /**
     * Daily cap on points: a pomodoro starts only while pointsToday is below it, and reaching it
     * exactly moves the status to 5.
     */
    private static final int pointsTotal = 16;
    /**
     * Image path prefixes; the colour name and ".png" are appended, e.g.
     * "data/imagePomodoroRED.png".
     */
    private static final String prefix = "data/imagePomodoro";
    private static final String prefixTray = "data/logoPomodoroTray";
    /**
     * Tray icon given through initTray; the tray methods leave it alone while it is null.
     */
    private static TrayIcon icon;

    private static final String confirmPomodoroBody = "Pomodoro finished. Click to confirm!";
    private static final String confirmPomodoroTitle = "Confirm Pomodoro";
    private static final String readyPomodoroBody = "Ready for new Pomodoro";
    private static final String readyPomodoroTitle = "Ready Pomodoro";
    private static final String endDayBody = "Congratulations. You have completed all Pomodoros";
    private static final String endDayTitle = "Completed Pomodoros";  
    private static final String warningTimeTitle = "User Inactivity";
    private static final String warningTimeBody = "WARNING. Click here to continue pomodoro";
    private static final String cancelTimeTitle = "Pomodoro Canceled";
    private static final String cancelTimeBody = "Pomodoro has been canceled by user inactivity";



    //create pomodoro object and init arrays status for Pomodoro
    //Pre: DeviceInterface has been called
    public CorePomodoro(){
        //init config pomodoros
        initConfigPomodoro();
    }

    //init config pomodoro function
    //Pre: pomodoroController be Null
    //Post: init pomodoro elements
    public void initConfigPomodoro(){
        // Map keys are the status codes: colorStatus gives the colour shown on device, button
        // image and tray, and idStatus the label text, so both maps must cover 0 to 5 before any
        // refreshFront.
        colorStatus.put(0,"GREEN");
        colorStatus.put(1,"BLUE");
        colorStatus.put(2,"RED");  
        colorStatus.put(3,"YELLOW");  
        colorStatus.put(4,"YELLOW"); 
        colorStatus.put(5,"RED"); 

        idStatus.put(0,"Ready");
        idStatus.put(1,"Focus");
        idStatus.put(2,"Relax Time");
        idStatus.put(3,"Warning");
        idStatus.put(4,"Push Pomdoro");
        idStatus.put(5,"End Day");

        // Only the first instance starts the timer thread; later instances reuse the static
        // controller until resetTimeRemaining clears it.
        if (pomodoroController == null){
            pomodoroController = new PomodoroTh(this);
            pomodoroController.start();
        }

        Calendar cal; //init Calendar with finish status time
        int min=0,seg=0,hour=0;

        // Restores the saved status: only a relax period still running, or End Day with the full
        // 16 points, survives; every other status restarts as Ready.
        switch (getStatusPomodoro()){            
            case 2: cal = Calendar.getInstance();    
                    try{
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The saved finish time is parsed in the same "yyyy-MM-dd HH:mm:ss" form
                        // that initPomodoro and finishPomodoro build; if parsing fails cal keeps
                        // the time it was created, which is not later than now, so the else branch
                        // resets the status to 0.
                        cal.setTime(df.parse(getFinishStatusTime()));
                    }
                    catch(ParseException e){
                            e.printStackTrace();
                    }
                        
                    Calendar now = Calendar.getInstance();
                    long timeTotal = cal.getTimeInMillis() - now.getTimeInMillis();
                    
                    if(timeTotal > 0){
                        // Remaining whole seconds, clamped to the int range. Example: 3725 s gives
                        // hour 1, min (3725 % 3600) / 60 = 2 and seg 5; values up to 59 stay in
                        // seg with hour and min at 0.
                        seg = (int)Math.max(Math.min(Integer.MAX_VALUE, timeTotal / 1000), Integer.MIN_VALUE); //seconds
                        if (seg > 59){
                            min = (seg%3600)/60; //min
                            hour = seg/3600; //hour
                            seg = seg%60; //sec
                        }
                    }
                    else{
                        // The relax period ended while the program was closed, so the timer below
                        // restarts at zero in Ready status.
                        setStatusPomodoro(0);
                    }
                    // Called after the status is settled because restartTimeRemaining passes the
                    // current status to the controller.
                    restartTimeRemaining(hour,min,seg);
                    colorUSBActual = colorStatus.get(getStatusPomodoro());
                    refreshFront();
                    break;

            // End Day is kept only when the day's points equal the cap of 16.
            case 5: if (pointsToday != pointsTotal)
                        setStatusPomodoro(0);
                    colorUSBActual = colorStatus.get(getStatusPomodoro());
                    refreshFront();
                    break;

            // Other statuses are reset without a refresh, so colorUSBActual is not updated here.
            default: setStatusPomodoro(0);
                     break;
        }
    }

    //init Tray function
    //Pre: TrayIcon be not null
    //Post: define properly TrayIcon
    public void initTray(TrayIcon tray){
        // Stored statically so every instance shows messages and colours on the same icon;
        // setStatusTray then paints the current status at once.
        icon = tray;
        setStatusTray();
    }

    //push pomodoro
    //Pre: pomodoroController has been initialized
    //Post: change status pomodoro and refresh the front end
    public void pushUSBPomodoro(){
        //create pomodoro configuration
        if (getStatusPomodoro() == 0 && pointsToday < pointsTotal){
           // A push in Ready starts a pomodoro only while points remain under the cap; a push
           // while awaiting confirmation (status 4) only raises pushUserUSB, which the
           // controller's confirmation tick turns into finishPomodoro.
           initPomodoro();
        }
        else if (getStatusPomodoro() == 4){//second push, activation pomodoro completed
            //start pomodoro
            pushUserUSB = true;
        }
    }

    //the function is called when you push the start button from your computer
    //Post: start pomodoro event
    public void initPomodoro(){
        // Reads the front-end labels as numbers, so they must hold integer text for focus, wait
        // and total and decimal text for points; setPomodoroOptions ignores them unless the status
        // is 0.
        setPomodoroOptions(Integer.parseInt(pomodoroFocus.getText()),
                           Integer.parseInt(pomodoroWait.getText()),
                           Integer.parseInt(pomodoroTotal.getText()),
                           Double.parseDouble(pomodoroPoints.getText()));

        Date date;
        String dateFinal;

        //VALIDATE POINTS
        if (pointsToday + pomodoroActual.getPoints() <= pointsTotal && getStatusPomodoro() == 0){ //the pomodoro can be executed
            // The status must be 1 before restartTimeRemaining, which hands it to the controller
            // and takes the focus hours and minutes from pomodoroActual.
            setStatusPomodoro(1);
            restartTimeRemaining(pomodoroActual.getHours(getStatusPomodoro()),
                                 pomodoroActual.getMins(getStatusPomodoro()),
                                 0);

            // The slider stays disabled until the pomodoro ends or is cancelled.
            Platform.runLater(() -> pomodoroSlider.setDisable(true));
            colorUSBActual = colorStatus.get(getStatusPomodoro());
            refreshFront();

            // restartTimeRemaining above rebuilt the controller's TimeRemaining synchronously, so
            // adding it to now gives the focus end time sent to the server.
            Calendar now = Calendar.getInstance();
            now.add(Calendar.MINUTE, pomodoroController.getTimeRemaining().getMins());
            now.add(Calendar.SECOND, pomodoroController.getTimeRemaining().getSec());
            now.add(Calendar.HOUR, pomodoroController.getTimeRemaining().getHours());

            date = now.getTime();
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFinal = format1.format(date);

            // The configuration is saved before the server is told the pomodoro started.
            writeConfigJSON();
            startPomodoroServer(dateFinal);

        }else if (pointsToday + pomodoroActual.getPoints() > pointsTotal){

            //TIME CONFIG: minutes left for the remaining points (25 min per point)
            double diff =  (pointsTotal - pointsToday) * 25.0;
            // When the chosen pomodoro would overshoot the cap, it is shortened to the points left
            // at 25 minutes per point; for example pointsToday 14.5 leaves 1.5 points and diff
            // 37.5 minutes.
            DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
            String str = oneDigit.format(diff);

            // The formatted text is split at its decimal separator, a comma or a dot by locale: the
            // part before it is taken as whole minutes and the single digit after it as tenths of
            // a minute times 6 seconds, so text "37,5" or "37.5" gives min 37 and sec 30.
            int separator =  str.replace('.', ',').indexOf(',');

            int min = Integer.valueOf(str.substring(0,separator));
            int sec = Integer.valueOf(str.substring(separator+1,str.length())) * 6 ;

            //POINTS CONFIG
            double p = pointsTotal - pointsToday;
            String points = oneDigit.format(p);

            // Commas become dots so Double.parseDouble accepts the text, e.g. "1,5" becomes "1.5".
            points = points.replace(',','.');

            // Relax time keeps 5 minutes per 25 of focus with integer division: min 37 gives 185 /
            // 25 = 7.
            int wait = (min*5) / 25; //5 min relax time for 25min pomodoro

            // Applied while the status is still 0; setting 1 right after locks these options for
            // the run.
            setPomodoroOptions(min,wait,Integer.parseInt(pomodoroTotal.getText()),Double.parseDouble(points));
            setStatusPomodoro(1);

            // Uses min and sec directly rather than pomodoroActual, so the seconds derived from
            // the tenths are kept.
            restartTimeRemaining(0,min,sec);
            
            colorUSBActual = colorStatus.get(getStatusPomodoro());
            Platform.runLater(() -> pomodoroSlider.setDisable(true));
            refreshFront();

            Calendar now = Calendar.getInstance();

            // No hours are added here; the end time is now plus min and sec.
            now.add(Calendar.MINUTE, min);
            now.add(Calendar.SECOND, sec);

            date = now.getTime();
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFinal = format1.format(date);

            writeConfigJSON();
            startPomodoroServer(dateFinal);

        }
    }


    //cancel pomodoroFunction
    //Pre: There is a pomodoro events
    //Post: Change to free status the pomodoro
    public void cancelPomodoro(){
        // Returns to Ready with the countdown stopped at zero; the timer display is blanked and
        // the slider re-enabled so new options can be chosen.
        setStatusPomodoro(0);
        colorUSBActual = colorStatus.get(getStatusPomodoro());
        refreshFront();

        oMainController.callbackTimer("--:--:--");
        restartTimeRemaining(0,0,0);
        Platform.runLater(() -> pomodoroSlider.setDisable(false));
        // The cancel message is shown for every cancellation, including the warning and
        // confirmation timeouts and the cap check.
        showMessageTray(cancelTimeTitle, cancelTimeBody);
        cancelPomodoroServer();
    }

    //finish pomodoro function
    //Pre: There is a pomodoro events
    //Post: it updates the points, status of device, informing the server of the events.
    public void finishPomodoro(){
        // Entered when the user confirms in status 4; relax status is set first so
        // restartTimeRemaining picks the relax hours and minutes.
        setStatusPomodoro(2);
        colorUSBActual = colorStatus.get(getStatusPomodoro());
        refreshFront();

        restartTimeRemaining(pomodoroActual.getHours(getStatusPomodoro()),
                             pomodoroActual.getMins(getStatusPomodoro()),
                             0);

        Platform.runLater(() -> pomodoroSlider.setDisable(false));

        //POINTS CONFIG
        double auxValue = pointsToday + pomodoroActual.getPoints();
        // The sum is rounded to one decimal through formatting, so later equality checks against
        // pointsTotal compare rounded values; text such as "15,5" becomes 15.5 once the comma is
        // replaced.
        DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
        String str = oneDigit.format(auxValue);

        str = str.replace(',','.');
        pointsToday = Double.parseDouble(str);

        // pointsToday changes on the timer thread; the label changes through Platform.runLater
        // because JavaFX controls may only be changed on the FX thread.
        Platform.runLater(new Runnable(){
            @Override
            public void run(){
                pomodoroTodayPoints.setText(String.valueOf(pointsToday));
            }
        });

        //get current date time with Calendar()
        Calendar now = Calendar.getInstance();
        // End of the relax period, computed from the TimeRemaining just rebuilt, is sent with the
        // points earned.
        now.add(Calendar.MINUTE, pomodoroController.getTimeRemaining().getMins());
        now.add(Calendar.SECOND, pomodoroController.getTimeRemaining().getSec());
        now.add(Calendar.HOUR, pomodoroController.getTimeRemaining().getHours());

        Date date = now.getTime();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String finishRelaxTime = format1.format(date);
     
        finishPomodoroServer(finishRelaxTime,pomodoroActual.getPoints());
    }



    //confirm pomodoro function
    //Pre: There is a pomodoro events
    //Post: Change to ready status the pomodoro
    public void confirmPomodoro(){

        // Called by the tick task when a countdown ends. After focus it opens a 30-second
        // confirmation window in status 4, during which the controller blinks the button; the
        // front is not refreshed here because that blinking sets the colours.
        if (getStatusPomodoro() == 1){ 
            showMessageTray(confirmPomodoroTitle,confirmPomodoroBody);
            setStatusPomodoro(4);

            restartTimeRemaining(0,0,30);
        }
        else{
            // After relax or any other status, reaching the cap exactly ends the day; otherwise
            // the device goes back to Ready.
            if (pointsToday == pointsTotal){
                setStatusPomodoro(5);
                showMessageTray(endDayTitle,endDayBody);
            }
            else{
                setStatusPomodoro(0);
                showMessageTray(readyPomodoroTitle,readyPomodoroBody);
            }
            colorUSBActual = colorStatus.get(getStatusPomodoro());
            refreshFront();
            
            // Stops the countdown at zero in the new status.
            restartTimeRemaining(0,0,0);
            
            readyToPomodoro();
        }

    }



    //FRONT END COMMANDS

    //refresh front end
    //Pre: there is at least a connection from device
    //Post: set pomodoro USB  and front-end with refreshing
    public void refreshFront(){
        // JavaFX controls are only touched once all three USB elements are set, and always through
        // Platform.runLater since callers include timer threads; device colour and tray are
        // updated in every case.
        if (usbButtonElement != null && usbButtonStatus != null && usbButtonTimer != null){
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Image name from the current colour, e.g. "data/imagePomodoroGREEN.png" in
                    // Ready.
                    Image image = new Image(prefix + colorUSBActual + ".png");
                    usbButtonElement.setImage(image);
                    usbButtonStatus.setText(idStatus.get(getStatusPomodoro()));
                }
            });
        }

        setUSBConfigPermanent(colorUSBActual);
        setStatusTray();
    }


    //set status tray
    //Pre: tray has been initialized
    //Post: change the tray icon
    public void setStatusTray(){
  		// Tooltip joins the status name and timer label text; the tray image is loaded from prefixTray
  		// plus colour as a relative file: URL, and on a bad URL or unreadable file only a message
  		// is printed and the old image stays.
  		if(icon != null){
        icon.setToolTip(idStatus.get(getStatusPomodoro()) + " - " + usbButtonTimer.getText());
        try{
            URL fileLoc = new URL(new URL("file:"),prefixTray + colorUSBActual  + ".png");
            java.awt.Image image = ImageIO.read(fileLoc);
            icon.setImage(image);
        } catch (MalformedURLException e) {
                System.out.println("Mierda");
            }catch(IOException e){
                System.out.println("Mierda 2");
                System.out.println(e);
            }
        }

    }

    //show message tray
    //Pre: tray has been initialized
    //Post: Show message in TRAY
    public void showMessageTray(String title, String msg) {
        // The balloon needs both a tray icon and the tray-message setting; the beep depends only
        // on the sound setting, so it sounds even without a tray.
        if (icon != null){
            if(isActiveMessagesTray()) icon.displayMessage(title, msg, TrayIcon.MessageType.INFO);
        }

        if(isActiveMessagesSound()) Toolkit.getDefaultToolkit().beep();
    }

    //Restart Pomodoro timer event
    //Pre: There is a pomodoroController object
    //Post: Update pomodoro timer
    public void restartTimeRemaining(int hora, int min, int seg){
        // Stops the controller's timers, stores the new time with the current status and
        // reschedules the tick task through reset, which runs synchronously, so callers must set
        // the status first and can read getTimeRemaining right after.
        pomodoroController.clean();
        pomodoroController.interrupt();
        pomodoroController.configTimeRemaining(hora,min,seg,getStatusPomodoro());
        pomodoroController.reset();
    }

    //Set color USB function
    //Pre: pomodoro USB has been called
    //Post: set the color to pomododoro USB and refresh the pomodoro USB
    public void setColorUSBButton(boolean firstColor){
        // true shows the Focus colour (status 1) and false the current status colour; the tick
        // tasks alternate the two to make the button blink.
        if (firstColor){
            colorUSBActual = colorStatus.get(1);
            refreshFront(); 
        }
        else{
            colorUSBActual = colorStatus.get(getStatusPomodoro());
            refreshFront();
        }
    }

    //Set USB Elements
    //Pre: interface pomodoro has been initialized
    //Post: set front-end elements
    public void setUSBElements(ImageView usbButtonInterface, Label usbButtonStatus, Label usbButtonTimer){
        // A null element is only reported; the fields are static, so assigning through this
        // affects every instance.
        if (usbButtonInterface == null) System.out.println("usbButtonInterface is NULL");
        this.usbButtonElement = usbButtonInterface;
        this.usbButtonStatus = usbButtonStatus;
        this.usbButtonTimer = usbButtonTimer;

    }

    //Set Pomodoro options given from front end
    //Pre: front-end elements has been called
    //Post: Define pomodoroElements to refresh
    public void setPomodoroElements(Slider slider, Label focus, Label score, Label wait, Label total, Label todayPoint){
        // pomodoroTodayPoints is inherited; these references are read by initPomodoro and the
        // points label is updated by finishPomodoro.
        pomodoroFocus = focus;
        pomodoroPoints = score;
        pomodoroWait = wait;
        pomodoroTotal = total;
        pomodoroTodayPoints = todayPoint;
        pomodoroSlider = slider;
    }

    //set pomodoro options
    //Pre: focus time > relax time, percentage = 100
    //Post: set Pomodoro criterias considering user requirements (focus Time, relax Time and points) given
    public void setPomodoroOptions(int focus, int relax, int total, double score){
        // Ignored outside Ready, so a running pomodoro keeps its settings.
        if (getStatusPomodoro() == 0){
            pomodoroActual.configPomodoro(focus,relax,total,score);
        }
    }
// =================================
// ========= TRACK EVENTS ==========
// =================================
    //Is user push USB button
    //Pre: pushUSBPomodoro has been called
    //Post: return true is the user click the pomodoro
    public boolean isPushUserUSB(){
        return pushUserUSB;
    }

    //Is user inactive function
    //Pre: the pomodoro has started
    //Post: return true exactly when the inactivity time is reached
    public boolean isUserInactive(){
        // Compares whole elapsed seconds for equality with 120, so it is true during one second
        // only and the one-second tick starts the warning once; the tray warning appears only in
        // Focus status.
        Date now = new Date();
        //diferencia en segundos
        long result = (now.getTime() - userInactive.getTime())/1000;
        if (result == segEventUserInactive){
            System.out.println(getStatusPomodoro());
            if (getStatusPomodoro() == 1){
                showMessageTray(warningTimeTitle,warningTimeBody);  
            }
            return true;
        }
        return false;

    }
    
    //check the user inactive time
    //Pre: there is a pomodoro
    //Post: return if warmingTime has expired
    public boolean isUserWarningInactive(){
        Date now = new Date();
        long result = (now.getTime() - userInactive.getTime())/1000;
        // Unlike isUserInactive this stays true for every second from 120 on; the warning ends as
        // soon as it turns false, which happens once userInactive is moved forward.
        if (result >= segEventUserInactive){
            return true;
        }
        return false;
    }

    //stop timer task function
    //Pre: finish the program
    //Post: stops timer task
    public static void resetTimeRemaining(){
        // Clearing the static controller lets the next initConfigPomodoro start a new timer
        // thread.
        if (pomodoroController != null){
            pomodoroController.clean();
            pomodoroController.interrupt();
            pomodoroController = null;
        }
    }

    //Set Status function
    //Pre: The id given is valid, otherwise parameter will be ignored
    //Post: set properly pomodoro status
    public void setStatus(int id){
        // Accepts 0 to 4 only, so End Day (5) cannot be set here; startWarning and endWarning use
        // it to switch between Warning and Focus.
        if (id >= 0 && id <= 4){
            setStatusPomodoro(id);
        }
    }

    @Override
    public void checkPointsToday(){
        // At the cap a running focus pomodoro is cancelled and the day ends; below the cap any
        // status other than focus or relax, including Warning and confirmation, drops to Ready.
        // Relax is never changed here.
        if (pointsToday == pointsTotal && getStatusPomodoro() != 2){
            if (getStatusPomodoro() == 1) cancelPomodoro();
            setStatusPomodoro(5);
        }
        else if (pointsToday < pointsTotal && getStatusPomodoro() != 2 && getStatusPomodoro() != 1){
            setStatusPomodoro(0);
        }
        // Colour and front end are refreshed after either branch, even when the status stayed the
        // same.
        colorUSBActual = colorStatus.get(getStatusPomodoro());
        refreshFront();
    }

}
