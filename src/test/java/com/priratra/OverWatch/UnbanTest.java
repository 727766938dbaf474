/*
 * Checks that /unban clears both a ban and an IP ban so Bob can log in again, and that an unknown
 * name gets a single usage reply.
 */
package com.priratra.OverWatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UnbanTest extends ServerTest {
	@Test
	void unbanLetsBannedPlayerJoinAgain() throws Exception {
		startWithPlayers();
		run("Alice /ban Bob cheating");
		String out = run("Alice /unban Bob", BOB);
		assertTrue(out.contains("broadcast: [OW] Bob was unbanned by Alice"));
		assertTrue(out.contains("Bob joined"));
		assertFalse(out.contains("not a valid player"));
		// A null would add the text null here, so every ban field but Banned must be stored as an
		// empty string.
		assertEquals("false", bob("Banned") + bob("BanType") + bob("BanReason") + bob("BanTime") + bob("BanAdmin"));
		run("Alice /ipban Bob alts");
		out = run("Alice /unban Bob", BOB);
		assertTrue(out.contains("Bob joined") && !out.contains("kicked Bob"));
		assertEquals("", read("IPBlacklist.txt"));
	}

	@Test
	void unbanOfUnknownNameAnswersOnce() throws Exception {
		startWithPlayers();
		run("join Carl 10.0.0.3");
		// Comparing the whole output rather than using contains is what shows the reply is sent
		// only once.
		assertEquals("to Alice: [OW] Usage: Nobody is not a valid player!\n", run("Alice /unban Nobody"));
	}
}
