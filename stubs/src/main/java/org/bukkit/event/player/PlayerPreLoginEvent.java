// Stand-in for the Bukkit API's PlayerPreLoginEvent: fired before a player joins; a disallowed login does not join.
package org.bukkit.event.player;

import java.util.UUID;

public class PlayerPreLoginEvent {
	public enum Result {
		ALLOWED, KICK_OTHER;
	}

	private final UUID uuid;
	private Result result = Result.ALLOWED;
	private String message = "";

	public PlayerPreLoginEvent(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.message = message;
	}

	public Result getResult() {
		return result;
	}

	public String getKickMessage() {
		return message;
	}
}
