/*
 * Covers what happens on join. A first join stores the player's record and appends name:ip to
 * IPs.txt, and a join from an IP already in use warns online staff only. A known UUID under a new
 * name is reported and renamed. With Captcha on, a new player's chat and movement are held until
 * the code is typed, and the player is kicked when the time runs out.
 */
package com.priratra.OverWatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class JoinTest extends ServerTest {
	@Test
	void firstJoinRecordsPlayerAndTellsStaffOfOtherAccounts() throws Exception {
		startWithPlayers();
		assertEquals("Bob false 0 10.0.0.2", bob("Name") + " " + bob("Banned") + " " + bob("Warns") + " " + bob("IP"));
		// Carl's IP is new, so staff get nothing.
		assertFalse(run("join Carl 10.0.0.3").contains("to Alice"));
		String out = run("join Bob2 10.0.0.2");
		assertTrue(out.contains("to Alice: [OW] Warning: I detected multiple accounts on an IP address!"));
		assertTrue(out.contains("to Alice: [OW] IP of Bob2 is 10.0.0.2\n"));
		assertTrue(out.contains("to Alice: [OW] Other accounts with this IP: Bob\n"));
		assertFalse(out.contains("to Bob") || out.contains("to Carl"));
		assertTrue(read("IPs.txt").contains("Bob:10.0.0.2\nCarl:10.0.0.3\nBob2:10.0.0.2\n"));
	}

	@Test
	void knownAccountUnderNewNameIsReportedAndRenamed() throws Exception {
		startWithPlayers();
		// Bob's UUID is given explicitly; without it the server derives one from the name, and
		// Robert would count as a new account.
		String out = run("quit Bob", "join Robert 10.0.0.2 00000000-0000-0000-0000-00000000000b");
		assertTrue(out.contains("to Alice: [OW] Warning: Name change detected!"));
		assertTrue(out.contains("to Alice: [OW] Bob changed his/her name to Robert"));
		assertEquals("Robert", bob("Name"));
	}

	@Test
	void captchaHoldsChatAndWalkingUntilAnswered() throws Exception {
		// The folder is made first so the prepared config.yml is in place before the plug-in's
		// first enable.
		file("").mkdirs();
		Files.writeString(file("config.yml").toPath(), "Captcha: true\nCaptchaKick: 30\nCaptchaLength: 6\n");
		start();
		Matcher code = Pattern.compile("to Bob: \\[OW\\] Please enter the Captcha: (\\S+)").matcher(run(BOB));
		assertTrue(code.find());
		assertEquals(6, code.group(1).length());
		String out = run("Bob hello", "move Bob 5 64 0");
		assertTrue(out.contains("to Bob: [OW] Please enter the Captcha.\n"));
		assertFalse(out.contains("broadcast"));
		// The held move leaves Bob where he started.
		assertTrue(out.contains("Bob is at 0.0 64.0 0.0"));
		// Waiting 60 seconds, past the 30-second limit, shows that a solved captcha cancels the
		// kick.
		out = run("Bob " + code.group(1), "Bob hello", "move Bob 5 64 0", "wait 60");
		assertTrue(out.contains("to Bob: [OW] Captcha succesful!"));
		assertTrue(out.contains("broadcast: <Bob> hello"));
		assertTrue(out.contains("Bob is at 5.0 64.0 0.0"));
		assertFalse(out.contains("kicked"));
		// CaptchaKick 30 counts seconds: Carl is still on 29 seconds after joining, and the 30th
		// second kicks him.
		assertFalse(run("join Carl 10.0.0.3", "wait 29").contains("kicked"));
		assertTrue(run("wait 1").contains("kicked Carl: You have been kicked from the server!\nReason: Failed to enter Captcha in time."));
	}
}
