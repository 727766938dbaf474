/*
 * Checks /checkmcban against a local ban-record site that reads a file of name=count lines. Counts
 * of 2, 5 and 12 come back as Low, Medium and High risk, and only High adds the keep-an-eye line.
 * A name with no record gets its own reply. Once the site is stopped, only the Checking line is
 * sent.
 */
package com.priratra.OverWatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.BanRecordSite;

class BanRecordTest extends ServerTest {
	@Test
	void checkmcbanGivesRiskBandsFromTheBanRecordSite() throws Exception {
		File records = new File(folder, "records.txt");
		// One record per line as name=count; Bob has no line, so he has no record.
		Files.writeString(records.toPath(), "Griefer=2\nRaider=5\nHacker=12\n");
		HttpServer site = BanRecordSite.start(records);
		try {
			startWithPlayers();
			run("join Griefer 10.0.0.3", "join Raider 10.0.0.4", "join Hacker 10.0.0.5");
			String low = run("Alice /checkmcban Griefer");
			assertTrue(low.startsWith("to Alice: [OW] Checking...\nto Alice: [OW] Warning: I detected a player who has a MCBan record!\n"));
			assertTrue(low.contains("to Alice: [OW] Griefer has a ban record of 2\nto Alice: [OW] Risk: Low\n"));
			assertTrue(low.contains("to Alice: [OW] Ban reason(s): http://") && low.contains("/player/Griefer/"));
			assertFalse(low.contains("keeping an eye"));
			String medium = run("Alice /checkmcban Raider");
			assertTrue(medium.contains("Risk: Medium") && !medium.contains("keeping an eye"));
			String high = run("Alice /checkmcban Hacker");
			assertTrue(high.contains("Hacker has a ban record of 12\nto Alice: [OW] Risk: High"));
			assertTrue(high.contains("to Alice: [OW] I highly suggest keeping an eye on this person!"));
			assertEquals("to Alice: [OW] Checking...\nto Alice: [OW] Player doesn't have a McBan record.\n", run("Alice /checkmcban Bob"));
			//a site that cannot be reached is no empty record
			site.stop(0);
			assertEquals("to Alice: [OW] Checking...\n", run("Alice /checkmcban Hacker"));
		} finally {
			// The finally block stops the site even when an assertion fails, and it clears the
			// proxy properties so none set during the test reach later tests.
			site.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
