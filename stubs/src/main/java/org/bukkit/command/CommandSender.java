// Stand-in for the Bukkit API's CommandSender: whoever types a command (only players here).
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);
}
