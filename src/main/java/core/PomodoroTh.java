/*
 * Runs the pomodoro countdown with java.util.Timer tasks and calls back into the CorePomodoro it
 * was built with. configTimeRemaining stores time and status, then reset cancels the timers and
 * run schedules FrameRateTask every second, or every 150 ms in confirmation status so the button
 * can blink. The tick task counts down, forwards the time to the main controller, starts short
 * blink tasks at marked points of a focus run, starts the inactivity warning and reports end,
 * confirmation and cancellation to the core. Most fields are static and shared by every instance.
 */
package core;

import java.util.Timer;
import java.util.TimerTask;

/***
* This class controls the available thread object in core
***/
public class PomodoroTh extends Thread{



    /**
     * Core that receives status and colour changes; static, so the most recently constructed
     * controller's core serves all instances.
     */
    private static CorePomodoro object;

    private static Timer timer;
    private static Timer timerWarning;
    private static int hour;
    private static int min;
    private static int seg;
    /**
     * Status the tick task acts on: 1 to 3 count down, 4 is confirmation, others only watch for a
     * push; -1 until configured.
     */
    private static int status;
    private static TimeRemaining timeRemaining = null;
    private static TimeRemaining warningTime = null;
    /**
     * Countdown of the current blink; countSec counts its 500 ms ticks and is also the 150 ms tick
     * counter of the confirmation stage.
     */
    private TimeRemaining timeParpadeo = null;
    private int countSec;
    /**
     * Toggled on each blink tick to alternate the Focus colour with the status colour.
     */
    private static boolean firstColor = true;

    //Object Constructor
    //Pre: The setStatusPomodoro has been called
    //Post: Keep the core object and reset the timer configuration
    public PomodoroTh(CorePomodoro obj){
        timer = null;
        object = obj;
        this.hour = -1;
        this.min = -1;
        this.seg = -1;
        this.status = -1;
        countSec=0;
    }


    @Override
    public void run() {
        int msIteration=1000;
        timer = new Timer();

        // run is called by start on this thread and synchronously by reset; either way it only
        // creates a Timer and schedules the tick task, which then runs on the Timer's thread.
        if (isPomodoroTime()){
            timeRemaining = new TimeRemaining(hour,min,seg);
            // Shows the full time at once, before the first tick.
            CorePomodoro.oMainController.callbackTimer(timeRemaining.timeToString());
        }

        else if (isConfirmTime()){
            timeRemaining = new TimeRemaining(hour,min,seg);
            //refresh every 150ms for task Blink
            msIteration=150;
        }
        timer.scheduleAtFixedRate(new FrameRateTask(),0,msIteration);
    }


    //This function defines if Pomodoro Time
    //Pre: Pomodoro exists
    //Post: If pomodoro in time, return true
    private boolean isPomodoroTime(){
        if (getStatus() == 2 || getStatus() == 1 || getStatus() == 3) return true;
        return false;
    }


    //This function defines if Confirmation Time
    //Pre: Cpnfirmation timer has started
    //Post: If confirmTime is on then return true
    private boolean isConfirmTime(){
        if (getStatus() == 4) return true;
        return false;
    }

    //This function returns status
    //Pre: True
    //Post: Return status
    public int getStatus(){
        return status;
    }

    //This function returns TimeRemaining
    //Pre: True
    //Post: Return timeRemaining object
    public TimeRemaining getTimeRemaining(){
        return timeRemaining;
    }

    //This function resets the controller
    //Pre: True
    //Post: Clean, and init the controller
    public void reset(){
        // clean cancels the old timers before run schedules new ones, so only one tick task stays
        // active.
        clean();
        run();
    }


    //This function clean the controller
    //Pre: Timer has started
    //Post: Cancel properly the thread task
    public void clean(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (timerWarning != null){
            timerWarning.cancel();
            timerWarning = null;
        }
    }

    //config Time Remaining event by each thread
    //Pre: objects interfaces has been assigned
    //Post: adjust the object TimeRemaining
    public void configTimeRemaining(int hour, int min, int seg, int status){
        this.hour = hour;
        this.min = min;
        this.seg = seg;
        this.status = status;

    }

    //Warning function
    //Pre: The timeRemaining is greater than WarningTime and pushUserUSB == false
    //Post: Push warning to user that will be change pomodoro controller status automatically
    public void startWarning(){
        // Switches to Warning in both this controller and the core and counts 20 seconds with 500
        // ms ticks, two oneSecondCompleted calls per wall-clock second.
        timerWarning = new Timer();
        this.warningTime = new TimeRemaining(0,0,20);
        status = 3;     
        object.setStatus(3);
        object.refreshFront();

        timerWarning.scheduleAtFixedRate(new FrameRateTaskWarning() ,500,500);
        
    }

