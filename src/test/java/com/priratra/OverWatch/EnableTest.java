/*
 * Checks what enabling the plug-in leaves in its data folder: lang.yml with every Lang default,
 * and the config, log, player and IP files. A lang message edited on disk takes effect after a
 * restart and stays in the file. ResetConfig: true replaces config.yml with the bundled copy.
 */
package com.priratra.OverWatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {
	@Test
	void enableWritesLangConfigAndDataFiles() throws Exception {
		start();
		YamlConfiguration lang = YamlConfiguration.loadConfiguration(file("lang.yml"));
		for (Lang item : Lang.values()) {
			assertEquals(item.getDefault(), lang.getString(item.getPath()));
		}
		for (String name : new String[] { "config.yml", "Logs/Warns.txt", "Logs/Kicks.txt", "Logs/Bans.txt", "Players/Players.yml", "IPs.txt", "IPBlacklist.txt" }) {
			assertTrue(file(name).isFile(), name);
		}
	}

	@Test
	void changedLangMessageIsSentAfterNextEnable() throws Exception {
		start();
		Files.writeString(file("lang.yml").toPath(), read("lang.yml").replace("You are not authorized to use this command!", "Staff only."));
		start();
		assertTrue(run(BOB, "Bob /warn Alice").contains("to Bob: [OW] Staff only."));
		assertTrue(read("lang.yml").contains("Staff only."));
	}

	@Test
	void resetConfigBringsBackBundledConfig() throws Exception {
		start();
		Files.writeString(file("config.yml").toPath(), "ResetConfig: true\nIPCheck: false\n");
		start();
		// Compared with the whole resource file, so the edited config must be replaced, not
		// merged.
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), read("config.yml"));
	}
}
