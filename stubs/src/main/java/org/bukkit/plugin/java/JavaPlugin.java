// Stand-in for the Bukkit API's JavaPlugin, with the loader that finds a plug-in by its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;
	private URLClassLoader loader;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private FileConfiguration config;
	private boolean enabled = true;

	// loads the plug-in's classes in a class loader of their own, so that each server gets fresh
	// static fields; the API's classes come from the server's loader
	public static JavaPlugin load(Server server, File jar, File pluginsFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, JavaPlugin.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		YamlConfiguration description = YamlConfiguration.loadConfiguration(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.server = server;
		plugin.loader = loader;
		plugin.dataFolder = new File(pluginsFolder, description.getString("name"));
		for (String name : description.getConfigurationSection("commands").getKeys(false)) {
			plugin.commands.put(name, new Command(name));
		}
		if (description.get("permissions") instanceof Map<?, ?> permissions) {
			permissions.forEach((permission, settings) -> {
				if (settings instanceof Map<?, ?> setting && Boolean.TRUE.equals(setting.get("default"))) {
					server.defaultPermissions.add((String) permission);
				}
			});
		}
		return plugin;
	}

	public abstract void onEnable();

	public File getDataFolder() {
		return dataFolder;
	}

	public InputStream getResource(String name) {
		try {
			URL url = loader.findResource(name);
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public Server getServer() {
		return server;
	}

	// config.yml in the data folder, with the bundled config.yml's values for the keys it lacks
	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Copies only top-level bundled keys in as set values, unlike Bukkit, which keeps them as
	 * defaults that are not saved.
	 */
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream bundled = getResource("config.yml");
		if (bundled != null) {
			YamlConfiguration defaults = YamlConfiguration.loadConfiguration(bundled);
			for (String key : defaults.getKeys(false)) {
				if (!config.contains(key)) {
					config.set(key, defaults.get(key));
				}
			}
		}
	}

	/**
	 * Does not create the data folder, unlike Bukkit, so the copy fails when the folder is
	 * missing.
	 */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		try (InputStream bundled = getResource("config.yml")) {
			if (!file.exists() && bundled != null) {
				Files.copy(bundled, file.toPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only sets the flag, which starts true, unlike Bukkit, where it starts false and changing it
	 * calls onEnable or onDisable.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
