/*
 * Tests serverObject by direct calls, without RMI. The tests cover login and logout, choosing a
 * group, points saved to the day, week and month folders and read back by a fresh server, the
 * daily cap and its reset, and dropping a client whose last ping is old. Each test starts from
 * empty point folders and from a new server built after they are cleared.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import interfaces.clientInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs in the test working folder, a copy of the sample server folder
class ServerObjectTest {
	/**
	 * A client that does nothing. The lambda compiles only because clientInterface has a single
	 * abstract method taking no arguments.
	 */
	private final clientInterface client = () -> { };
	private serverObject server;

	@BeforeEach
	void clean() throws Exception {
		// The server is built after this deletion, so it starts with no saved points. listFiles
		// returns null for a missing folder, so all three folders must exist.
		for (String dir : new String[] { "files/day", "files/week", "files/month" })
			for (File f : new File(dir).listFiles())
				if (f.getName().endsWith(".json"))
					f.delete();
		server = new serverObject();
	}

	@Test
	void loginChecksPasswordAndUserAndLogoutEndsIt() throws Exception {
		// The expected results are that a wrong password and an unknown name fail, that the name
		// matches whatever its case, and that a second login of a user already logged in is
		// refused.
		assertFalse(server.userLogin("alice", "wrong", client, "", "Ready", ""));
		assertFalse(server.userLogin("nobody", "alice1", client, "", "Ready", ""));
		assertTrue(server.userLogin("Alice", "alice1", client, "", "Ready", ""));
		assertFalse(server.userLogin("alice", "alice1", client, "", "Ready", ""));
		assertTrue(server.disconnectLogin("alice", client));
		// After logout the server answers null for that user.
		assertNull(server.getUserGroups("alice", client));
	}

	@Test
	void groupsComeChosenFirstAndOnlyTheUsersGroupsCanBeChosen() throws Exception {
		server.userLogin("alice", "alice1", client, "Design", "Ready", "");
		assertEquals("Design", server.getUserGroups("alice", client).get(0));
		assertEquals("Developers", server.changeUserGroup("alice", "Developers", client).get(0));
		// Marketing is not one of alice's groups, so the change is refused and Developers stays
		// first.
		assertEquals("Developers", server.changeUserGroup("alice", "Marketing", client).get(0));
		server.userLogin("carol", "carol1", client, "", "Ready", "");
		// carol logs in with no group chosen and gets S/N first.
		assertEquals("S/N", server.getUserGroups("carol", client).get(0));
	}

	@Test
	void finishedPointsAreSavedAndReadBackAfterRestart() throws Exception {
		server.userLogin("alice", "alice1", client, "", "Ready", "");
		// The cancelled pomodoro must add nothing, so only the 1.5 from the finished one is
		// expected after the restart.
		server.startPomodoro("alice", client, "2030-01-01 10:00:00");
		server.cancelPomodoro("alice", client);
		server.startPomodoro("alice", client, "2030-01-01 10:00:00");
		server.finishPomodoro("alice", client, "2030-01-01 10:05:00", 1.5);
		// Status goes Relax Time after a finish, Focus after a start and Ready after a cancel.
		assertEquals("Relax Time", status(server.getGroupStats("alice", client, 0), "alice"));
		server.startPomodoro("alice", client, "2030-01-01 10:00:00");
		assertEquals("Focus", status(server.getGroupStats("alice", client, 0), "alice"));
		server.cancelPomodoro("alice", client);
		assertEquals("Ready", status(server.getGroupStats("alice", client, 0), "alice"));
		// Each period folder holds exactly one points file after these updates.
		assertEquals(1, new File("files/day").list((d, n) -> n.endsWith(".json")).length);
		assertEquals(1, new File("files/week").list((d, n) -> n.endsWith(".json")).length);
		assertEquals(1, new File("files/month").list((d, n) -> n.endsWith(".json")).length);

		// A new server rereads the files. Options 0, 1 and 3 must include the saved 1.5, while
		// options 2 and 4 return an empty stats array.
		serverObject restarted = new serverObject();
		restarted.userLogin("alice", "alice1", client, "", "Ready", "");
		assertEquals(1.5, restarted.initialPoints("alice", client));
		for (int option : new int[] { 0, 1, 3 })
			assertEquals("1.5", points(restarted.getGroupStats("alice", client, option), "alice"));
		for (int option : new int[] { 2, 4 })
			assertTrue(((JSONArray) restarted.getGroupStats("alice", client, option).get("stats")).isEmpty());
		JSONObject week = restarted.getUserStats("alice", client, 0);
		// The week reply reports 7 days, and entry 1 under key "6" carries the 1.5. The other two
		// options report at least 28 days.
		assertEquals(7, week.get("numDays"));
		assertEquals(1.5, ((JSONObject) ((JSONArray) week.get("6")).get(1)).get("points"));
		assertTrue((Integer) restarted.getUserStats("alice", client, 1).get("numDays") >= 28);
		assertTrue((Integer) restarted.getUserStats("alice", client, 2).get("numDays") >= 28);
		// /proc/self/fd lists this process's open descriptors and exists only on Linux. Fewer than
		// five more after 20 reads means reading stats closes the files it opens.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			restarted.getUserStats("alice", client, 0);
		assertTrue(new File("/proc/self/fd").list().length < open + 5);
	}

	@Test
	void dayIsCappedAtSixteenPointsAndResetDaily() throws Exception {
		server.userLogin("bob", "bob1", client, "", "Ready", "");
		// Two 10-point finishes give 16, not 20, because the day total is capped.
		server.finishPomodoro("bob", client, "", 10);
		server.finishPomodoro("bob", client, "", 10);
		assertEquals(16.0, server.initialPoints("bob", client));
		// runScript is invoked on this thread, and afterwards the day's points read as zero.
		server.runScript.run();
		assertEquals(0.0, server.initialPoints("bob", client));
	}

	@Test
	@SuppressWarnings("unchecked")
	void clientThatStopsPingingIsDropped() throws Exception {
		server.userLogin("bob", "bob1", client, "", "Ready", "");
		// usersPing is private, so reflection is used to backdate bob's last ping by 20 seconds,
		// which checkPing must treat as expired.
		Field pings = serverObject.class.getDeclaredField("usersPing");
		pings.setAccessible(true);
		((Map<String, Date>) pings.get(server)).put("bob", new Date(System.currentTimeMillis() - 20000));
		server.checkPing.run();
		assertNull(server.getUserGroups("bob", client));
	}

	/**
	 * Returns the user's row in the stats array, or null. On null, status and points throw
	 * NullPointerException.
	 */
	private static JSONObject row(JSONObject stats, String name) {
		for (Object o : (JSONArray) stats.get("stats"))
			if (name.equals(((JSONObject) o).get("name")))
				return (JSONObject) o;
		return null;
	}

	private static String status(JSONObject stats, String name) {
		return (String) row(stats, name).get("status");
	}

	private static String points(JSONObject stats, String name) {
		return (String) row(stats, name).get("points");
	}
}
