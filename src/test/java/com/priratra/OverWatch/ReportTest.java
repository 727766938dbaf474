/*
 * Sends a /report from Bob about Carl. Online staff get the report with its id, Bob gets a
 * confirmation, and Carl hears nothing. Logs/Reports.yml stores sender, target, message and date
 * under that id, with currentId at 1.
 */
package com.priratra.OverWatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ReportTest extends ServerTest {
	@Test
	void playerReportReachesStaffAndReportsFile() throws Exception {
		startWithPlayers();
		run("join Carl 10.0.0.3");
		String out = run("Bob /report Carl flying around");
		assertTrue(out.contains("to Alice: [OW] Bob has submitted a report!"));
		// The id is read from the staff message, so the file lookup uses whatever id the plug-in
		// chose.
		Matcher id = Pattern.compile("to Alice: \\[OW\\] \\[Report ID: (\\d+)\\] - Reported Player: Carl\n").matcher(out);
		assertTrue(id.find());
		assertTrue(out.contains("to Alice: [OW] Reason: flying around\n"));
		assertTrue(out.contains("to Alice: [OW] Type /ar <id> to accept the report!"));
		assertTrue(out.contains("to Bob: [OW] Your report on Carl was sent to the staff."));
		assertFalse(out.contains("to Carl"));
		YamlConfiguration reports = YamlConfiguration.loadConfiguration(file("Logs/Reports.yml"));
		String entry = "Reports." + id.group(1) + ".";
		assertEquals("Bob Carl flying around", reports.getString(entry + "Sender") + " " + reports.getString(entry + "Target") + " " + reports.getString(entry + "Message"));
		assertTrue(reports.contains(entry + "Date"));
		assertEquals(1, reports.getInt("currentId"));
		//each report keeps its own entry
		for (int i = 0; i < 40; i++) {
			run("Bob /report Carl again");
		}
		// 41 distinct keys under Reports show that no id was reused across the forty-one reports.
		assertEquals(41, YamlConfiguration.loadConfiguration(file("Logs/Reports.yml")).getConfigurationSection("Reports").getKeys(false).size());
	}
}
