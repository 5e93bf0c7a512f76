/*
 * Keeps one month's point totals per name and group pair, along with the month and year they
 * belong to. addPointUser merges a score into the matching entry or appends a new one, then
 * re-sorts the list by descending points. buildJSON builds a single group's view and adds status
 * and finish time from a User list matched by name. buildJSONAllMembers feeds saveJSONFile.
 * setStats copies another instance's month, year and entry list into this one.
 */
package structs;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MonthPoints {
	/**
	 * Month number from 1 to 12, as Joda's getMonthOfYear returns it.
	 */
	private int fMonth;
	private int fYear;
	/**
	 * Entries keyed by name and group together; the list handed to the second constructor is
	 * stored by reference.
	 */
	private ArrayList<UserPoints> points;
	
	public MonthPoints(){
		LocalDate now = new LocalDate();
		// The default constructor stamps the current month and year.
		fMonth = now.getMonthOfYear();
		fYear = now.getYear();
		points = new ArrayList<UserPoints>();
	}
	
	public MonthPoints(int fMonth, int fYear, ArrayList<UserPoints> points){
		this.fMonth = fMonth;
		this.fYear = fYear;
		this.points = points;
	}
	
	public void resetPoints(){
		points.clear();
	}
	
	public int getNumUsers(){
		return points.size();
	}
	
	public void print(){
		System.out.println();
		System.out.println("------ Print MonthPoints ------");
		System.out.println(fMonth + "/" + fYear);
		for(int i=0; i<points.size(); i++){
			UserPoints user = points.get(i);
			System.out.println(user.getName() + ": " + user.getPoints() + " points in " + user.getGroup());
		}
		System.out.println("---------- END ----------");
		System.out.println();
	}
	
	/**
	 * Returns {"stats": [...]} for entries whose group matches, with points as strings; any entry
	 * with no User of the same name gets status "Undefined" and an empty timeRemaining.
	 */
	public JSONObject buildJSON(String group, ArrayList<User> usersBD){
		JSONObject obj = new JSONObject();
		
		JSONArray users = new JSONArray();
		for(int i=0; i<points.size(); i++){
			if(points.get(i).getGroup().equals(group)){
				int pos = searchUser(points.get(i).getName(), usersBD);
				JSONObject userObj = new JSONObject();
				userObj.put("name", points.get(i).getName());
				userObj.put("points", String.valueOf(points.get(i).getPoints()));
				if(pos>=0){
					userObj.put("status", usersBD.get(pos).getStatus());
					String time = usersBD.get(pos).getFinishTime();
					userObj.put("timeRemaining", time);
				}
				else{
					userObj.put("status", "Undefined");
					userObj.put("timeRemaining", "");
				}
				users.add(userObj);
			}
		}
		obj.put("stats", users);
		return obj;
	}
	

	/**
	 * Returns the index of the first User with an equal name, or -1.
	 */
	private int searchUser(String name, ArrayList<User> usersBD){
		for(int i=0; i<usersBD.size(); i++){
			if(usersBD.get(i).getName().equals(name))
				return i;
		}
		return -1;
	}
	
	/**
	 * Only an entry whose name and group both match is updated; otherwise a new entry is appended
	 * with the unrounded value, and the list is re-sorted either way.
	 */
	public void addPointUser(String name, String group, double points){
		boolean encontrado = false;
		for(int i=0; i<this.points.size(); i++){
			if(this.points.get(i).getName().equals(name) && this.points.get(i).getGroup().equals(group)){
				double auxValue = this.points.get(i).getPoints() + points;
				// Round the sum to one decimal place
				DecimalFormat oneDigit = new DecimalFormat("0.0");
			    // For example, 4.5 plus 0.25 gives 4.75, which is formatted to one decimal place
			    // here before being parsed back.
			    String str = oneDigit.format(auxValue);
			    // Turns a locale's decimal comma into a dot so that parseDouble accepts the text.
			    str = str.replace(',', '.');
			    double newValue = Double.parseDouble(str);
			    this.points.get(i).setPoints(newValue);
				encontrado = true;
				break;
			}
		}
		
		if(!encontrado){
			UserPoints user = new UserPoints(name, points, group);				
			this.points.add(user);
		}
		sortPointsUser();
	}
	
	public JSONObject buildJSONAllMembers(){
		JSONObject obj = new JSONObject();
		
		JSONObject dataFile = new JSONObject();
		// Month and year are written as strings, while each entry's points stay numeric.
		dataFile.put("Month", Integer.toString(fMonth));
		dataFile.put("Year", Integer.toString(fYear));
		
		JSONArray users = new JSONArray();
		for(int i=0; i<points.size(); i++){
			JSONObject userObj = new JSONObject();
			userObj.put("name", points.get(i).getName());
			userObj.put("points", points.get(i).getPoints());
			userObj.put("group", points.get(i).getGroup());
			users.add(userObj);
		}
		obj.put("dataFile", dataFile);
		obj.put("points", users);
		return obj;
	}
	
	public void saveJSONFile(){
		JSONObject obj = buildJSONAllMembers();
		
		LocalDate now = new LocalDate();
		// The name uses the current date rather than fMonth and fYear, and the month is not
		// zero-padded, so month 3 gives a name that starts with "3-".
		String filename = "files/month/" + now.getMonthOfYear() + "-" + now.getYear() + ".json";
		FileWriter file = null;
		try {
			file = new FileWriter(filename);
			file.write(obj.toJSONString());
		} catch (IOException e) {
			// The exception is printed and swallowed; the finally block still flushes and closes
			// the writer if it was opened.
			e.printStackTrace();
		}
		finally{
			if (file != null) {
				try {
					file.flush();
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sorts in place into descending order by swapping whenever a later entry has more points than
	 * the one in slot i.
	 */
	public void sortPointsUser(){
		for(int i=0; i<points.size()-1; i++){
			for(int j=i+1; j<points.size(); j++){
				if(points.get(i).getPoints() < points.get(j).getPoints()){
					UserPoints aux = points.get(i);
					points.set(i, points.get(j));
					points.set(j, aux);
				}
			}
		}
	}
	
	public void setStats(MonthPoints obj){
		fMonth = obj.getMonth();
		fYear = obj.getYear();
		// ArrayList.clone is shallow: the list is new, but its UserPoints objects are shared with
		// the source, so setPoints on one changes both.
		points = (ArrayList<UserPoints>) obj.getUsersPointsArray().clone();
	}
	
	/**
	 * Returns the live list, so changes made by callers alter this object's entries.
	 */
	public ArrayList<UserPoints> getUsersPointsArray(){
		return points;
	}
	
	public int getMonth(){
		return fMonth;
	}
	
	public int getYear(){
		return fYear;
	}
}
