/*
 * Maps each plugin message to a key in a language YAML file plus a built-in default text. setFile
 * must be called with the loaded file before any constant is turned into text, since toString
 * reads from it.
 */
package com.priratra.OverWatch;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public enum Lang {
	BANNED("banned", "You are banned from the server!"),
	TEMPBANNED("tempbanned", "You are temporary banned from the server!"),
	IPBAN("ipbanned", "Your IP is banned from the server."),
	MULTIPLEIP("multiple-accounts", "Warning: I detected multiple accounts on an IP address!"),
	NOIP("no-multiple-accounts", "No other accounts found with this IP."),
	NAMECHANGE("namechange", "Warning: Name change detected!"),
	MCBAN("banrecord", "Warning: I detected a player who has a MCBan record!"),
	NORECORD("banrecord-none", "Player doesn't have a McBan record."),
	RISKADVICE("high-risk-player", "I highly suggest keeping an eye on this person!"),
	KICKED("kicked", "You have been kicked from the server!"),
	NOTALLOWED("no-permission", "You are not authorized to use this command!");

	private String path;
	private String def;
	private static YamlConfiguration LANG;

	Lang(String path, String def) {
		this.path = path;
		this.def = def;
	}

	public static void setFile(YamlConfiguration config) {
		LANG = config;
	}

	@Override
	public String toString() {
		// Falls back to the default when the key is absent, then turns &-prefixed color codes into
		// chat colors, e.g. "&cBanned" becomes a red "Banned".
		return ChatColor.translateAlternateColorCodes('&', LANG.getString(this.path, this.def));
	}

	public String getDefault() {
		return this.def;
	}

	public String getPath() {
		return this.path;
	}
}
