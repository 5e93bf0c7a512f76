/*
 * Keeps one day's point totals as a list of name, group and points entries and turns them into
 * JSON. addPointUser adds to an entry with the same name and group, or appends a new one, then
 * reorders the whole list by descending points. buildJSON keeps only one group's entries and
 * matches each one by name against a separate User list to add status and finish time.
 * buildJSONAllMembers produces the full dump that saveJSONFile writes under files/day/.
 */
package structs;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DayPoints {
	/**
	 * The day these points belong to; it is printed and written as FDay, but the saved file name
	 * comes from the current date instead.
	 */
	private LocalDate fDate;
	/**
	 * Holds one entry per name and group pair; the second constructor stores the caller's list
	 * reference as it is, so changes made here show up in the caller's list.
	 */
	private ArrayList<UserPoints> points;

	public DayPoints() {
		// Joda's no-argument LocalDate is today's date in the default time zone.
		fDate = new LocalDate();
		points = new ArrayList<UserPoints>();
	}
	
	public DayPoints(LocalDate fDate, ArrayList<UserPoints> points) {
		this.fDate = fDate;
		this.points = points;
	}
	
	public int getNumUsers() {
		return points.size();
	}
	
	public void resetPoints() {
		points.clear();
	}
	
	/**
	 * Returns {"stats": [...]} with one object per entry whose group equals the argument, in list
	 * order, so an unknown group gives an empty array.
	 */
	public JSONObject buildJSON(String group, ArrayList<User> usersBD){
		JSONObject obj = new JSONObject();
		
		JSONArray users = new JSONArray();
		for(int i=0; i<points.size(); i++){
			if(points.get(i).getGroup().equals(group)){
				int pos = searchUser(points.get(i).getName(), usersBD);
				JSONObject userObj = new JSONObject();
				userObj.put("name", points.get(i).getName());
				// Points go out as a string here, while buildJSONAllMembers writes them as a
				// number.
				userObj.put("points", String.valueOf(points.get(i).getPoints()));
				if(pos>=0){
					userObj.put("status", usersBD.get(pos).getStatus());
					String time = usersBD.get(pos).getFinishTime();
					userObj.put("timeRemaining", time);
				}
				else{
					// No User with that name: placeholder status and an empty time keep every
					// object's keys the same.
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
	 * Linear scan that returns the index of the first User whose name equals the argument, or -1
	 * if none does.
	 */
	private int searchUser(String name, ArrayList<User> usersBD){
		for(int i=0; i<usersBD.size(); i++){
			if(usersBD.get(i).getName().equals(name))
				return i;
		}
		return -1;
	}
	
	public void print(){
		System.out.println();
		System.out.println("------ Print DayPoints ------");
		System.out.println(fDate);
		for(int i=0; i<points.size(); i++){
			UserPoints user = points.get(i);
			System.out.println(user.getName() + ": " + user.getPoints() + " points in " + user.getGroup());
		}
		System.out.println("---------- END ----------");
		System.out.println();
	}
	
	/**
	 * Name and group together identify an entry, so the same name in two groups gives two separate
	 * entries.
	 */
	public void addPointUser(String name, String group, double points) {
		boolean encontrado = false;
		for(int i=0; i<this.points.size(); i++) {
			if(this.points.get(i).getName().equals(name) && this.points.get(i).getGroup().equals(group)) {
				double auxValue = this.points.get(i).getPoints() + points;
				// Round the sum to one decimal place
				DecimalFormat oneDigit = new DecimalFormat("0.0");
			    // Example: a stored 2.0 plus 1.26 gives 3.26, which is formatted as "3.3" and
			    // stored as 3.3.
			    String str = oneDigit.format(auxValue);
			    // Locales that print a decimal comma would give "3,3", and Double.parseDouble only
			    // reads a dot.
			    str = str.replace(',', '.');
			    double newValue = Double.parseDouble(str);
			    this.points.get(i).setPoints(newValue);
			    encontrado = true;
			    break;
			}
		}
		
		if(!encontrado) {
			// A first score is stored as given, without the one-decimal rounding.
			UserPoints user = new UserPoints(name, points, group);
			this.points.add(user);
		}
		// Re-sorts the list on every call, including when the new entry was only appended.
		sortPointsUser();
	}
	
	public JSONObject buildJSONAllMembers(){
		JSONObject obj = new JSONObject();
		JSONObject dataFile = new JSONObject();
		// Writes the date as zero-padded year-month-day.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		dataFile.put("FDay", formatter.print(fDate));
		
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
		// LocalDate.toString gives yyyy-MM-dd, so a second save on the same day overwrites that
		// day's file.
		String filename = "files/day/" + now + ".json";
		FileWriter file = null;
		try {
			file = new FileWriter(filename);
			file.write(obj.toJSONString());
		} catch (IOException e) {
			// Write failures are only printed, so the caller is never told that the save failed.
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
	 * Exchange sort into descending order: each pass i swaps any larger later value into slot i.
	 * Example: [1,3,2] becomes [3,1,2] in the first pass, then [3,2,1].
	 */
	public void sortPointsUser() {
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
	
	/**
	 * Adds up the name's points across all groups and returns 0 when the name has no entries.
	 */
	public double getPointsToday(String name) {
		double res = 0;
		for(int i=0; i<points.size(); i++) {
			if(points.get(i).getName().equals(name)) {
				res += points.get(i).getPoints();
			}
		}
		return res;
	}
	
}
