// Stand-in for the Bukkit API's FileConfiguration: a configuration kept in a YAML file (snakeyaml).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public abstract class FileConfiguration extends ConfigurationSection {
	protected FileConfiguration() {
		super(new LinkedHashMap<String, Object>());
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Unlike Bukkit, which creates missing parent folders first, this writes straight to the
		// path, so the folder must already exist.
		Files.writeString(file.toPath(), new Yaml(options).dump(map));
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			load(reader);
		}
	}

	@SuppressWarnings("unchecked")
	void load(Reader reader) throws InvalidConfigurationException {
		try {
			Object loaded = new Yaml().load(reader);
			map = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
	}
}
