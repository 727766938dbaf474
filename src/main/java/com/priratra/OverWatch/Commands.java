package com.priratra.OverWatch;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles every moderation command. Each branch matches the label case-insensitively, checks its
 * own overwatch permission, then checks the argument count.
 */
public class Commands implements CommandExecutor {
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		//only a player can run these commands, not the console or a command block
		if (!(sender instanceof Player)){
			sender.sendMessage(OWmsg("Only players can use this command!"));
			return true;
		}
		//get sender
		Player player = (Player) sender;
		
		//WARN
		if (cmd.getLabel().equalsIgnoreCase("warn")){
			//check for the warn permission to block unwanted command usage
			if (player.hasPermission("overwatch.warn")){
				//checking for the right usage
				if (args.length >= 1){
					//if right check which player is targeted
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						// The reason is every argument after the name, joined by single spaces.
						// "/warn Steve spam bot" gives "spam bot", and a name alone gives an empty
						// reason.
						try {
							//setup variables for reason by playerName
							StringBuilder sb = new StringBuilder();
							//setup for loop to scan after playerName
							for (int i = 1; i < args.length; i++) {
								//get the aftername and add it to reason
								sb.append(args[i] + " ");
							}
							//trim the whole thing
							String warnReason = sb.toString().trim();
							
							//update the player status from safe to warned
							Log.updatePlayerStats(targetPlayer, Log.Type.WARN, warnReason, player);
							//send a broadcast about the warning
							Bukkit.broadcastMessage(OWmsg(targetPlayer.getName() + " was warned by " + player.getName()+ ChatColor.YELLOW + " | " + ChatColor.WHITE + "Reason: " + warnReason));
							// Reached only if Log.updatePlayerStats did not throw. On an
							// IOException nothing is broadcast or sent, and the error is only
							// printed.
							targetPlayer.sendMessage(OWmsg(ChatColor.RED + "You were warned for: " + warnReason));
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else{
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /warn <playername> [reason]"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//KICK
		if (cmd.getLabel().equalsIgnoreCase("kick")){
			//check for the kick permission to block unwanted command usage
			if (player.hasPermission("overwatch.kick")){
				//checking for the right usage
				if (args.length >= 1){
					//if right check which player is targeted
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						try {
							//setup variables for reason by playerName
							StringBuilder sb = new StringBuilder();
							//setup for loop to scan after playerName
							for (int i = 1; i < args.length; i++) {
								//get the aftername and add it to reason
								sb.append(args[i] + " ");
							}
							//trim the whole thing
							String kickReason = sb.toString().trim();
							
							//update the player status from safe to kick
							Log.updatePlayerStats(targetPlayer, Log.Type.KICK, kickReason, player);
							//send a broadcast about the kick
							Bukkit.broadcastMessage(OWmsg(targetPlayer.getName() + " was kicked by " + player.getName()+ ChatColor.YELLOW + " | " + ChatColor.WHITE + "Reason: " + kickReason));
							// The kick happens only after the log write succeeds, so a failed
							// write leaves the player online.
							targetPlayer.kickPlayer(ChatColor.RED + Lang.KICKED.toString() + "\nReason: " + kickReason);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else{
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /kick <playername> [reason]"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//BAN
		if (cmd.getLabel().equalsIgnoreCase("ban")){
			//check for the ban permission to block unwanted command usage
			if (player.hasPermission("overwatch.ban")){
				//checking for the right usage
				if (args.length >= 1){
					//if right check which player is targeted
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						try {
							//setup variables for reason by playerName
							StringBuilder sb = new StringBuilder();
							//setup for loop to scan after playerName
							for (int i = 1; i < args.length; i++) {
								//get the aftername and add it to reason
								sb.append(args[i] + " ");
							}
							//trim the whole thing
							String banReason = sb.toString().trim();
							
							//update the player status from safe to banned
							Log.updatePlayerBans(targetPlayer, Log.BanType.PERM, banReason, player, 0, null);
							//send a broadcast about the ban
							Bukkit.broadcastMessage(OWmsg(targetPlayer.getName() + " was permanently banned by " + player.getName()+ ChatColor.YELLOW + " | " + ChatColor.WHITE + "Reason: " + banReason));
							// The reason in the kick message is read back from Log.players after
							// updatePlayerBans, so it shows the stored value rather than the typed
							// one.
							targetPlayer.kickPlayer(ChatColor.RED + Lang.BANNED.toString() + "\nReason: " + Log.players.getString("Players." + targetPlayer.getUniqueId().toString() + ".BanReason"));
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else{
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /ban <playername> [reason]"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//TEMPBAN
		if (cmd.getLabel().equalsIgnoreCase("tempban")){
			//check for the tempban permission to block unwanted command usage
			if (player.hasPermission("overwatch.tempban")){
				//checking for the right usage
				if (args.length >= 3){
					//if right check which player is targeted
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						// Tempban takes the reason from the fourth argument on, because the amount
						// and unit come before it.
						try {
							//setup variables for reason by playerName
							StringBuilder sb = new StringBuilder();
							//setup for loop to scan after playerName
							for (int i = 3; i < args.length; i++) {
								//get the aftername and add it to reason
								sb.append(args[i] + " ");
							}
							//trim the whole thing
							String banReason = sb.toString().trim();
							
							//check if the amount is a number
							if(isInteger(args[1])){
								//check if time option is correct
								if (args[2].equalsIgnoreCase("mins") || args[2].equalsIgnoreCase("hours") || args[2].equalsIgnoreCase("days")){
									// Converts the amount to seconds first: 5 mins is 300, 2 hours
									// is 7200 and 1 day is 86400.
									int amount = 0;
									if (args[2].equalsIgnoreCase("mins")){
										amount = Integer.parseInt(args[1]) * 60;
									}
									if (args[2].equalsIgnoreCase("hours")){
										amount = Integer.parseInt(args[1]) * 60 * 60;
									}
									if (args[2].equalsIgnoreCase("days")){
										amount = Integer.parseInt(args[1]) * 60 * 60 * 24;
									}
									// Turns the duration into an absolute end time in Unix
									// seconds: "/tempban Steve 2 hours" stores now plus 7200.
									amount = (int) (System.currentTimeMillis() / 1000 + amount);
									// Keeps the unit with the casing the sender typed, and that is
									// what gets stored and shown.
									String type = args[2];
									
									//update the player status from safe to banned
									Log.updatePlayerBans(targetPlayer, Log.BanType.TEMP, banReason, player, amount, type);
									Bukkit.broadcastMessage(OWmsg(targetPlayer.getName() + " was temporary banned by " + player.getName()+ ChatColor.YELLOW + " | " + ChatColor.WHITE + "Reason: " + banReason));
									// The kick message shows the amount and unit as typed, not the
									// computed end time.
									targetPlayer.kickPlayer(ChatColor.RED + Lang.TEMPBANNED.toString() + "\nReason: " + banReason + ChatColor.YELLOW + "\nEnding in: " + Integer.parseInt(args[1]) + " " + type);
								} else{
									player.sendMessage(OWmsg("Usage: /tempban <playername> [amount] [mins/hours/days] "+" [reason]"));
								}
							} else{
								player.sendMessage(OWmsg("Invalid amount! Numbers only!"));
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else{
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /tempban <playername> [amount] [mins/hours/days] "+" [reason]"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//IPBAN
		if (cmd.getLabel().equalsIgnoreCase("ipban")){
			//check for the ipban permission to block unwanted command usage
			if (player.hasPermission("overwatch.ipban")){
				//checking for the right usage
				if (args.length >= 1){
					//if right check which player is targeted
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						try {
							//setup variables for reason by playerName
							StringBuilder sb = new StringBuilder();
							//setup for loop to scan after playerName
							for (int i = 1; i < args.length; i++) {
								//get the aftername and add it to reason
								sb.append(args[i] + " ");
							}
							//trim the whole thing
							String banReason = sb.toString().trim();
							
							//update the player status from safe to ipban
							Log.updatePlayerBans(targetPlayer, Log.BanType.IP, banReason, player, 0, null);
							//send a broadcast about the ip ban
							Bukkit.broadcastMessage(OWmsg(targetPlayer.getName() + " was ip banned by " + player.getName()+ ChatColor.YELLOW + " | " + ChatColor.WHITE + "Reason: " + banReason));
							// Like /ban, the kick reason is read back from the stored player data
							// after the ban is written.
							targetPlayer.kickPlayer(ChatColor.RED + Lang.IPBAN.toString() + "\nReason: " + Log.players.getString("Players." + targetPlayer.getUniqueId().toString() + ".BanReason"));
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else{
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /ipban <playername> [reason]"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//UNBAN
		if (cmd.getLabel().equalsIgnoreCase("unban")){
			//check for the unban permission to block unwanted command usage
			if (player.hasPermission("overwatch.unban")){
				//checking for the right usage
				if (args.length == 1){
					boolean found = false;
					//if right search in the players for the ban
					for(String value : Log.players.getConfigurationSection("Players").getKeys(false)){
						//check if this info is about the correct player
						if(Log.players.getString("Players." + value + ".Name").equals(args[0])){
							found = true;
							//the banned player is offline, so the record is unbanned by its uuid
							try {
								//update the player status from banned to unbanned
								Log.unbanPlayer(value);
								//send a broadcast about the unban
								Bukkit.broadcastMessage(OWmsg(args[0] + " was unbanned by " + player.getName()));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (!found){
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /unban <playername>"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//CHECKIP
		if (cmd.getLabel().equalsIgnoreCase("checkip")){
			//check for the checkip permission to block unwanted command usage
			if (player.hasPermission("overwatch.checkip")){
				//checking for the right usage
				if (args.length == 1){
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						//target the IP and select only the IP address of the targeted player
						String IP = targetPlayer.getAddress().toString().split("/")[player.getAddress().toString().split("/").length-1].split(":")[0];
						try(BufferedReader br = new BufferedReader(new FileReader(Log.ipFile))) {
						    
							//collect the other names with this ip
							List<String> names = new ArrayList<String>();
							String output = "";
							
							//set variable for player count with this ip outside the loop
							boolean more = false;
						    String currentLine;
							
						    //search for multi account
						    while ((currentLine = br.readLine()) != null) {
						    	// Each line of Log.ipFile is read as name:ip. data[0] is the
						    	// account name and data[1] is the stored address.
						    	String[] data = currentLine.split(":");
						    	// The stored address is used as the regex pattern and the target's
						    	// IP is the input.
						    	if (IP.matches(data[1])){
						    		// The target's own entry is left out, so only other accounts
						    		// are listed.
						    		if (!data[0].equals(targetPlayer.getName())){
						    			//add the name to the list
						    			names.add(data[0]);
						    			//set to found inside the loop
						    			more = true;
						    		}
						    	}
						    }
						    
						    //add the multi accounts to the message if multi account is true
						    for (String playerNames : names){
						    	output = output + playerNames + ", ";
						    }
						    if (more){
						    	// more is true only when names is non-empty, so cutting the
						    	// trailing ", " is always in range. For example, "A, B, " becomes
						    	// "A, B".
						    	output = output.substring(0, output.length() - 2);
						    	player.sendMessage(OWmsg(Lang.MULTIPLEIP.toString()));
						    	//output the staff feedback
								player.sendMessage(OWmsg("IP of " + targetPlayer.getName() + " is " + ChatColor.YELLOW + IP));
								player.sendMessage(OWmsg("Other accounts with this IP: " + output));
						    } else{
						    	player.sendMessage(OWmsg(Lang.NOIP.toString()));
						    }
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else{
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /checkip <playername>"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//CHECKMCBANS
		if (cmd.getLabel().equalsIgnoreCase("checkmcban")){
			//check for the checkmcban permission to block unwanted command usage
			if (player.hasPermission("overwatch.checkmcban")){
				//checking for the right usage
				if (args.length == 1){
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						//send notification and check for the bans
						Brain brain = new Brain(targetPlayer.getName());
						try {
							player.sendMessage(OWmsg(ChatColor.YELLOW + "Checking..."));
							// A failed lookup throws, so it is never shown as no record.
							int banAmount = brain.getPlayerBanHistory();
							// Risk bands: 1 to 3 is low, 4 to 10 is medium, and above 10 is high
							// and also sends the advice line.
							if (banAmount != 0){
								//report that the player has a ban record
								player.sendMessage(OWmsg(Lang.MCBAN.toString()));
								//show known bans to other player
								player.sendMessage(OWmsg(targetPlayer.getName() + " has a ban record of " + ChatColor.YELLOW + banAmount));
								//calculate risk
								if (banAmount <= 3){
									player.sendMessage(OWmsg("Risk: " + ChatColor.GREEN + "Low"));
								} else if (banAmount > 3 && banAmount <= 10){
									player.sendMessage(OWmsg("Risk: " + ChatColor.YELLOW + "Medium"));
								} else if (banAmount > 10){
									player.sendMessage(OWmsg("Risk: " + ChatColor.RED + "High"));
								}
								//show ban reason
								player.sendMessage(OWmsg("Ban reason(s): " + ChatColor.YELLOW + brain.getPlayerBanURL()));
								//show advice
								if (banAmount > 10){
									player.sendMessage(OWmsg(ChatColor.RED + Lang.RISKADVICE.toString()));
								}
							} else{
								player.sendMessage(OWmsg(Lang.NORECORD.toString()));
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /checkmcban <playername>"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//REPORT
		if (cmd.getLabel().equalsIgnoreCase("report")){
			//check for the report permission to block unwanted command usage
			if (player.hasPermission("overwatch.report")){
				//checking for the right usage
				if (args.length >= 1){
					//if right check which player is targeted
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						//the reason is every argument after the name
						String reportReason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
						try {
							//tell the staff and store the report
							new Report(Report.generateId(), targetPlayer, player, reportReason).sendReport();
							player.sendMessage(OWmsg("Your report on " + targetPlayer.getName() + " was sent to the staff."));
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else{
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else{
					player.sendMessage(OWmsg("Usage: /report <playername> [reason]"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		
		//EXPLOSION TEST
		if (cmd.getLabel().equalsIgnoreCase("explode")){
			//check for the explode test permission to block unwanted command usage
			if (player.hasPermission("overwatch.explode")){
				//checking for the right usage
				if (args.length == 1){
					//check if player exists and get target
					Player targetPlayer = Bukkit.getPlayerExact(args[0]);
					//if target player exists, proceed
					if(targetPlayer != null){
						//create a small explosion at the target and compare the health before and after
						double health = targetPlayer.getHealth();
						Location target = targetPlayer.getLocation();
						// A power of 0.1f gives a very small blast.
						targetPlayer.getWorld().createExplosion(target, 0.1f);
						// The verdict rests on this reading, taken right after createExplosion in
						// the same call.
						double healthFin = targetPlayer.getHealth();
						// Any drop in health, however small, counts as a normal result. The game
						// mode is shown only in the suspicious case, because a player in a mode
						// that takes no damage also keeps unchanged health.
						if (health == healthFin){
							// The results go only to online players with overwatch.staff, so a
							// sender without that permission sees nothing.
							for (Player onlinePlayer : Main.plugin.getServer().getOnlinePlayers()) {
								if (onlinePlayer.hasPermission("overwatch.staff")) {
									onlinePlayer.sendMessage(OWmsg("Results of the explode on " + targetPlayer.getName()));
									onlinePlayer.sendMessage(OWmsg("Health: " + health + " | Health afterwards: " + healthFin));
									onlinePlayer.sendMessage(OWmsg("Result: " + ChatColor.RED + "Possible health hacker"));
									onlinePlayer.sendMessage(OWmsg("Gamemode: " + targetPlayer.getGameMode()));
								}
							}
						} else {
							for (Player onlinePlayer : Main.plugin.getServer().getOnlinePlayers()) {
								if (onlinePlayer.hasPermission("overwatch.staff")) {
									onlinePlayer.sendMessage(OWmsg("Results of the explode on " + targetPlayer.getName()));
									onlinePlayer.sendMessage(OWmsg("Health: " + health + " | Health afterwards: " + healthFin));
									onlinePlayer.sendMessage(OWmsg("Result: " + ChatColor.GREEN + "Not a health hacker."));
								}
							}
						}
						//after that set the players health to the old health + 1, capped at 20
						if (health <= 19){
							// Heals one point after the test without going past 20, for example
							// 12.5 becomes 13.5 and 19.5 becomes 20.
							targetPlayer.setHealth(health+1);
						} else {
							targetPlayer.setHealth(20);
						}
					} else {
						player.sendMessage(OWmsg("Usage: " + args[0] + " is not a valid player!"));
					}
				} else {
					player.sendMessage(OWmsg("Usage: /explode <playername>"));
				}
			} else {
				player.sendMessage(OWmsg(Lang.NOTALLOWED.toString()));
			}
		}
		//every branch sends its own usage and errors
		return true;
	}
	
	//function for overwatch msg
	private String OWmsg(String addition){
		// Every message from this class starts with the same coloured [OW] tag.
		return ChatColor.WHITE + "[" + ChatColor.DARK_AQUA + "OW" + ChatColor.WHITE + "] " + addition;
	}
	
	//function for is that a number
	private boolean isInteger(String str) {
	  // Accepts anything Integer.parseInt accepts, including a sign such as "-3" or "+5". It
	  // rejects values outside the int range, so a negative amount gives an end time in the past.
	  try {
	    Integer.parseInt(str);
	    return true;
	  } catch(NumberFormatException nfe) {
	    return false;
	  }
	}
}
