// Stand-in for the Minecraft server and its console, not the real server: loads the plugin that
// plugin.yml names, enables it, runs each line of standard input, and disables it at the end.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Drives one plugin from text lines rather than a running server: each line either acts for an
 * online player (joining, damage, death, quitting, looking) by firing the matching event, or runs
 * one of the plugin's commands as that player or the console. Unlike a real server, a quitting
 * player's saved object is handed back when that name rejoins, and only the loaded plugin's
 * commands are looked up, not built-in ones.
 */
public final class Console {
    private final World world = new World(World.Environment.NORMAL);
    private final World nether = new World(World.Environment.NETHER);
    private final Map<String, Player> saved = new HashMap<>();
    private final CommandSender console = message -> System.out.println(message);
    private final JavaPlugin plugin;

    /** Loads and enables the plugin, with plugins/ under serverFolder. */
    public Console(File serverFolder) throws Exception {
        Bukkit.reset();
        plugin = JavaPlugin.load(serverFolder);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Console server = new Console(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                System.out.println("An internal error occurred: " + e);
            }
        }
        server.stop();
    }

    /** One console line: a player's action, or a command typed at the console. */
    public void line(String line) {
        if (line.isBlank()) {
            return;
        }
        String[] words = line.trim().split(" +");
        if (words[0].equals("join") && words.length > 1) {
            World at = words.length > 2 && words[words.length - 1].equals("nether") ? nether : world;
            String key = words[1].toLowerCase(Locale.ROOT);
            Player player = saved.containsKey(key) ? saved.remove(key)
                    : new Player(words[1], words.length > 2 && words[2].equals("op"), new Location(at, 0.5, 64, 0.5));
            Bukkit.join(player);
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
        } else if (List.of("as", "tab", "damage", "die", "look", "quit").contains(words[0])) {
            Player player = words.length > 1 ? Bukkit.getPlayer(words[1]) : null;
            String[] rest = Arrays.copyOfRange(words, 2, words.length);
            if (player == null) {
                System.out.println("No such player is online");
            } else if (words[0].equals("as") || words[0].equals("tab")) {
                command(player, rest, words[0].equals("tab"));
            } else if (words[0].equals("damage")) {
                Bukkit.getPluginManager().callEvent(new EntityDamageEvent(player));
            } else if (words[0].equals("die")) {
                Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(player));
            } else if (words[0].equals("quit")) {
                Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
                Bukkit.quit(player);
                saved.put(player.getName().toLowerCase(Locale.ROOT), player.saved());
            } else {
                System.out.println(player.getName() + ": " + player.look());
            }
        } else {
            command(console, words, false);
        }
    }

    /** Disables the plugin. */
    public void stop() {
        plugin.onDisable();
    }

    // With tab, the sender pressed Tab after the words and a space, so the last argument is empty.
    private void command(CommandSender sender, String[] words, boolean tab) {
        String label = words.length == 0 ? "" : words[0].replaceFirst("^/", "");
        PluginCommand command = plugin.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length + (tab ? 1 : 0));
        if (tab) {
            args[args.length - 1] = "";
            sender.sendMessage(command.tabComplete(sender, label, args).toString());
        } else {
            command.execute(sender, label, args);
        }
    }
}
