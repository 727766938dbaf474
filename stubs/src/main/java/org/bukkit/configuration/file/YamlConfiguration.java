// Stand-in for the Bukkit API's YamlConfiguration: loads a YAML file or stream, empty when it is missing or broken.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists()) {
				config.load(file);
			}
		} catch (Exception e) {
			System.out.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(InputStream stream) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.out.println("Cannot load configuration: " + e);
		}
		return config;
	}
}
