/*
 * One points entry: a user's points in one group for the period of the list that holds it.
 */
package structs;

public class UserPoints {
	private String name;
	private double points;
	private String group;

	public UserPoints(String name, double points, String group) {
		this.name = name;
		this.points = points;
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public double getPoints() {
		return points;
	}

	public String getGroup() {
		return group;
	}

	public void setPoints(double points) {
		this.points = points;
	}
}
