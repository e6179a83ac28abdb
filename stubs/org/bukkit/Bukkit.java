// Stand-in for the Bukkit API (org.bukkit.Bukkit), not the real one: the stand-in server's players
// and plugin manager.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static PluginManager pluginManager = new PluginManager();
    private static final Map<String, Player> players = new LinkedHashMap<>();

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Only an exact name, in any case; Bukkit also falls back to a name starting with it.
     */
    public static Player getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /** Host side: a new server, with no players and no listeners. */
    public static void reset() {
        pluginManager = new PluginManager();
        players.clear();
    }

    /** Host side: the player comes online. */
    public static void join(Player player) {
        players.put(player.getName().toLowerCase(Locale.ROOT), player);
    }

    /** Host side: the player goes offline. */
    public static void quit(Player player) {
        players.remove(player.getName().toLowerCase(Locale.ROOT));
    }
}
