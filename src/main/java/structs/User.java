/*
 * A user of the server as read from users.json: credentials, groups, the group chosen for the
 * session and the pomodoro status shown to the group with its finish time.
 */
package structs;

import java.util.ArrayList;

public class User {
	private String name;
	private String password;
	private ArrayList<String> groups;
	private String actualGroup = "";
	private String status = "Offline";
	private String finishTime = "";

	public User(String name, String password, ArrayList<String> groups) {
		this.name = name;
		this.password = password;
		this.groups = groups;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	// All the groups, the chosen one first, as the client takes the first as its group
	public ArrayList<String> getGroups() {
		ArrayList<String> res = new ArrayList<String>(groups);
		if (res.remove(actualGroup))
			res.add(0, actualGroup);
		return res;
	}

	public boolean existsGroup(String group) {
		return groups.contains(group);
	}

	public String getFirstGroup() {
		return groups.get(0);
	}

	public String getActualGroup() {
		return actualGroup;
	}

	public void setActualGroup(String actualGroup) {
		this.actualGroup = actualGroup;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
}
