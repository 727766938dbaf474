// Stand-in for the Bukkit API's World: explosions that hurt the players near them.
package org.bukkit;

import org.bukkit.entity.Player;

public class World {
	private final Server server;

	World(Server server) {
		this.server = server;
	}

	// players within 1 + 4 * power blocks lose up to 10 * power health, less further away;
	// creative and spectator players take no damage
	public boolean createExplosion(Location loc, float power) {
		double reach = 1 + 4 * power;
		for (Player p : server.getOnlinePlayers()) {
			Location at = p.getLocation();
			double distance = Math.sqrt(Math.pow(at.x - loc.x, 2) + Math.pow(at.y - loc.y, 2) + Math.pow(at.z - loc.z, 2));
			boolean hurtable = p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE;
			if (hurtable && distance < reach) {
				p.setHealth(Math.max(0, p.getHealth() - 10 * power * (1 - distance / reach)));
			}
		}
		return true;
	}
}
