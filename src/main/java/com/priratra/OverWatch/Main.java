/*
 * Sets the plugin up on enable: it stores itself statically, loads lang.yml, prepares log files
 * through Log, binds ten commands to Commands executors, registers the event listener and then
 * handles the config reset flag. Language loading merges every Lang default into lang.yml and
 * publishes the result through Lang.setFile and the static LANG and LANG_FILE fields.
 */
package com.priratra.OverWatch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    
    /**
     * Assigned first in onEnable, so it is null until the plugin is enabled.
     */
    public static Main plugin;
    public final static String ANSI_RESET = "\u001B[0m";
    public final static String ANSI_YELLOW = "\u001B[33m";
    public static YamlConfiguration LANG;
    public static File LANG_FILE;
    
    
    @Override
    public void onEnable() {
	//Enable commands etc here
	plugin = this;
	// Runs before any command executor or listener is registered.
	loadLang();
	System.out.println("[OverWatch] This version is compiled with " + Bukkit.getVersion());
	Log log = new Log();
	log.checkDirs();
	log.checkFiles();
	log.savePlayerFile();
	getCommand("warn").setExecutor(new Commands());
	getCommand("kick").setExecutor(new Commands());
	getCommand("ban").setExecutor(new Commands());
	getCommand("tempban").setExecutor(new Commands());
	getCommand("ipban").setExecutor(new Commands());
	getCommand("unban").setExecutor(new Commands());
	getCommand("explode").setExecutor(new Commands());
	getCommand("checkip").setExecutor(new Commands());
	getCommand("checkmcban").setExecutor(new Commands());
	getCommand("report").setExecutor(new Commands());
	
	getServer().getPluginManager().registerEvents(new EventListeners(), this);
	
	File configFile = new File(this.getDataFolder(), "config.yml");
	// getConfig reads the existing file, or the bundled defaults if there is none, before
	// saveDefaultConfig runs; when ResetConfig is true the file is deleted, rewritten from the
	// default and reloaded, so all edits are discarded.
	if (getConfig().getBoolean("ResetConfig")) {
	    configFile.delete();
	    saveDefaultConfig();
	    reloadConfig();
	    System.out.println(ANSI_YELLOW + "[OverWatch] ResetConfig was set to true, resetting config..." + ANSI_RESET);

	} else {
	    saveDefaultConfig();
	}
	
	
	
    }
    
    public void loadLang() {
	
	File lang = new File(getDataFolder(), "lang.yml");
	
	// On a first run the folder and an empty file are created and the bundled lang.yml is copied
	// in and given to Lang, returning early; with no bundled resource the empty file falls through
	// to the merge below.
	if(!lang.exists()) {
	    try {
		getDataFolder().mkdir();
		lang.createNewFile();
		InputStream defConfigStream = getResource("lang.yml");
		if(defConfigStream != null) {
		    YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
		    defConfig.save(lang);
		    Lang.setFile(defConfig);
		    return;
		}
	    } catch(IOException e) {
		e.printStackTrace();
		System.out.println("[OW] Couldn't create language file.");
		System.out.println("[OW] This is a fatal error. Now disabling");
		this.setEnabled(false);
	    }
	}
	
	YamlConfiguration conf = YamlConfiguration.loadConfiguration(lang);
	
		// Only keys with no string get their Lang default, so user edits are kept while new keys
		// are added.
		for(Lang item:Lang.values()) {
		    
		    if(conf.getString(item.getPath()) == null) {
			    conf.set(item.getPath(), item.getDefault());
		    }
		}
		
		Lang.setFile(conf);
		LANG = conf;
		// Must be set before the save below, which takes its target from getLangFile.
		LANG_FILE = lang;
		try {
		    conf.save(getLangFile());
		} catch(IOException e) {
		    System.out.println("[OW] Failed to save lang.yml.");
		    System.out.println("[OW] Report this stack trace to Devon.");
		    e.printStackTrace();
		}
    }
    
    public YamlConfiguration getLang() {
	return LANG;
    }
    
    public File getLangFile() {
	return LANG_FILE;
    }
    
}
