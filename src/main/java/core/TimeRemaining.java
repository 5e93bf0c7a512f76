/*
 * Counts down a time span kept as separate hours, minutes and seconds. Each call to
 * oneSecondCompleted steps it back one second and returns the new time as text, and the is* checks
 * compare the time left with the starting total kept in totalSec.
 */
package core;

public class TimeRemaining
{
	int hour;
	int min;
	int seg;
	int totalSec;
	
	public TimeRemaining(int hour, int min, int seg)
	{	
		// Accepts hours 0 to 24 and minutes and seconds 0 to 60; any other value sets every field
		// to -20.
		if(hour<25 && hour>=0 && min < 61 && min>=0 && seg < 61 && seg >=0)
		{
			this.hour = hour;
			this.min = min;
			this.seg = seg;
			this.totalSec = hour*3600 + min*60 + seg;
		}
		else
		{
			this.hour = -20;
			this.min = -20;
			this.seg = -20;	
			this.totalSec = -20;
		}
	}
	
	public String oneSecondCompleted()
	{
		this.seg--;
		// Seconds borrow from minutes, then hours: 01:00:00 becomes 00:59:59. At 00:00:00 seconds
		// are put back to 0, so the count stops at zero.
		if(seg == -1)
		{			
			if(this.min == 0)
				if(this.hour == 0)
					this.seg = 0;
				else
				{
					this.min = 59;
					this.seg = 59;
					this.hour--;
				}
			else
			{
				this.seg = 59;
				this.min--;
			}
		}
		
		return timeToString();
	}
	
	public String timeToString() 
	{
		String result = "";
		
		if(hour>=10) result += Integer.toString(hour) + " : ";
		else result += "0" + Integer.toString(hour) + " : ";
		
		if(min>=10) result += Integer.toString(min) + " : ";
		else result += "0" + Integer.toString(min) + " : ";
		
		if(seg>=10) result += Integer.toString(seg);
		else result += "0" + Integer.toString(seg);
		
		return result;
	}
	
	public boolean isFinished()
	{
		if(this.seg == 0 && this.min == 0 && this.hour == 0)
			return true;
		return false;
	}
	
	public boolean isHalfTime()
	{
		int total = this.hour*3600 + this.min*60 + this.seg;
		
		// This matches only when totalSec*0.5 is a whole number: a 1500-second start fires at
		// exactly 750 seconds left.
		if(total == (this.totalSec*0.5))
			return true;
		return false;
	}
	
	public boolean isFirstPart()
	{
		int total = this.hour*3600 + this.min*60 + this.seg;
		
		if(total == (this.totalSec*0.75))
			return true;
		return false;
	}
	
	public boolean isFinalPart()
	{
		int total = this.hour*3600 + this.min*60 + this.seg;
		
		if(total == (this.totalSec*0.25))
			return true;
		return false;
	}
	
	public int getHours()
	{
		return this.hour;
	}
	
	public int getMins()
	{
		return this.min;
	}
	
	public int getSec()
	{
		return this.seg;
	}
}
