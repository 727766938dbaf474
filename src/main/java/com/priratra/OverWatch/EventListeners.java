/*
 * Enforces the records in Log when players connect, and runs an optional chat captcha. checkBans
 * runs before login and refuses banned players, lifting temporary bans that have run out.
 * checkPlayerFile runs on join: it checks the IP blacklist, creates or updates the player's
 * record, warns staff about shared IPs and name changes, and issues the captcha. A pending captcha
 * stays in hasCaptcha until it is typed correctly in chat; until then chat is swallowed,
 * horizontal moves are undone and a delayed task kicks the player.
 */
package com.priratra.OverWatch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class EventListeners implements Listener {
	/**
	 * Concurrent because captchaHandler runs on the asynchronous chat thread, while join handling
	 * and the timeout task run on the main thread. An entry is removed only by a correct answer.
	 */
	private ConcurrentHashMap<Player, String> hasCaptcha = new ConcurrentHashMap<Player, String>();

	@EventHandler
	public void checkBans(PlayerPreLoginEvent event) throws IOException {
		String uuid = event.getUniqueId().toString();
		if (Log.players.contains("Players." + uuid)) {
			if (Log.players.getBoolean("Players." + uuid + ".Banned") == true) {
				if (!Log.players.getString("Players." + uuid + ".BanType").equals("TEMP")) {
					event.disallow(PlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + Lang.BANNED.toString()+"\nReason: "+Log.players.getString("Players." + uuid + ".BanReason"));
				} else {
					// BanTime holds "amount|unit" and only the amount is used here, read as Unix
					// seconds. For "T|x" the ban lifts once currentTimeMillis()/1000 >= T, and the
					// login then goes through in the same attempt.
					String[] banTime = Log.players.getString("Players." + uuid + ".BanTime").split("\\|");
					if (System.currentTimeMillis() / 1000 >= Integer.parseInt(banTime[0])) {
						Log.unbanPlayer(uuid);
					} else {
						event.disallow(PlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.RED + Lang.TEMPBANNED.toString()+"\nReason: "+Log.players.getString("Players." + uuid + ".BanReason"));
					}
				}
			}
		}
	}

	@EventHandler
	public void checkPlayerFile(PlayerJoinEvent event) throws IOException {
		Player player = event.getPlayer();
		if (Log.isIPBanned(player.getAddress().toString().split("/")[player.getAddress().toString().split("/").length - 1].split(":")[0])) {
			player.kickPlayer(ChatColor.RED + Lang.IPBAN.toString());
		}
		// No record means a first join. A clean record is written and the name:ip line is appended
		// before the IP log is scanned, so the player's own line is present but skipped by the
		// name check.
		if (!(Log.players.contains("Players." + player.getUniqueId().toString()))) {
			String ip = player.getAddress().toString().split("/")[player.getAddress().toString().split("/").length - 1].split(":")[0];
			Log.updatePlayerBans(player, Log.BanType.NONE, null, null, 0, null);
			Log.logIP(player, ip);
			if (Main.plugin.getConfig().getBoolean("IPCheck")) {
				try (BufferedReader br = new BufferedReader(new FileReader(Log.ipFile))) {
					List<String> list = new ArrayList<String>();
					String line;
					String str = "";
					boolean more = false;
					while ((line = br.readLine()) != null) {
						String[] data = line.split(":");
						if (ip.matches(data[1])) {
							if (!data[0].equals(player.getName())) {
								list.add(data[0]);
								more = true;
							}
						}
					}
					for (String s : list) {
						str += s + ", ";
					}
					if (more) {
						// Drops the trailing ", " the loop left, e.g. "Alex, Sam, " becomes "Alex,
						// Sam"; more being true guarantees at least one name.
						str = str.substring(0, str.length() - 2);
						for (Player staff : Main.plugin.getServer().getOnlinePlayers()) {
							if (staff.hasPermission("overwatch.staff")) {
								staff.sendMessage(OWmsg(Lang.MULTIPLEIP.toString()));
								staff.sendMessage(OWmsg("IP of " + player.getName() + " is " + ChatColor.YELLOW + ip));
								staff.sendMessage(OWmsg("Other accounts with this IP: " + str));
							}
						}
					}
				}
			}
		} else {
			String ip = player.getAddress().toString().split("/")[player.getAddress().toString().split("/").length - 1].split(":")[0];
			if (Main.plugin.getConfig().getBoolean("Namechange")) {
				// Staff hear of a name change once, because the stored name is overwritten and
				// saved right after, so the next join compares equal.
				if (!(Log.players.getString("Players." + player.getUniqueId() + ".Name").equals(player.getName()))) {
					for (Player staff : Main.plugin.getServer().getOnlinePlayers()) {
						if (staff.hasPermission("overwatch.staff")) {
							staff.sendMessage(OWmsg(Lang.NAMECHANGE.toString()));
							staff.sendMessage(OWmsg(ChatColor.YELLOW + Log.players.getString("Players." + player.getUniqueId() + ".Name") + ChatColor.WHITE + " changed his/her name to "
									+ ChatColor.YELLOW + player.getName() + ChatColor.WHITE));
							staff.sendMessage(OWmsg("This message will only be shown once. The players file has been updated."));
						}
					}
					Log.players.set("Players." + player.getUniqueId() + ".Name", player.getName());
					Log.players.save(Log.playerFile);
				}
			}
			if (Main.plugin.getConfig().getBoolean("IPCheck")) {
				try (BufferedReader br = new BufferedReader(new FileReader(Log.ipFile))) {
					List<String> list = new ArrayList<String>();
					String line;
					String str = "";
					boolean more = false;
					while ((line = br.readLine()) != null) {
						String[] data = line.split(":");
						if (ip.matches(data[1])) {
							if (!data[0].equals(player.getName())) {
								list.add(data[0]);
								more = true;
							}
						}
					}
					for (String s : list) {
						str += s + ", ";
					}
					if (more) {
						str = str.substring(0, str.length() - 2);
						for (Player staff : Main.plugin.getServer().getOnlinePlayers()) {
							if (staff.hasPermission("overwatch.staff")) {
								staff.sendMessage(OWmsg(Lang.MULTIPLEIP.toString()));
								staff.sendMessage(OWmsg("IP of " + player.getName() + " is " + ChatColor.YELLOW + ip));
								staff.sendMessage(OWmsg("Other accounts with this IP: " + str));
							}
						}
					}
				}
			}
		}
		if (Main.plugin.getConfig().getBoolean("Captcha")) {
			String captcha = generateCaptcha();
			player.sendMessage(OWmsg("Please enter the Captcha: " + ChatColor.GREEN + captcha));
			hasCaptcha.put(player, captcha);
			// CaptchaKick is in seconds and the delay is in ticks at 20 per second, so a value of
			// 30 schedules the check 600 ticks later. The kick happens only if the entry is still
			// there.
			new BukkitRunnable() {
				@Override
				public void run() {
					if (hasCaptcha.containsKey(player)) {
						player.kickPlayer(ChatColor.RED + Lang.KICKED.toString()+"\nReason: Failed to enter Captcha in time.");
					}
				}
			}.runTaskLater(Main.plugin, 20 * Main.plugin.getConfig().getInt("CaptchaKick"));
		}
	}

	@EventHandler
	public void captchaHandler(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		if (hasCaptcha.containsKey(player)) {
			// Every message sent while a captcha is pending is cancelled, right or wrong, so none
			// reach chat. The answer must match exactly, case included.
			event.setCancelled(true);
			if (event.getMessage().equals(hasCaptcha.get(player))) {
				player.sendMessage(OWmsg("Captcha succesful!"));
				hasCaptcha.remove(player);
			} else {
				player.sendMessage(OWmsg("Please enter the Captcha."));
			}
		}
	}

	@EventHandler
	public void antiCaptchaMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		if (hasCaptcha.containsKey(player)) {
			Location from = event.getFrom();

			// Only X or Z changes are undone, so turning the head and vertical movement still
			// pass.
			if (from.getZ() != event.getTo().getZ() || from.getX() != event.getTo().getX()) {
				player.teleport(event.getFrom());
			}
		}
	}

	private String OWmsg(String addition) {
		return ChatColor.WHITE + "[" + ChatColor.DARK_AQUA + "OW" + ChatColor.WHITE + "] " + addition;
	}

	private String generateCaptcha() {
		// There are 36 characters to draw from. CaptchaLength is read on each loop test, and a
		// value of zero or below yields an empty captcha.
		char[] chars = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < Main.plugin.getConfig().getInt("CaptchaLength"); i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}
		return sb.toString();
	}
}
