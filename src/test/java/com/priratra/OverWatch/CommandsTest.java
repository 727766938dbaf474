/*
 * Drives each moderation command through the console lines, with op Alice acting on player Bob.
 * The tests check the chat, broadcast and kick lines printed, the fields stored in Bob's record in
 * Players.yml, and the lines appended to the log files. A final test checks that a non-op is
 * refused every command, that bad arguments get usage or number errors, and that the console is
 * turned away.
 */
package com.priratra.OverWatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {
	@Test
	void warnCountsLogsBroadcastsAndTellsTarget() throws Exception {
		startWithPlayers();
		String out = run("Alice /warn Bob spam bot", "Alice /warn Bob again");
		assertTrue(out.contains("broadcast: [OW] Bob was warned by Alice | Reason: spam bot"));
		assertTrue(out.contains("to Bob: [OW] You were warned for: spam bot"));
		// The warning reaches the broadcast and Bob only; Alice gets no private line.
		assertFalse(out.contains("to Alice"));
		// Two warns leave the counter at 2, so each /warn adds one.
		assertEquals("2", bob("Warns"));
		assertTrue(read("Logs/Warns.txt").contains("] Bob was warned by Alice | Reason: again"));
	}

	@Test
	void kickLogsBroadcastsAndKicks() throws Exception {
		startWithPlayers();
		String out = run("Alice /kick Bob go away", "Bob hello");
		assertTrue(out.contains("broadcast: [OW] Bob was kicked by Alice | Reason: go away"));
		assertTrue(out.contains("kicked Bob: You have been kicked from the server!\nReason: go away"));
		// Bob's chat after the kick is answered with not online, so the kick took him off the
		// online list.
		assertTrue(out.contains("Bob is not online"));
		assertTrue(read("Logs/Kicks.txt").contains("] Bob was kicked by Alice | Reason: go away"));
	}

	@Test
	void banStoresRecordKicksAndRefusesLogin() throws Exception {
		startWithPlayers();
		String out = run("Alice /ban Bob cheating");
		assertTrue(out.contains("broadcast: [OW] Bob was permanently banned by Alice | Reason: cheating"));
		assertTrue(out.contains("kicked Bob: You are banned from the server!\nReason: cheating"));
		assertEquals("true PERM cheating Alice", bob("Banned") + " " + bob("BanType") + " " + bob("BanReason") + " " + bob("BanAdmin"));
		assertTrue(read("Logs/Bans.txt").contains("] Bob was permanently banned by Alice | Reason: cheating"));
		// A new login with Bob's UUID is refused with the stored reason, so the ban lasts past his
		// session.
		assertTrue(run(BOB).contains("login refused for Bob: You are banned from the server!\nReason: cheating"));
	}

	@Test
	void tempbanRefusesLoginUntilItsEnd() throws Exception {
		startWithPlayers();
		// Seconds since the epoch, the unit the first part of BanTime is compared in.
		long now = System.currentTimeMillis() / 1000;
		String out = run("Alice /tempban Bob 2 hours griefing");
		assertTrue(out.contains("kicked Bob: You are temporary banned from the server!\nReason: griefing\nEnding in: 2 hours"));
		assertEquals("TEMP", bob("BanType"));
		// BanTime is stored as end-seconds|unit; 2 hours ends 7200 seconds after now, with 5
		// seconds of slack allowed.
		String[] banTime = bob("BanTime").split("\\|");
		assertTrue(Math.abs(Long.parseLong(banTime[0]) - now - 7200) < 5);
		assertEquals("hours", banTime[1]);
		assertTrue(run(BOB).contains("login refused for Bob: You are temporary banned from the server!"));
		//the end passed: the player is let in and the ban cleared
		Files.writeString(file("Players/Players.yml").toPath(), read("Players/Players.yml").replace(banTime[0], String.valueOf(now - 1)));
		start();
		assertTrue(run(BOB).contains("Bob joined"));
		// A null would add the text null here, so this holds only when BanType and BanTime are
		// stored as empty strings.
		assertEquals("false", bob("Banned") + bob("BanType") + bob("BanTime"));
	}

	@Test
	void ipbanBlacklistsTheIp() throws Exception {
		startWithPlayers();
		String out = run("Alice /ipban Bob alts");
		assertTrue(out.contains("broadcast: [OW] Bob was ip banned by Alice | Reason: alts"));
		assertTrue(out.contains("kicked Bob: Your IP is banned from the server.\nReason: alts"));
		assertEquals("IP", bob("BanType"));
		// The blacklist holds the banned IP, one per line.
		assertEquals("10.0.0.2\n", read("IPBlacklist.txt"));
		// Any name joining from that IP is let in and then kicked, while the UUID ban refuses the
		// login itself.
		assertTrue(run("join Other 10.0.0.2").contains("kicked Other: Your IP is banned from the server."));
	}

	@Test
	void checkipListsOtherAccountsOnTheIp() throws Exception {
		startWithPlayers();
		// With only Alice and Bob online on different IPs, no other account shares Bob's.
		assertTrue(run("Alice /checkip Bob").contains("to Alice: [OW] No other accounts found with this IP."));
		run("join Bob2 10.0.0.2", "join Bob3 10.0.0.2");
		String out = run("Alice /checkip Bob");
		assertTrue(out.contains("to Alice: [OW] Warning: I detected multiple accounts on an IP address!"));
		assertTrue(out.contains("to Alice: [OW] IP of Bob is 10.0.0.2\n"));
		// Other names are comma separated, in the order they joined.
		assertTrue(out.contains("to Alice: [OW] Other accounts with this IP: Bob2, Bob3\n"));
	}

	@Test
	void explodeTellsStaffWhetherHealthDropped() throws Exception {
		startWithPlayers();
		// This first run only sets up the second; its output is thrown away.
		run("Alice /explode Bob");
		//healed back to 20 after the first test
		String out = run("Alice /explode Bob");
		assertTrue(out.contains("to Alice: [OW] Health: 20.0 | Health afterwards: 19.0"));
		assertTrue(out.contains("to Alice: [OW] Result: Not a health hacker."));
		assertFalse(out.contains("Gamemode") || out.contains("to Bob"));
		// Creative players take no damage from the test server's explosions, so health stays put,
		// the result flips and the game mode line is added.
		out = run("gamemode Bob creative", "Alice /explode Bob");
		assertTrue(out.contains("to Alice: [OW] Result: Possible health hacker"));
		assertTrue(out.contains("to Alice: [OW] Gamemode: CREATIVE"));
	}

	@Test
	void commandsAnswerTheirOwnChecks() throws Exception {
		startWithPlayers();
		for (String command : new String[] { "warn", "kick", "ban", "tempban", "ipban", "unban", "checkip", "checkmcban", "explode" }) {
			// The command name is the assertion message, so a failure shows which command let Bob
			// through.
			assertTrue(run("Bob /" + command + " Alice").contains("to Bob: [OW] You are not authorized to use this command!"), command);
		}
		String out = run("Alice /warn", "Alice /tempban Bob 2", "Alice /tempban Bob 2 weeks", "Alice /kick Nobody", "Alice /tempban Bob two hours");
		assertTrue(out.contains("to Alice: [OW] Usage: /warn <playername> [reason]"));
		// Splitting on the usage text gives 3 parts, so it appears exactly twice among the three
		// /tempban lines.
		assertEquals(3, out.split("Usage: /tempban <playername>").length);
		assertTrue(out.contains("to Alice: [OW] Usage: Nobody is not a valid player!"));
		assertTrue(out.contains("to Alice: [OW] Invalid amount! Numbers only!"));
		// No line falls back to the bare /label the test server sends when a command returns
		// false, so the plug-in answers every bad input itself.
		assertFalse(out.contains("to Alice: /"));
		// The console holds every permission here and is still refused.
		assertEquals("to console: [OW] Only players can use this command!\n", run("/warn Bob spam"));
	}
}
