// Stand-in for the Bukkit API's Bukkit: static access to the running stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static String getVersion() {
		return Server.VERSION;
	}

	public static Player getPlayerExact(String name) {
		return server.getPlayerExact(name);
	}

	public static int broadcastMessage(String message) {
		return server.broadcastMessage(message);
	}
}
