/*
 * Keeps moderation records on disk: a YAML file of per-player ban and warning data, append-only
 * text logs for warns, kicks and bans, a name:IP log and an IP blacklist. The static file paths
 * are built from Main.plugin's data folder when the class is first loaded, so the plugin instance
 * must exist by then. checkDirs and then checkFiles must run first, in that order, because
 * checkFiles creates files inside those directories and loads players, which the static methods
 * read and save. updatePlayerBans, updatePlayerStats and unbanPlayer save the YAML file right
 * after changing it.
 */
package com.priratra.OverWatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Log {
	public enum BanType {
		NONE, TEMP, PERM, IP;
	};

	public enum LogType {
		WARNS, KICKS, BANS;
	}

	public enum Type {
		WARN, KICK;
	}

	static File mainDir = new File(Main.plugin.getDataFolder() + "/");
	static File logDir = new File(Main.plugin.getDataFolder() + "/Logs");
	/**
	 * Unlike the other paths, this one is an instance field, built when a Log object is created.
	 */
	File playerDir = new File(Main.plugin.getDataFolder() + "/Players");

	static File warnFile = new File(logDir + "/Warns.txt");
	static File kickFile = new File(logDir + "/Kicks.txt");
	static File banFile = new File(logDir + "/Bans.txt");
	public static File ipFile = new File(mainDir + "/IPs.txt");
	public static File ipBlacklist = new File(mainDir + "/IPBlacklist.txt");

	static File playerFile;
	public static FileConfiguration players;

	/**
	 * mkdir creates one level only. mainDir is made before its Logs and Players subdirectories,
	 * and an existing directory is left alone.
	 */
	public void checkDirs() {
		if (!mainDir.exists()) {
			mainDir.mkdir();
		}
		if (!logDir.exists()) {
			logDir.mkdir();
		}
		if (!playerDir.exists()) {
			playerDir.mkdir();
		}
	}

	public void checkFiles() {
		try {
			// Logs
			if (!warnFile.exists()) {
				warnFile.createNewFile();
			}
			if (!kickFile.exists()) {
				kickFile.createNewFile();
			}
			if (!banFile.exists()) {
				banFile.createNewFile();
			}
			// IP
			if (!ipFile.exists()) {
				ipFile.createNewFile();
			}
			if (!ipBlacklist.exists()) {
				ipBlacklist.createNewFile();
			}
			// Player
			playerFile = new File(Main.plugin.getDataFolder() + "/Players", "Players.yml");
			// loadConfiguration yields an empty configuration when Players.yml does not exist yet;
			// the file itself appears on the first save.
			players = YamlConfiguration.loadConfiguration(playerFile);
			// Reports
			Report.reportFile = new File(Main.plugin.getDataFolder() + "/Logs", "Reports.yml");
			Report.reports = YamlConfiguration.loadConfiguration(Report.reportFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void updatePlayerStats(Player player, Type type, String reason, Player admin) throws IOException {
		if (type == Type.WARN) {
			// getInt returns 0 for a missing Warns key, so the first warning on a record without
			// one stores 1.
			Log.players.set("Players." + player.getUniqueId().toString() + ".Warns", Log.players.getInt("Players." + player.getUniqueId().toString() + ".Warns") + 1);
			Log.players.save(playerFile);
			writeToLog(LogType.WARNS, player, admin, null, reason);
		}
		// Kicks are only logged; the player record has no kick counter.
		if (type == Type.KICK) {
			writeToLog(LogType.KICKS, player, admin, null, reason);
		}
	}

	public static void updatePlayerBans(Player player, BanType type, String banReason, Player admin, int tempAmount, String tempType) throws IOException {
		// Builds the default record for a first join: not banned, empty ban fields and zero
		// warnings. It overwrites any ban already stored for this UUID.
		if (type == BanType.NONE) {
			String ip = player.getAddress().toString().split("/")[player.getAddress().toString().split("/").length - 1].split(":")[0];
			Log.players.set("Players." + player.getUniqueId().toString() + ".Name", player.getName());
			Log.players.set("Players." + player.getUniqueId().toString() + ".IP", ip);
			Log.players.set("Players." + player.getUniqueId().toString() + ".Banned", false);
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanType", "");
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanReason", "");
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanTime", "");
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanAdmin", "");
			Log.players.set("Players." + player.getUniqueId().toString() + ".Warns", 0);
			Log.players.save(playerFile);
		}
		if (type == BanType.PERM) {
			Log.players.set("Players." + player.getUniqueId().toString() + ".Banned", true);
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanType", "PERM");
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanReason", banReason);
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanAdmin", admin.getName());
			Log.players.save(playerFile);
			writeToLog(LogType.BANS, player, admin, BanType.PERM, banReason);
		}
		if (type == BanType.TEMP) {
			Log.players.set("Players." + player.getUniqueId().toString() + ".Banned", true);
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanType", "TEMP");
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanReason", banReason);
			// Stored as "amount|unit", e.g. 7 and "d" give "7|d". checkBans in EventListeners
			// reads only the part before the bar.
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanTime", tempAmount + "|" + tempType);
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanAdmin", admin.getName());
			Log.players.save(playerFile);
			writeToLog(LogType.BANS, player, admin, BanType.TEMP, banReason);
		}
		if (type == BanType.IP) {
			Log.players.set("Players." + player.getUniqueId().toString() + ".Banned", true);
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanType", "IP");
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanReason", banReason);
			Log.players.set("Players." + player.getUniqueId().toString() + ".BanAdmin", admin.getName());
			Log.players.save(playerFile);
			writeToLog(LogType.BANS, player, admin, BanType.IP, banReason);
			// Write to banlist.
			BufferedWriter bw = new BufferedWriter(new FileWriter(ipBlacklist.getAbsoluteFile(), true));
			bw.write(player.getAddress().toString().split("/")[player.getAddress().toString().split("/").length - 1].split(":")[0] + "\n");
			bw.close();
		}
	}

	public static void unbanPlayer(String uuid) throws IOException {
		// Take the ip off the banlist.
		if ("IP".equals(Log.players.getString("Players." + uuid + ".BanType"))) {
			List<String> ips = Files.readAllLines(ipBlacklist.toPath());
			ips.removeIf(Log.players.getString("Players." + uuid + ".IP")::equals);
			Files.write(ipBlacklist.toPath(), ips);
		}
		// Name, IP and Warns are kept; only the ban fields are reset, and the file is saved at
		// once.
		Log.players.set("Players." + uuid + ".Banned", false);
		Log.players.set("Players." + uuid + ".BanType", "");
		Log.players.set("Players." + uuid + ".BanReason", "");
		Log.players.set("Players." + uuid + ".BanTime", "");
		Log.players.set("Players." + uuid + ".BanAdmin", "");
		Log.players.save(playerFile);
	}

	/**
	 * Errors are printed and not thrown, so the caller gets no signal that a save failed.
	 */
	public void savePlayerFile() {
		try {
			players.save(playerFile);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Reloads players from disk, replacing any in-memory changes not yet saved; errors are
	 * printed, not thrown.
	 */
	public void loadPlayerFile() {
		try {
			players.load(playerFile);
		} catch (FileNotFoundException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		} catch (InvalidConfigurationException exception) {
			exception.printStackTrace();
		}
	}

	public static void writeToLog(LogType logType, Player targetPlayer, Player admin, BanType banType, String reason) {
		try {
			// Each entry reads "[timestamp] name ... by admin | Reason: reason", with the
			// timestamp as year/month/day hour:minute:second in local time.
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			BufferedWriter bw;
			// Each log is opened in append mode and closed per entry. For BANS with a ban type of
			// NONE or null, the file is opened and closed without writing.
			if (logType == LogType.BANS) {
				bw = new BufferedWriter(new FileWriter(banFile.getAbsoluteFile(), true));
				if (banType == BanType.TEMP) {
					bw.write("[" + dateFormat.format(cal.getTime()) + "] " + targetPlayer.getName() + " was temp banned banned by " + admin.getName() + " | Reason: " + reason + "\n");
				} else if (banType == BanType.PERM) {
					bw.write("[" + dateFormat.format(cal.getTime()) + "] " + targetPlayer.getName() + " was permanently banned by " + admin.getName() + " | Reason: " + reason + "\n");
				} else if (banType == BanType.IP) {
					bw.write("[" + dateFormat.format(cal.getTime()) + "] " + targetPlayer.getName() + " was ip banned by " + admin.getName() + " | Reason: " + reason + "\n");
				}
				bw.close();
			}
			if (logType == LogType.WARNS) {
				bw = new BufferedWriter(new FileWriter(warnFile.getAbsoluteFile(), true));
				bw.write("[" + dateFormat.format(cal.getTime()) + "] " + targetPlayer.getName() + " was warned by " + admin.getName() + " | Reason: " + reason + "\n");
				bw.close();
			}
			if (logType == LogType.KICKS) {
				bw = new BufferedWriter(new FileWriter(kickFile.getAbsoluteFile(), true));
				bw.write("[" + dateFormat.format(cal.getTime()) + "] " + targetPlayer.getName() + " was kicked by " + admin.getName() + " | Reason: " + reason + "\n");
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void logIP(Player player, String ip) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(ipFile.getAbsoluteFile(), true));
		// Writes one name:ip line per call; EventListeners splits these on ':' to find accounts
		// sharing an address.
		bw.write(player.getName() + ":" + ip + "\n");
		bw.close();
	}

	/**
	 * Scans the whole blacklist and returns true if any line equals ip exactly, surrounding spaces
	 * included; an empty file gives false.
	 */
	public static boolean isIPBanned(String ip) throws IOException {
		FileReader file = new FileReader(ipBlacklist.getAbsoluteFile());
		BufferedReader br = new BufferedReader(file);
		String inputLine;
		boolean containsIP = false;
		while ((inputLine = br.readLine()) != null) {
			if (inputLine.equals(ip)) {
				containsIP = true;
			}
		}
		br.close();
		return containsIP;
	}

}
