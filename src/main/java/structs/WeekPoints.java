/*
 * Keeps one week's point totals per name and group pair, with the week's Monday and Sunday.
 * addPointUser either adds to a matching entry, rounding the sum to one decimal, or appends a new
 * entry, and then re-sorts the list by descending points. buildJSON returns one group's entries,
 * each with status and finish time looked up by name in a User list. buildJSONAllMembers adds the
 * week bounds and is what saveJSONFile writes to disk.
 */
package structs;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class WeekPoints {
	/**
	 * First day of the stored week; written as FStart.
	 */
	private LocalDate fStart;
	/**
	 * Last day of the stored week; written as FFinal.
	 */
	private LocalDate fEnd;
	/**
	 * One entry per name and group; the three-argument constructor keeps the caller's list
	 * reference rather than copying it.
	 */
	private ArrayList<UserPoints> points;
	
	public WeekPoints() {
		LocalDate now = new LocalDate();
		// Joda weeks start on Monday, so these two calls give the Monday and Sunday of the current
		// week, whatever day today is.
		fStart = now.withDayOfWeek(DateTimeConstants.MONDAY);
		fEnd = now.withDayOfWeek(DateTimeConstants.SUNDAY);
		points = new ArrayList<UserPoints>();
	}
	
	public WeekPoints(LocalDate fStart, LocalDate fEnd, ArrayList<UserPoints> points) {
		this.fStart = fStart;
		this.fEnd = fEnd;
		this.points = points;
	}
	
	/**
	 * Counts name and group entries, so a name that appears in two groups is counted twice.
	 */
	public int getNumUsers() {
		return points.size();
	}
	
	public void resetPoints() {
		points.clear();
	}
	
	public void print() {
		System.out.println();
		System.out.println("------ Print WeekPoints ------");
		System.out.println(fStart + " " + fEnd);
		for (int i = 0; i < points.size(); i++) {
			UserPoints user = points.get(i);
			System.out.println(user.getName() + ": " + user.getPoints() + " points in " + user.getGroup());
		}
		System.out.println("---------- END ----------");
		System.out.println();
	}

	/**
	 * Only entries in the given group are output, with points as strings; when no User has the
	 * entry's name, status is "Undefined" and timeRemaining is empty.
	 */
	public JSONObject buildJSON(String group, ArrayList<User> usersBD) {
		JSONObject obj = new JSONObject();
		
		JSONArray users = new JSONArray();
		for(int i=0; i < points.size(); i++){
			if(points.get(i).getGroup().equals(group)){
				// Lookup by name alone: if several Users share a name, the first one's status and
				// finish time are used.
				int pos = searchUser(points.get(i).getName(), usersBD);
				
				JSONObject userObj = new JSONObject();
				userObj.put("name", points.get(i).getName());
				userObj.put("points", String.valueOf(points.get(i).getPoints()));
				if(pos >= 0){
					userObj.put("status", usersBD.get(pos).getStatus());
					String time = usersBD.get(pos).getFinishTime();
					userObj.put("timeRemaining", time);
				} else {
					userObj.put("status", "Undefined");
					userObj.put("timeRemaining", "");
				}
				users.add(userObj);
			}
		}
		obj.put("stats", users);
		return obj;
	}
	
	public JSONObject buildJSONAllMembers() {
		JSONObject obj = new JSONObject();
		
		JSONObject dataFile = new JSONObject();
		// Both bounds are written as zero-padded year-month-day.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		dataFile.put("FStart", formatter.print(fStart));
		dataFile.put("FFinal", formatter.print(fEnd));
		
		JSONArray users = new JSONArray();
		for(int i=0; i < points.size(); i++){
			JSONObject userObj = new JSONObject();
			userObj.put("name", points.get(i).getName());
			// Points are numeric here, unlike the string form used in buildJSON.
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
		// The file is named by the Monday of the current week, not by fStart, so each save in the
		// same week overwrites the same file.
		LocalDate startWeek = now.withDayOfWeek(DateTimeConstants.MONDAY);
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		String filename = "files/week/week-" + formatter.print(startWeek) + ".json";
		FileWriter file = null;
		try {
			file = new FileWriter(filename);
			file.write(obj.toJSONString());
		} catch (IOException e) {
			// IOExceptions are printed and not rethrown, so the caller cannot tell whether the
			// file was written.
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
	 * Linear search for the first User whose name equals the argument; -1 means none was found.
	 */
	private int searchUser(String name, ArrayList<User> usersBD){
		for(int i=0; i<usersBD.size(); i++){
			if(usersBD.get(i).getName().equals(name))
				return i;
		}
		return -1;
	}
	
	/**
	 * An entry counts as a match only when both name and group are equal; the loop stops at the
	 * first match.
	 */
	public void addPointUser(String name, String group, double points) {
		boolean encontrado = false;
		for(int i=0; i<this.points.size(); i++){
			if(this.points.get(i).getName().equals(name) && this.points.get(i).getGroup().equals(group)){
				double auxValue = this.points.get(i).getPoints() + points;
				// Round the sum to one decimal place
				DecimalFormat oneDigit = new DecimalFormat("0.0");
			    // Example: 7.3 plus 0.44 gives 7.74, which formats as "7.7" and is stored as 7.7.
			    String str = oneDigit.format(auxValue);
			    // Replaces a decimal comma produced by some locales so that parseDouble can read
			    // the text.
			    str = str.replace(',', '.');
			    double newValue = Double.parseDouble(str);
				this.points.get(i).setPoints(newValue);
				encontrado = true;
				break;
			}
		}
		
		if(!encontrado){
			// A newly added entry keeps the value exactly as passed in, with no rounding.
			UserPoints user = new UserPoints(name, points, group);				
			this.points.add(user);
		}
		sortPointsUser();
	}
	
	/**
	 * Exchange sort, quadratic in the number of entries: after pass i, slot i holds the highest
	 * points among positions i onward.
	 */
	public void sortPointsUser() {
		for(int i=0; i < points.size()-1; i++){
			for(int j=i+1; j < points.size(); j++){
				if(points.get(i).getPoints() < points.get(j).getPoints()){
					UserPoints aux = points.get(i);
					points.set(i, points.get(j));
					points.set(j, aux);
				}
			}
		}
	}
	
	public void setStats(WeekPoints obj) {
		fStart = obj.getfStart();
		fEnd = obj.getfEnd();
		// Shallow copy: this object gets its own list but shares the same UserPoints objects with
		// the source.
		points = (ArrayList<UserPoints>) obj.getUsersPointsArray().clone();
	}
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList<UserPoints> getUsersPointsArray() {
		return points;
	}
	
	public LocalDate getfStart() {
		return fStart;
	}
	
	public LocalDate getfEnd() {
		return fEnd;
	}
	
}
