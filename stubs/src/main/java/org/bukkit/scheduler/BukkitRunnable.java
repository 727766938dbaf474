// Stand-in for the Bukkit API's BukkitRunnable: a task the stand-in server runs after a delay in ticks (20 a second).
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	public void runTaskLater(JavaPlugin plugin, long delay) {
		plugin.getServer().schedule(this, delay);
	}
}
