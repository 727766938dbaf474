// Stand-in for the Bukkit API's Player: an online player of the stand-in server.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Always reports success, unlike Bukkit, where a teleport can fail and return false.
 */
public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final UUID uuid;
	private final InetSocketAddress address;
	private double health = 20;
	public boolean op;
	public GameMode gameMode = GameMode.SURVIVAL;
	public Location location = new Location(0, 64, 0);

	public Player(Server server, String name, UUID uuid, InetSocketAddress address) {
		this.server = server;
		this.name = name;
		this.uuid = uuid;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	// an op has every permission, anyone else those that plugin.yml gives by default
	@Override
	public boolean hasPermission(String permission) {
		return op || server.isDefaultPermission(permission);
	}

	@Override
	public void sendMessage(String message) {
		server.print("to " + name + ": " + message);
	}

	public void kickPlayer(String message) {
		server.kick(this, message);
	}

	public double getHealth() {
		return health;
	}

	/**
	 * No range check, unlike Bukkit, which throws for health below zero or above the maximum.
	 */
	public void setHealth(double health) {
		this.health = health;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return server.getWorld();
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public boolean teleport(Location to) {
		location = new Location(to.getX(), to.getY(), to.getZ());
		return true;
	}
}