    public void endWarning(){
        // Returns to Focus; the main timer kept ticking during the warning, so the focus countdown
        // continues where it is.
        timerWarning.cancel();
        timerWarning = null;
        status = 1;     
        object.setColorUSBButton(true);
        object.setStatus(1);
        object.refreshFront();
        
    }


    class FrameRateTask extends TimerTask{
        @Override
        public void run(){

            if (isPomodoroTime()){
                //POMODORO IN PROGRESS
                CorePomodoro.oMainController.callbackTimer(timeRemaining.oneSecondCompleted());
                // During focus, the TimeRemaining markers start a separate 500 ms blink task
                // lasting 1, 2 or 3 counted seconds at the first part, half time and final part.
                if (getStatus() == 1 && timeRemaining.isFirstPart()){
                    countSec = 0;
                    timeParpadeo = new TimeRemaining(0,0,1);
                    Timer parp = new Timer();
                    parp.scheduleAtFixedRate(new Aviso(),0,500);
                }

                if (getStatus() == 1 && timeRemaining.isFinalPart()){
                    countSec = 0;
                    timeParpadeo = new TimeRemaining(0,0,3);
                    Timer parp = new Timer();
                    parp.scheduleAtFixedRate(new Aviso(),0,500);
                }

                if (getStatus() == 1 && timeRemaining.isHalfTime()){
                    countSec = 0;
                    timeParpadeo = new TimeRemaining(0,0,2);
                    Timer parp = new Timer();
                    parp.scheduleAtFixedRate(new Aviso(),0,500);
                }

                // At zero the core moves on: after focus to confirmation, after relax to Ready or
                // End Day.
                if (timeRemaining.isFinished()){
                    countSec = 0;
                    object.confirmPomodoro();
                }

                // Pushes made while counting are discarded.
                if (object.isPushUserUSB()){//this way because if the user resets, the variable is restarted
                    object.pushUserUSB = false;
                }

                // isUserInactive is true for one second only, so the warning starts once; relax
                // periods never warn.
                if (object.isUserInactive() && getStatus() != 2){//this way because if the user resets, the variable is restarted
                    startWarning();
                }


            } //TIME APPROVE THAT PUSH BUTTON WILL BE CONFIRMED
            else if (isConfirmTime()){//CONFIRM STAGE

                // Ticks every 150 ms: the colour flips each tick and a second passes every 8
                // ticks, 8 × 150 = 1200 ms, so the 30 seconds set by confirmPomodoro last 36 s of
                // wall time.
                countSec += 1;
                if (firstColor) firstColor = false;
                else firstColor = true;

                //Refresh a second
                if (countSec == 8){//IT IS CALLED (150 * 8)=1200ms
                    countSec = 0;
                    CorePomodoro.oMainController.callbackTimer(timeRemaining.oneSecondCompleted());
                }

                object.setColorUSBButton(firstColor);

                // A push confirms the pomodoro and starts relax; without one, the end of the
                // window cancels it.
                if (object.isPushUserUSB()){//this way because if the user resets, the variable is restarted
                    object.pushUserUSB = false;
                    object.finishPomodoro(); //THE POMODORO FINISHED PROPERLY
                }

                //TIME COMPLETED ENOUGH
                if (timeRemaining.isFinished()){
                    object.cancelPomodoro(); //THE POMODORO CANCELED
                }
            }
            else{
                //RUNNING TIMER
                if (object.isPushUserUSB()){//this way because if the user resets, the variable is restarted
                    // In other statuses a pending push starts a new pomodoro through the core.
                    object.pushUserUSB = false;
                    object.pushUSBPomodoro();
                }
            }
        }
    }

    class FrameRateTaskWarning extends TimerTask{
        @Override
        public void run(){
            // Ends the warning on a push or once the user was active again; otherwise cancels the
            // pomodoro when the 20 counted seconds run out.
            if (firstColor) firstColor = false;
            else firstColor = true;

            //Refresh a second
            warningTime.oneSecondCompleted();

            object.setColorUSBButton(firstColor);

            if (object.isPushUserUSB() || (!object.isUserWarningInactive())){//this way because if the user resets, the variable is restarted
                object.pushUserUSB = false;
                endWarning();
            }

            //TIME COMPLETED ENOUGH
            if (warningTime.isFinished()){
                object.cancelPomodoro(); //THE POMODORO CANCELED
            }
        }
    }

  


    class Aviso extends TimerTask{
        @Override
        public void run(){
            // countSec is reset to 0 when a blink starts, so odd ticks set the device black and
            // even ticks show the Focus colour and count one second of timeParpadeo; a 3-second
            // blink takes 6 ticks, about 3 s.
            countSec += 1;
            if (countSec % 2 == 0){
                timeParpadeo.oneSecondCompleted();
                object.setColorUSBButton(true);
            }
            else object.setUSBConfigPermanent("BLACK");          
            // Cancels only this task.
            if (timeParpadeo.isFinished())  cancel();
        }   
    }

}
