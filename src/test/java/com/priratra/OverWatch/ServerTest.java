package com.priratra.OverWatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server from stubs/, loaded from plugin.yml as the console loads
 * it, and plays console lines against it.
 */
abstract class ServerTest {
	static final String ALICE = "join Alice 10.0.0.1 00000000-0000-0000-0000-00000000000a";
	static final String BOB = "join Bob 10.0.0.2 00000000-0000-0000-0000-00000000000b";
	static final String BOB_RECORD = "Players.00000000-0000-0000-0000-00000000000b.";

	@TempDir
	File folder;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	//a new server with fresh plug-in classes, as after a restart
	void start() throws Exception {
		server = new Server(folder, new PrintStream(out, true));
		server.load(new File("target/classes"));
	}

	//online op Alice and player Bob
	void startWithPlayers() throws Exception {
		start();
		run(ALICE, "op Alice", BOB);
	}

	String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return out.toString();
	}

	File file(String name) {
		return new File(folder, "plugins/OverWatch/" + name);
	}

	String read(String name) throws IOException {
		return Files.readString(file(name).toPath());
	}

	//a field of Bob's record in Players.yml
	String bob(String key) {
		return YamlConfiguration.loadConfiguration(file("Players/Players.yml")).getString(BOB_RECORD + key);
	}
}
