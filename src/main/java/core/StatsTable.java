/*
 * One row of the group stats table: the getters are the properties its columns read.
 */
package core;

public class StatsTable {
	private String name;
	private String status;
	private String points;
	private String timeRemaining;

	public StatsTable(String name, String status, String points, String timeRemaining) {
		this.name = name;
		this.status = status;
		this.points = points;
		this.timeRemaining = timeRemaining;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getPoints() {
		return points;
	}

	public String getTimeRemaining() {
		return timeRemaining;
	}
}
