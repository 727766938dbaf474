// Stand-in for a server that loads one Bukkit plug-in, and its console: lines on standard input
// play the players, and every message, broadcast and kick is printed (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

import standin.BanRecordSite;

public class Server {
	static final String VERSION = "standin-server 1.0";

	private record Handler(Listener listener, Method method) {
	}

	private record Task(long due, Runnable task) {
	}

	public final Set<String> defaultPermissions = new HashSet<String>();
	private final File folder;
	private final PrintStream out;
	private final World world = new World(this);
	private final List<Player> players = new ArrayList<Player>();
	private final List<Handler> handlers = new ArrayList<Handler>();
	private final PriorityQueue<Task> tasks = new PriorityQueue<Task>(Comparator.comparingLong(Task::due));
	private long tick;
	private JavaPlugin plugin;
	// the console runs a line that starts with /, with every permission
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print("to console: " + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	// java -jar standin-server.jar <plug-in jar> <server folder> [ban records file]
	public static void main(String[] args) throws Exception {
		if (args.length > 2) {
			BanRecordSite.start(new File(args[2]));
		}
		Server server = new Server(new File(args[1]), System.out);
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (System.console() == null) {
				System.out.println("> " + line);
			}
			server.handle(line);
		}
		System.exit(0);
	}

	public void load(File jar) throws Exception {
		File plugins = new File(folder, "plugins");
		plugins.mkdirs();
		plugin = JavaPlugin.load(this, jar, plugins);
		plugin.onEnable();
	}

	// one console line: join <name> <ip> [uuid], quit|op <name>, gamemode <name> <mode>,
	// move <name> <x> <y> <z>, wait <seconds>, [<name>] /<command> [args] or <name> <chat>
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].isEmpty()) {
				return;
			} else if (words[0].equals("join")) {
				join(words[1], words[2], words.length > 3 ? UUID.fromString(words[3]) : UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes()));
				return;
			} else if (words[0].startsWith("/")) {
				command(console, words);
				return;
			} else if (words[0].equals("wait")) {
				advance(20 * Long.parseLong(words[1]));
				return;
			}
			boolean admin = List.of("quit", "op", "gamemode", "move").contains(words[0]);
			Player player = getPlayerExact(admin ? words[1] : words[0]);
			if (player == null) {
				print((admin ? words[1] : words[0]) + " is not online");
			} else if (words[0].equals("quit")) {
				// No quit event is fired here, unlike Bukkit, so listeners never learn the player
				// left.
				players.remove(player);
				print(player.getName() + " left");
			} else if (words[0].equals("op")) {
				player.op = true;
				print(player.getName() + " is now an op");
			} else if (words[0].equals("gamemode")) {
				player.gameMode = GameMode.valueOf(words[2].toUpperCase());
				print(player.getName() + " is now in " + player.gameMode);
			} else if (words[0].equals("move")) {
				move(player, new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			} else if (words.length > 1 && words[1].startsWith("/")) {
				command(player, Arrays.copyOfRange(words, 1, words.length));
			} else {
				chat(player, line.trim().substring(words[0].length()).trim());
			}
		} catch (Exception e) {
			print("cannot do \"" + line + "\": " + e);
		}
	}

	// a login that a listener disallows does not join
	void join(String name, String ip, UUID uuid) throws Exception {
		PlayerPreLoginEvent login = new PlayerPreLoginEvent(uuid);
		fire(login);
		if (login.getResult() != PlayerPreLoginEvent.Result.ALLOWED) {
			print("login refused for " + name + ": " + login.getKickMessage());
			return;
		}
		Player player = new Player(this, name, uuid, new InetSocketAddress(InetAddress.getByName(ip), 50000));
		players.add(player);
		print(name + " joined from " + ip);
		fire(new PlayerJoinEvent(player));
	}

	void command(CommandSender sender, String[] words) {
		String label = words[0].substring(1);
		Command cmd = plugin.getCommand(label.toLowerCase());
		if (cmd == null || cmd.getExecutor() == null || !plugin.isEnabled()) {
			sender.sendMessage("Unknown command: /" + label);
			return;
		}
		try {
			// like a server, a false return shows the command's usage, here its default "/<name>"
			if (!cmd.getExecutor().onCommand(sender, cmd, label, Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage("/" + cmd.getLabel());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
		}
	}

	void chat(Player player, String message) {
		AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, message);
		fire(chat);
		if (!chat.isCancelled()) {
			// The original text is broadcast, so a message or format a listener sets has no
			// effect, unlike Bukkit, which sends the event's formatted message.
			broadcastMessage("<" + player.getName() + "> " + message);
		}
	}

	// a listener that teleports the player keeps it where it was sent
	void move(Player player, Location to) {
		Location from = player.getLocation();
		fire(new PlayerMoveEvent(player, from, to));
		if (player.getLocation() == from) {
			player.location = to;
		}
		print(player.getName() + " is at " + player.getLocation());
	}

	// time passes; tasks that fall due run in order
	void advance(long ticks) {
		long end = tick + ticks;
		while (!tasks.isEmpty() && tasks.peek().due() <= end) {
			Task task = tasks.poll();
			tick = task.due();
			task.task().run();
		}
		tick = end;
	}

	public void schedule(Runnable task, long delay) {
		tasks.add(new Task(tick + delay, task));
	}

	public Server getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin owner) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(listener, method));
			}
		}
	}

	void fire(Object event) {
		if (!plugin.isEnabled()) {
			return;
		}
		// Handlers run in registration order and receive cancelled events too; Bukkit orders them
		// by EventHandler priority and skips ignoreCancelled handlers for cancelled events.
		for (Handler handler : handlers) {
			if (handler.method().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (ReflectiveOperationException e) {
					(e.getCause() == null ? e : e.getCause()).printStackTrace();
				}
			}
		}
	}

	public List<Player> getOnlinePlayers() {
		return new ArrayList<Player>(players);
	}

	public Player getPlayerExact(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public World getWorld() {
		return world;
	}

	public boolean isDefaultPermission(String permission) {
		return defaultPermissions.contains(permission);
	}

	public int broadcastMessage(String message) {
		print("broadcast: " + message);
		return players.size();
	}

	public void kick(Player player, String message) {
		// Kicking only removes and prints; Bukkit also fires kick and quit events, which this stub
		// skips.
		if (players.remove(player)) {
			print("kicked " + player.getName() + ": " + message);
		}
	}

	public void print(String message) {
		out.println(message.replaceAll("\u00a7.", ""));
	}
}
