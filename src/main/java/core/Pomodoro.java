/*
 * Holds one pomodoro's settings (focus and relax lengths in minutes, a total and its points) and
 * splits the length for a status into hours and minutes for the timer.
 */
package core;

/***
 * This functions handle properly Pomodoros tasks excluding USB Device, Timer and front-end elements
***/
public class Pomodoro{
    
    /**
     * -1 marks settings not yet configured; configPomodoro stores new values without checks.
     */
    private int focusTime = -1;
    private int relaxTime = -1;
    private int totalTime = -1;
    private double points = -1;
    

    //config pomodoro attributes
    //Pre: the pomodoro values are correct
    //Post: the pomodoro will have the correct information
    public void configPomodoro(int focus, int relax, int total, double score){
        this.focusTime = focus;
        this.relaxTime = relax;
        this.points = score;
        this.totalTime = total;
    }

    //gets hours time function
    //Pre: focusTime != -1
    //Post: return the entire hours time to finish pomodoro
    public int getHours(int status){
        // Status 1 uses focus and 2 relax minutes; whole hours come from integer division, e.g. 90
        // minutes gives 1. Any other status gives 0.
        if (status == 1) return(this.focusTime/60);
        else if (status == 2) return(this.relaxTime/60);
        else
            return 0;
    }

    
    //gets mins time function
    //Pre: True
    //Post: return mins  of a pomodoro timer
    public int getMins(int status){
        // Minutes left after the whole hours: 90 focus minutes give 90 - 60 = 30.
        if (status == 1){
            int hours = getHours(1);
            return (this.focusTime - hours*60);
        }
        else if (status == 2){
            int hours = getHours(2);
            return (this.relaxTime - hours*60);
        }
        else
            return 0;
    }

    //Get focusTime
    //Pre: True
    //Post: return this.focusTime
    public int getFocusTime(){
        return this.focusTime;
    }

    //Get RelaxTime
    //Pre: True
    //Post: return this.relaxTime
    public int getRelaxTime(){
        return this.relaxTime;
    }


     //Get totalTime
    //Pre: True
    //Post: return this.totalTime
    public int getTotalTime(){
        return this.totalTime;
    }

    //Get points pomodoro function
    //Pre: True
    //Post: return points of a pomodoro object
    public double getPoints(){
        return this.points;
    }

}
