/*
 * Teleports a player to a random standing spot inside a rectangle around a configurable centre,
 * rejecting columns whose biome is on an exclusion list, and provides the commands that manage
 * that centre, the rectangle's half-widths, the biome lists and the message language. The settings
 * live in data.yml. They are loaded into the shared config field, read back through small getters,
 * and written to disk by the command handlers as each value changes. onEnable restores the lists
 * and per-player languages from that file and wires the listener, executors and tab completers.
 * The listener records damage times, which gate the self-teleport; a per-sender cooldown map
 * limits reuse. After each teleport, freezePlayer holds the player still and invulnerable for 100
 * ticks. Every message branches on "RU" or "EN" as chosen by language or languageC.
 */
package briteren.random_teleport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Owns all state shared by the commands. The executor, listener and rtp completer classes are
 * inner, non-static classes, so they read and write these same fields, maps and config object
 * directly.
 */
public final class Random_teleport extends JavaPlugin {
    /**
     * The only file the plugin reads and writes. It sits in the plugin's data folder and is
     * resolved when the plugin object is built.
     */
    File configFile = new File(getDataFolder(), "data.yml");
    /**
     * In-memory copy of data.yml, loaded once at construction. Every getter reads from this
     * object, and a change reaches disk only when a handler calls save on it.
     */
    YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);

    /**
     * Sender UUID mapped to the System.currentTimeMillis value of that sender's last accepted
     * teleport request. The teleport branches compare this value against cooldowns_time.
     */
    final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Player UUID mapped to the millisecond time of the last damage taken. The listener writes 0
     * on join and on death, and getLastDamageTime reads it for the self-teleport gate.
     */
    final HashMap<UUID, Long> lastDamageTime = new HashMap<>();
    /**
     * Display name mapped to the upper-case enum name, for biomes that are currently excluded.
     * rtpCommandTab clears and refills this map on every completion request.
     */
    final Map<String, String> displayToCommandMap = new HashMap<>();
    /**
     * Same as displayToCommandMap, but for biomes currently in includeBiomes. It is also rebuilt
     * on every completion request.
     */
    final Map<String, String> displayToCommandMapI = new HashMap<>();

    /**
     * Language each player chose with /lang, keyed by UUID. onEnable fills it from the players
     * section, and saveMap writes it back. A player with no entry falls back to the server
     * language in language().
     */
    Map<UUID, String> playerLanguages = new HashMap<>();

    /**
     * Players whose walk speed and invulnerability freezePlayer has not yet restored.
     */
    final Set<UUID> frozenPlayers = new HashSet<>();

    /**
     * Minimum gap in milliseconds between two accepted teleport requests from the same sender:
     * 5000 ms is 5 seconds.
     */
    long cooldowns_time = 5000;
    /**
     * Milliseconds a player must go without damage before a self-teleport is allowed: 10000 ms is
     * 10 seconds.
     */
    long cooldowns_timeD = 10000;

    /**
     * Biomes that the random search skips. Subcommands change this list at runtime and write it
     * under biomes-black-list, which onEnable reads back.
     */
    List<Biome> excludedBiomes = new ArrayList<>(Arrays.asList(
            Biome.OCEAN,
            Biome.RIVER,
            Biome.DEEP_OCEAN,
            Biome.WARM_OCEAN,
            Biome.LUKEWARM_OCEAN,
            Biome.DEEP_LUKEWARM_OCEAN,
            Biome.COLD_OCEAN,
            Biome.DEEP_WARM_OCEAN,
            Biome.DEEP_COLD_OCEAN
    ));

    /**
     * Biomes that the excludeBiome completion offers. The random search itself reads only
     * excludedBiomes. The removeAll calls and the move operations in the include/exclude handlers
     * keep the two lists from sharing a biome.
     */
    List<Biome> includeBiomes = new ArrayList<>(Arrays.asList(
            Biome.PLAINS,
            Biome.DESERT,
            Biome.MOUNTAINS,
            Biome.FOREST,
            Biome.TAIGA,
            Biome.SWAMP,
            Biome.NETHER_WASTES,
            Biome.THE_END,
            Biome.FROZEN_OCEAN,
            Biome.FROZEN_RIVER,
            Biome.SNOWY_TUNDRA,
            Biome.SNOWY_MOUNTAINS,
            Biome.MUSHROOM_FIELDS,
            Biome.MUSHROOM_FIELD_SHORE,
            Biome.BEACH,
            Biome.DESERT_HILLS,
            Biome.WOODED_HILLS,
            Biome.TAIGA_HILLS,
            Biome.MOUNTAIN_EDGE,
            Biome.JUNGLE,
            Biome.JUNGLE_HILLS,
            Biome.JUNGLE_EDGE,
            Biome.DEEP_FROZEN_OCEAN,
            Biome.BAMBOO_JUNGLE,
            Biome.BAMBOO_JUNGLE_HILLS,
            Biome.SOUL_SAND_VALLEY,
            Biome.CRIMSON_FOREST,
            Biome.WARPED_FOREST,
            Biome.BASALT_DELTAS,
            Biome.SAVANNA,
            Biome.SAVANNA_PLATEAU,
            Biome.BADLANDS,
            Biome.WOODED_BADLANDS_PLATEAU,
            Biome.BADLANDS_PLATEAU,
            Biome.SMALL_END_ISLANDS,
            Biome.END_MIDLANDS,
            Biome.END_HIGHLANDS,
            Biome.END_BARRENS,
            Biome.SUNFLOWER_PLAINS,
            Biome.DESERT_LAKES,
            Biome.GRAVELLY_MOUNTAINS,
            Biome.FLOWER_FOREST,
            Biome.TAIGA_MOUNTAINS,
            Biome.SWAMP_HILLS,
            Biome.ICE_SPIKES,
            Biome.MODIFIED_JUNGLE,
            Biome.MODIFIED_JUNGLE_EDGE,
            Biome.TALL_BIRCH_FOREST,
            Biome.TALL_BIRCH_HILLS,
            Biome.DARK_FOREST,
            Biome.BIRCH_FOREST,
            Biome.BIRCH_FOREST_HILLS,
            Biome.DARK_FOREST_HILLS,
            Biome.SNOWY_TAIGA,
            Biome.SNOWY_TAIGA_HILLS,
            Biome.SNOWY_TAIGA_MOUNTAINS,
            Biome.GIANT_TREE_TAIGA,
            Biome.GIANT_TREE_TAIGA_HILLS,
            Biome.GIANT_SPRUCE_TAIGA,
            Biome.GIANT_SPRUCE_TAIGA_HILLS,
            Biome.MODIFIED_GRAVELLY_MOUNTAINS,
            Biome.SHATTERED_SAVANNA,
            Biome.SHATTERED_SAVANNA_PLATEAU,
            Biome.ERODED_BADLANDS,
            Biome.MODIFIED_WOODED_BADLANDS_PLATEAU,
            Biome.MODIFIED_BADLANDS_PLATEAU
    ));

    /**
     * Keys in data.yml. X and Z hold the centre, long-X and long-Z the half-widths of the search
     * rectangle, and the two list keys hold biome enum names.
     */
    String keyCentreX = "X";
    String keyCentreZ = "Z";
    String keyRadiusX = "long-X";
    String keyRadiusZ = "long-Z";
    String keyServerLanguage = "server-language";
    String keyExcludedBiomes = "biomes-black-list";
    String keyIncludeBiomes = "biome-list";

    /**
     * Half-width of the search rectangle along X, default 10000. Math.abs lets a negative stored
     * value act as its positive: -500 gives a range of 500. A stored 0 is returned as 0, and the
     * teleport branches refuse to run in that case.
     */
    int radiusXI() {
        return Math.abs(config.getInt(keyRadiusX, 10000));
    }

    /**
     * Half-width along Z, read and normalised the same way as radiusXI.
     */
    int radiusZI() {
        return Math.abs(config.getInt(keyRadiusZ, 10000));
    }

    /**
     * Centre X of the search rectangle, 0 when the key is absent. /rtp centre and /centre clear
     * change it.
     */
    int valueX() {
        return config.getInt(keyCentreX, 0);
    }

    /**
     * Centre Z, read the same way as valueX.
     */
    int valueZ() {
        return config.getInt(keyCentreZ, 0);
    }

    /**
     * Picks the language for messages to a sender. A player gets their own stored choice, or else
     * the raw server-language value with EN as the default when the key is missing. Other senders
     * go through the EN/RU check below.
     */
    String language(CommandSender sender) {
        if (sender instanceof Player player) {
            return playerLanguages.getOrDefault(player.getUniqueId(), config.getString(keyServerLanguage, "EN"));
        }
        // For the console and other non-player senders, only a stored "EN" or "RU" is used. A
        // missing or any other value gives "EN".
        if (Objects.equals(config.getString(keyServerLanguage), "EN") || Objects.equals(config.getString(keyServerLanguage), "RU")) {
            return config.getString(keyServerLanguage, "EN");
        }
        return "EN";
    }

    /**
     * Same rule as the non-player branch of language(), for log lines and console replies that
     * have no sender to consult. The result is "EN" or "RU".
     */
    String languageC() {
        if (Objects.equals(config.getString(keyServerLanguage), "EN") || Objects.equals(config.getString(keyServerLanguage), "RU")) {
            return config.getString(keyServerLanguage, "EN");
        }
        return "EN";
    }

    /**
     * Scans the pairs in order and returns the command part of the first pair whose display name
     * equals the key exactly, or null when none does. Callers treat null as "use the typed text as
     * the biome name". For example, the display name for a forest gives "forest", which the caller
     * uppercases to FOREST.
     */
    public static String getBio(List<rtpCommandTab.Pair<String, String>> pairs, String key) {
        for (rtpCommandTab.Pair<String, String> pair : pairs) {
            if (pair.display().equals(key)) {
                return pair.command();
            }
        }
        return null;
    }

    /**
     * A player with no record, or one reset to 0, gives 0. The caller's currentTime - 0 is then
     * the whole epoch time in milliseconds, far above 10000, so the damage gate passes.
     */
    public long getLastDamageTime(Player player) {
        return lastDamageTime.getOrDefault(player.getUniqueId(), 0L);
    }

    /**
     * Builds a new list on each call. Each pair holds a display name and a biome enum name in
     * mixed case. Callers uppercase the second part before Biome.valueOf or before comparing with
     * Enum::name. Some biomes appear under two display names (for example beach and frozen_river),
     * and both names resolve to the same biome.
     */
    List<rtpCommandTab.Pair<String, String>> getPairs() {
        List<rtpCommandTab.Pair<String, String>> pairs = new ArrayList<>();
        pairs.add(new rtpCommandTab.Pair<>("океан", "ocean"));
        pairs.add(new rtpCommandTab.Pair<>("тепловатый_океан", "LUKEWARM_OCEAN"));
        pairs.add(new rtpCommandTab.Pair<>("глубокий_тепловатый_океан", "DEEP_LUKEWARM_OCEAN"));
        pairs.add(new rtpCommandTab.Pair<>("холодный_океан", "cold_ocean"));
        pairs.add(new rtpCommandTab.Pair<>("глубокий_холодный_океан", "deep_cold_ocean"));
        pairs.add(new rtpCommandTab.Pair<>("замёрзший_океан", "frozen_ocean"));
        pairs.add(new rtpCommandTab.Pair<>("глубокий_замёрзший_океан", "deep_frozen_ocean"));
        pairs.add(new rtpCommandTab.Pair<>("тёплый_океан", "warm_ocean"));
        pairs.add(new rtpCommandTab.Pair<>("глубокий_тёплый_океан", "deep_warm_ocean"));
        pairs.add(new rtpCommandTab.Pair<>("глубокий_океан", "deep_ocean"));
        pairs.add(new rtpCommandTab.Pair<>("лес", "forest"));
        pairs.add(new rtpCommandTab.Pair<>("цветущий_лес", "flower_forest"));
        pairs.add(new rtpCommandTab.Pair<>("тёмный_лес", "dark_forest"));
        pairs.add(new rtpCommandTab.Pair<>("берёзовый_лес", "birch_forest"));
        pairs.add(new rtpCommandTab.Pair<>("высокий_берёзовый_лес", "tall_birch_forest"));
        pairs.add(new rtpCommandTab.Pair<>("сосновый_лес", "taiga"));
        pairs.add(new rtpCommandTab.Pair<>("тайга", "taiga_hills"));
        pairs.add(new rtpCommandTab.Pair<>("заснеженная_тайга", "snowy_taiga"));
        pairs.add(new rtpCommandTab.Pair<>("холмистая_заснеженная_тайга", "snowy_taiga_hills"));
        pairs.add(new rtpCommandTab.Pair<>("горы", "mountains"));
        pairs.add(new rtpCommandTab.Pair<>("горное_поле", "mountain_edge"));
        pairs.add(new rtpCommandTab.Pair<>("скалистые_горы", "gravelly_mountains"));
        pairs.add(new rtpCommandTab.Pair<>("рельефные_скалистые_горы", "modified_gravelly_mountains"));
        pairs.add(new rtpCommandTab.Pair<>("ледяные_шипы", "ice_spikes"));
        pairs.add(new rtpCommandTab.Pair<>("равнины", "plains"));
        pairs.add(new rtpCommandTab.Pair<>("подсолнуховые_равнины", "sunflower_plains"));
        pairs.add(new rtpCommandTab.Pair<>("болото", "swamp"));
        pairs.add(new rtpCommandTab.Pair<>("холмистое_болото", "swamp_hills"));
        pairs.add(new rtpCommandTab.Pair<>("грибной_остров", "mushroom_fields"));
        pairs.add(new rtpCommandTab.Pair<>("грибное_поле", "mushroom_field_shore"));
        pairs.add(new rtpCommandTab.Pair<>("джунгли", "jungle"));
        pairs.add(new rtpCommandTab.Pair<>("окраина_джунглей", "jungle_edge"));
        pairs.add(new rtpCommandTab.Pair<>("рельефные_джунгли", "modified_jungle"));
        pairs.add(new rtpCommandTab.Pair<>("рельефные_окраина_джунглей", "modified_jungle_edge"));
        pairs.add(new rtpCommandTab.Pair<>("бамбуковые_джунгли", "bamboo_jungle"));
        pairs.add(new rtpCommandTab.Pair<>("холмистые_бамбуковые_джунгли", "bamboo_jungle_hills"));
        pairs.add(new rtpCommandTab.Pair<>("саванна", "savanna"));
        pairs.add(new rtpCommandTab.Pair<>("плато_саванны", "savanna_plateau"));
        pairs.add(new rtpCommandTab.Pair<>("выетренная_саванна", "shattered_savanna"));
        pairs.add(new rtpCommandTab.Pair<>("выветренное_плато_саванны", "shattered_savanna_plateau"));
        pairs.add(new rtpCommandTab.Pair<>("заснеженные_равнины", "snowy_tundra"));
        pairs.add(new rtpCommandTab.Pair<>("заснеженные_горы", "snowy_mountains"));
        pairs.add(new rtpCommandTab.Pair<>("замерзшая_река", "frozen_river"));
        pairs.add(new rtpCommandTab.Pair<>("пустыня", "desert"));
        pairs.add(new rtpCommandTab.Pair<>("пустынное_озеро", "desert_lakes"));
        pairs.add(new rtpCommandTab.Pair<>("пустоши", "badlands"));
        pairs.add(new rtpCommandTab.Pair<>("плато_пустоши", "badlands_plateau"));
        pairs.add(new rtpCommandTab.Pair<>("равнины_пустоши", "modified_badlands_plateau"));
        pairs.add(new rtpCommandTab.Pair<>("лес_пустоши", "wooded_badlands_plateau"));
        pairs.add(new rtpCommandTab.Pair<>("равнины_леса_пустоши", "modified_wooded_badlands_plateau"));
        pairs.add(new rtpCommandTab.Pair<>("тайга_с_гигантскими_деревьями", "giant_tree_taiga"));
        pairs.add(new rtpCommandTab.Pair<>("холмистая_тайга_с_гигантскими_деревьями", "giant_tree_taiga_hills"));
        pairs.add(new rtpCommandTab.Pair<>("заснеженные_тайга_с_гигантскими_деревьями", "giant_spruce_taiga"));
        pairs.add(new rtpCommandTab.Pair<>("холмистая_заснеженая_тайга_с_гигантскими_деревьями", "giant_spruce_taiga_hills"));
        pairs.add(new rtpCommandTab.Pair<>("песчаный_пляж", "beach"));
        pairs.add(new rtpCommandTab.Pair<>("каменистый_пляж", "stone_shore"));
        pairs.add(new rtpCommandTab.Pair<>("заснеженный_пляж", "snowy_beach"));
        pairs.add(new rtpCommandTab.Pair<>("река", "river"));
        // A second display name for beach. Because getBio and the completion maps key on the
        // display name, both names resolve to BEACH, and both are offered when BEACH is in the
        // relevant list.
        pairs.add(new rtpCommandTab.Pair<>("песчаная_река", "beach"));
        pairs.add(new rtpCommandTab.Pair<>("ледяная_река", "frozen_river"));
        pairs.add(new rtpCommandTab.Pair<>("пустоши_нижнего_мира", "nether_wastes"));
        pairs.add(new rtpCommandTab.Pair<>("базальтовые_дельты", "basalt_deltas"));
        pairs.add(new rtpCommandTab.Pair<>("багровый_лес", "crimson_forest"));
        pairs.add(new rtpCommandTab.Pair<>("искажённый_лес", "warped_forest"));
        pairs.add(new rtpCommandTab.Pair<>("долина_песка_душ", "soul_sand_valley"));
        pairs.add(new rtpCommandTab.Pair<>("край", "the_end"));
        pairs.add(new rtpCommandTab.Pair<>("малые_острова_края", "small_end_islands"));
        pairs.add(new rtpCommandTab.Pair<>("средние_острова_края", "end_midlands"));
        pairs.add(new rtpCommandTab.Pair<>("высокие_острова_края", "end_highlands"));
        pairs.add(new rtpCommandTab.Pair<>("пустынные_острова_края", "end_barrens"));

        return pairs;
    }


    /**
     * Steps run in this order: write a default file if there is none, restore the biome lists and
     * player languages, make the lists disjoint, register the listener, attach the executors and
     * then the completers, and finally log the start and the centre.
     */
    public void onEnable() {
        // Writes defaults for a missing data.yml through a local config that shadows the field.
        // The field was loaded before the file existed, so it stays empty until a handler sets
        // values. Its getters fall back to the same numbers written here: centre 0,0, half-widths
        // 10000, language EN.
        if (!configFile.exists()) {
            try {
                YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);

                config.set(keyCentreX, 0);
                config.set(keyCentreZ, 0);
                config.set(keyRadiusX, 10000);
                config.set(keyRadiusZ, 10000);
                config.set(keyServerLanguage, "EN");

                config.save(configFile);
            } catch (Exception e) {
                if (languageC().equals("RU")) {
                    getLogger().warning("Произошла ошибка при создании/сохранении конфигурационного файла: " + e.getMessage());
                } else if (languageC().equals("EN")) {
                    getLogger().warning("error occurred when creating/when saving the configuration file: " + e.getMessage());
                }
            }
        }

        // The saved biome lists and players' own languages replace the built-in lists and defaults.
        if (config.isList(keyExcludedBiomes)) {
            // The stored names are those written by the exclude/include handlers through
            // Enum::name, so Biome.valueOf can read them back. Both lists are replaced only when
            // the excluded list is present, because the handlers always write the two keys
            // together.
            excludedBiomes = config.getStringList(keyExcludedBiomes).stream().map(Biome::valueOf).collect(Collectors.toList());
            includeBiomes = config.getStringList(keyIncludeBiomes).stream().map(Biome::valueOf).collect(Collectors.toList());
        }
        // The keys under players are UUID strings, written by saveMap as players.<uuid>. Each
        // value is the "RU" or "EN" that the player chose.
        ConfigurationSection players = config.getConfigurationSection("players");
        if (players != null) {
            for (String uuid : players.getKeys(false)) {
                playerLanguages.put(UUID.fromString(uuid), players.getString(uuid));
            }
        }

        // Drops from the include list any biome that is also excluded. A biome restored on both
        // lists is then offered only for inclusion.
        includeBiomes.removeAll(excludedBiomes);

        // One listener instance handles joins, quits, damage and deaths for the life of the
        // plugin.
        Bukkit.getPluginManager().registerEvents(new event(), this);

        // getCommand returns null when plugin.yml does not declare the name. In that case the
        // executor is skipped and a message is logged instead of failing.
        PluginCommand command_rtp = getCommand("rtp");

        if (command_rtp != null) {
            command_rtp.setExecutor(new rtpCommand());
        } else {
            if (languageC().equals("RU")) {
                getLogger().info("команда 'rtp' и 'rtp centre' не найдена!");
            } else if (languageC().equals("EN")) {
                getLogger().info("The 'rtp' and 'rtp centre' commands were not found!");
            }
        }

        PluginCommand command_centre = getCommand("centre");

        if (command_centre != null) {
            command_centre.setExecutor(new centreCommand());
        } else {
            if (languageC().equals("RU")) {
                getLogger().info("команда 'centre clear' и 'centre check' не найдена!");
            } else if (languageC().equals("EN")) {
                getLogger().info("The 'centre clear' and 'centre check' commands were not found!");
            }
        }

        PluginCommand command_setRadius = getCommand("set");

        if (command_setRadius != null) {
            command_setRadius.setExecutor(new setCommand());
        } else {
            if (languageC().equals("RU")) {
                getLogger().info("команда 'set radius' не найдена");
            } else if (languageC().equals("EN")) {
                getLogger().info("the 'set radius' command was not found");
            }
        }

        PluginCommand command_lang = getCommand("lang");

        if (command_lang != null) {
            command_lang.setExecutor(new langCommand());
        } else {
            if (languageC().equals("RU")) {
                getLogger().info("команда 'lang' не найдена");
            } else if (languageC().equals("EN")) {
                getLogger().info("the 'lang' command was not found");
            }
        }

        // requireNonNull throws NullPointerException when a command is absent from plugin.yml,
        // which stops onEnable at this point. The same pattern is used for all four completers.
        Objects.requireNonNull(getCommand("rtp")).setTabCompleter(new rtpCommandTab());
        if (command_lang != null) {
            command_lang.setExecutor(new langCommand());
        } else {
            if (languageC().equals("RU")) {
                getLogger().info("автозаполнение для 'rtp' не найдено");
            } else if (languageC().equals("EN")) {
                getLogger().info("no autocomplete found for 'rtp'");
            }
        }

        Objects.requireNonNull(getCommand("centre")).setTabCompleter(new centreCommandTab());
        if (command_lang != null) {
            command_lang.setExecutor(new langCommand());
        } else {
            if (languageC().equals("RU")) {
                getLogger().info("автозаполнение для 'radius' не найдено");
            } else if (languageC().equals("EN")) {
                getLogger().info("no autocomplete found for 'radius'");
            }
        }

        Objects.requireNonNull(getCommand("set")).setTabCompleter(new setCommandTab());
        if (command_lang != null) {
            command_lang.setExecutor(new langCommand());
        } else {
            if (languageC().equals("RU")) {
                getLogger().info("автозаполнение для 'set' не найдено");
            } else if (languageC().equals("EN")) {
                getLogger().info("no autocomplete found for 'set'");
            }
        }

        Objects.requireNonNull(getCommand("lang")).setTabCompleter(new langCommandTab());
        if (command_lang != null) {
            command_lang.setExecutor(new langCommand());
        } else {
            if (languageC().equals("RU")) {
                getLogger().info("автозаполнение для 'lang' не найдено");
            } else if (languageC().equals("EN")) {
                getLogger().info("no autocomplete found for 'lang'");
            }
        }

        // Start-up log lines in the server language. languageC gives "EN" or "RU", so each pair
        // prints exactly one line.
        if (languageC().equals("RU")) {
            getLogger().info("запуск");
        } else if (languageC().equals("EN")) {
            getLogger().info("start");
        }

        // Logs the current centre so the operator can see which offset the random search will use.
        if (languageC().equals("RU")) {
            getLogger().info("установлено смещение: " + valueX() + " " + valueZ());
        } else if (languageC().equals("EN")) {
            getLogger().info("The offset has been set: " + valueX() + " " + valueZ());
        }
    }

    /**
     * Only logs. Each handler saves config as it changes a value, so nothing is written on
     * shutdown.
     */
    public void onDisable() {
        if (languageC().equals("RU")) {
            getLogger().info("остановка");
        } else if (languageC().equals("EN")) {
            getLogger().info("stop");
        }
    }

    /**
     * Stops walking and gives invulnerability right after a teleport, then restores them 5 * 20 =
     * 100 ticks later, which is 5 seconds at the normal 20 ticks per second. 0.2 is the walk speed
     * it restores. A player who leaves before then gets them back on quit, before the server saves
     * the player.
     */
    void freezePlayer(Player player) {
        // Walk speed 0 stops movement from walking keys. Invulnerability protects the player while
        // the surroundings load after the teleport.
        player.setWalkSpeed(0);
        player.setInvulnerable(true);
        // The UUID is recorded so that onPlayerQuit can tell whether a player is still frozen when
        // leaving.
        frozenPlayers.add(player.getUniqueId());

        // The task is scheduled on the server thread and keeps the Player object captured here. It
        // undoes the three changes above when it runs.
        new BukkitRunnable() {
            public void run() {
                frozenPlayers.remove(player.getUniqueId());
                player.setWalkSpeed(0.2f);
                player.setInvulnerable(false);
            }
        }.runTaskLater(this, 5 * 20);
    }

    /**
     * Copies every language entry into config under players.<uuid>, then saves the whole config.
     * The save also writes the centre, half-widths and biome lists already held in memory. The
     * sender only chooses the language of the warning that is logged on failure.
     */
    void saveMap(CommandSender sender) {
        for (Map.Entry<UUID, String> entry : playerLanguages.entrySet()) {
            config.set("players." + entry.getKey().toString(), entry.getValue());
        }
        if (configFile == null) {
            configFile = new File(getDataFolder(), "data.yml");
            config = YamlConfiguration.loadConfiguration(configFile);
        }
        try {
            config.save(configFile);
        } catch (Exception e) {
            if (language(sender).equals("RU")) {
                getLogger().warning("Произошла ошибка при создании/сохранении конфигурационного файла: " + e.getMessage());
            } else if (language(sender).equals("EN")) {
                getLogger().warning("error occurred when creating/when saving the configuration file: " + e.getMessage());
            }
        }
    }

    /**
     * Keeps lastDamageTime current and undoes a freeze for a player who leaves. Writing 0 on join
     * and on death clears the damage gate, so a rejoining or respawned player can self-teleport
     * straight away, subject to the cooldown.
     */
    class event implements Listener {

        @EventHandler
        public void onPlayerJoin(PlayerJoinEvent event) {
            Player player = event.getPlayer();
            lastDamageTime.put(player.getUniqueId(), 0L);
        }

        @EventHandler
        public void onPlayerQuit(PlayerQuitEvent event) {
            Player player = event.getPlayer();
            // Set.remove returns true only when the UUID was still present, so players who are not
            // frozen are left alone. The delayed task from freezePlayer still runs later and sets
            // the same values again.
            if (frozenPlayers.remove(player.getUniqueId())) {
                player.setWalkSpeed(0.2f);
                player.setInvulnerable(false);
            }
        }

        @EventHandler
        public void onPlayerDamage(EntityDamageEvent event) {
            if (event.getEntity() instanceof Player player) {
                lastDamageTime.put(player.getUniqueId(), System.currentTimeMillis());
            }
        }

        @EventHandler
        public void onPlayerDeath(PlayerDeathEvent event) {
            // Death resets the record to 0, so damage taken just before dying does not block a
            // teleport after respawn.
            Player player = event.getEntity();
            lastDamageTime.put(player.getUniqueId(), 0L);
        }
    }

    /**
     * Dispatches on args[0]: the exact words centre, excludeBiome, includeBiome and blockedBiome;
     * then the name of an online player, which teleports that player; otherwise a usage message.
     * With no arguments, the sender teleports themselves.
     */
    class rtpCommand implements CommandExecutor {

        @Override
        public boolean onCommand(CommandSender sender, Command command, String
                label, String[] args) {
            // The executor is attached only to rtp, so this check always holds when called through
            // that registration.
            if (command.getName().equalsIgnoreCase("rtp")) {
                if (args.length >= 1) {
                    if (args[0].equals("centre")) {
                        if (sender instanceof Player player) {
                            // Only player senders are checked. The console and other senders set
                            // the centre without a permission.
                            if (!player.hasPermission("random_teleport.rtp_centre") && !player.isOp()) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("У вас нет прав для выполнения этой команды!");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("You don't have the rights to execute this command!");
                                }
                                return true;
                            }
                        }
                        int x;
                        int z;
                        try {
                            // A missing args[1] or args[2] throws ArrayIndexOutOfBoundsException
                            // here, which the catch below turns into the usage line. The "~" form
                            // needs a Player to read a location from.
                            if (args[1].equals("~") || args[2].equals("~")) {
                                if (sender instanceof Player player) {
                                    Location location = player.getLocation();

                                    // Each axis is chosen on its own: "~ 300" keeps the player's X
                                    // and sets Z to 300. The (int) cast truncates toward zero, so
                                    // an X of -12.7 becomes -12.
                                    x = args[1].equals("~") ? (int) location.getX() : Integer.parseInt(args[1]);
                                    z = args[2].equals("~") ? (int) location.getZ() : Integer.parseInt(args[2]);
                                } else {
                                    if (language(sender).equals("RU")) {
                                        sender.sendMessage("'~' могут использовать только игроки");
                                    } else if (language(sender).equals("EN")) {
                                        sender.sendMessage("'~' can only be used by players");
                                    }
                                    return true;
                                }
                            } else {
                                x = Integer.parseInt(args[1]);
                                z = Integer.parseInt(args[2]);
                            }

                            // Both values are set in memory before the save. valueX and valueZ
                            // then read back these same values for the confirmation message.
                            config.set(keyCentreX, x);
                            config.set(keyCentreZ, z);

                            if (configFile == null) {
                                configFile = new File(getDataFolder(), "data.yml");
                                config = YamlConfiguration.loadConfiguration(configFile);
                            }
                            try {
                                config.save(configFile);
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("переменные установлены в значении: по X: " + valueX() + " по Z: " + valueZ());
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("the variables are set to: by X: " + valueX() + " by Z: " + valueZ());
                                }
                                return true;
                            } catch (Exception e) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("Ошибка при сохранении конфигурации.");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("Error saving the configuration.");
                                }
                                return true;
                            }
                        } catch (NumberFormatException e) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("неверный формат числа");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("incorrect number format");
                            }
                            return true;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("использование: /rtp centre <x> <z>");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("usage: /rtp centre <x> <z>");
                            }
                            return true;
                        }
                    } else if (args[0].equals("excludeBiome")) {
                        // Runs before the permission check, so the lists are made disjoint even
                        // when the sender is refused.
                        includeBiomes.removeAll(excludedBiomes);
                        if (sender instanceof Player player) {
                            // The non-short-circuit | gives the same result as || here; both sides
                            // are plain permission reads.
                            if (!(player.hasPermission("random_teleport.rtp_excludeBiome") | player.isOp())) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("У вас нет прав для выполнения этой команды!");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("You don't have the rights to execute this command!");
                                }
                                return true;
                            }
                        }

                        // Declared outside the try so that the IllegalArgumentException handler
                        // can echo what was typed. It remains null only when args[1] is missing,
                        // and that case goes to the ArrayIndexOutOfBoundsException handler
                        // instead.
                        String bio = null;
                        try {
                            bio = args[1];
                            // RU senders may type a display name, which getBio translates. Its
                            // null result falls back to the raw text, so enum names still work for
                            // them. EN senders must type the enum name, in any case.
                            if (language(sender).equals("RU")) {
                                bio = getBio(getPairs(), args[1]);
                                if (bio == null) {
                                    bio = args[1];
                                }
                            }
                            // toUpperCase turns "warm_ocean" into WARM_OCEAN. Biome.valueOf throws
                            // IllegalArgumentException for any name that is not an enum constant,
                            // which the handler reports as a biome that does not exist.
                            Biome biome = Biome.valueOf(bio.toUpperCase());

                            // Rejecting a duplicate keeps a biome from being listed twice in
                            // excludedBiomes and in the saved list.
                            if (excludedBiomes.contains(biome)) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("Биом " + biome + " уже есть в списке исключенных");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("Biomes " + biome + " is already in the excluded list");
                                }
                                return true;
                            }

                            // The biome moves between the two lists: it is added to excluded and
                            // removed from included. Both lists are then written by enum name, the
                            // form that onEnable passes to Biome.valueOf.
                            excludedBiomes.add(biome);

                            includeBiomes.remove(biome);

                            config.set(keyExcludedBiomes, excludedBiomes.stream().map(Enum::name).collect(Collectors.toList()));

                            config.set(keyIncludeBiomes, includeBiomes.stream().map(Enum::name).collect(Collectors.toList()));

                            if (configFile == null) {
                                configFile = new File(getDataFolder(), "data.yml");
                                config = YamlConfiguration.loadConfiguration(configFile);
                            }

                            // A failed save is logged on the server but not reported to the
                            // sender. The in-memory lists keep the change either way.
                            try {
                                config.save(configFile);
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("биом " + biome + " был добавлен в список исключенных");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("Biomes " + biome + " has been added to the excluded list");
                                }
                                return true;
                            } catch (Exception e) {
                                if (language(sender).equals("RU")) {
                                    getLogger().warning("Произошла ошибка при создании/сохранении конфигурационного файла: " + e.getMessage());
                                } else if (language(sender).equals("EN")) {
                                    getLogger().warning("error occurred when creating/when saving the configuration file: " + e.getMessage());
                                }
                                return true;
                            }
                        } catch (IllegalArgumentException e) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("биом " + bio + " не существует");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("Biomes " + bio + " does not exist");
                            }
                            return true;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("использование: /rtp excludeBiome <биом>");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("usage: /rtp excludeBiome <biome>");
                            }
                            return true;
                        }
                    } else if (args[0].equals("includeBiome")) {
                        // Reconciles the lists before the permission check, as excludeBiome does.
                        includeBiomes.removeAll(excludedBiomes);
                        if (sender instanceof Player player) {
                            if (!player.hasPermission("random_teleport.includeBiome") && !player.isOp()) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("У вас нет прав для выполнения этой команды!");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("You don't have the rights to execute this command!");
                                }
                                return true;
                            }
                        }

                        // Declared outside the try for the same reason as in excludeBiome: the
                        // error message can show the unresolved text.
                        String bio = null;
                        try {
                            bio = args[1];
                            if (language(sender).equals("RU")) {
                                bio = getBio(getPairs(), args[1]);
                                if (bio == null) {
                                    bio = args[1];
                                }
                            }
                            Biome biome = Biome.valueOf(bio.toUpperCase());

                            // Only a biome that is currently excluded can be included. Any other
                            // valid biome gets a message and changes nothing.
                            if (!excludedBiomes.contains(biome)) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("Биома: " + biome + " нет в списке исключенных");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("Biome " + biome + " is not in the excluded list.");
                                }
                                return true;
                            }

                            // The reverse move: the biome leaves excludedBiomes and is appended to
                            // the end of includeBiomes. Both lists are then stored again.
                            excludedBiomes.remove(biome);

                            includeBiomes.add(biome);

                            config.set(keyExcludedBiomes, excludedBiomes.stream().map(Enum::name).collect(Collectors.toList()));

                            config.set(keyIncludeBiomes, includeBiomes.stream().map(Enum::name).collect(Collectors.toList()));

                            if (configFile == null) {
                                configFile = new File(getDataFolder(), "data.yml");
                                config = YamlConfiguration.loadConfiguration(configFile);
                            }

                            try {
                                config.save(configFile);
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("биом " + biome + " был удален из списка исключенных");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("Biomes " + biome + " was removed from the list of excluded");
                                }
                                return true;
                            } catch (Exception e) {
                                if (language(sender).equals("RU")) {
                                    getLogger().warning("Произошла ошибка при создании/сохранении конфигурационного файла: " + e.getMessage());
                                } else if (language(sender).equals("EN")) {
                                    getLogger().warning("error occurred when creating/when saving the configuration file: " + e.getMessage());
                                }
                                return true;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("использование: /rtp includeBiome <биом>");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("Usage: /rtp includeBiome <biome>");
                            }
                            return true;
                        } catch (IllegalArgumentException e) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("биом " + bio + " не существует");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("Biomes " + bio + " does not exist");
                            }
                            return true;
                        }
                    } else if (args[0].equals("blockedBiome")) {
                        if (sender instanceof Player player) {
                            if (!(player.hasPermission("random_teleport.blockedBiome") | player.isOp())) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("У вас нет прав для выполнения этой команды!");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("You don't have the rights to execute this command!");
                                }
                                return true;
                            }
                        }

                        // Lists the excluded biomes in their current list order, one per message.
                        // An empty list gets a single line instead.
                        if (excludedBiomes.isEmpty()) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("Нет запрещенных биомов для телепортации.");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("No forbidden biomes for teleportation.");
                            }
                        } else {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("Запрещенные биомы для телепортации:");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("Forbidden biomes for teleportation:");
                            }

                            for (Biome biome : excludedBiomes) {
                                sender.sendMessage("- " + biome.name());
                            }
                        }
                        return true;
                    } else if (Bukkit.getPlayer(args[0]) != null) {
                        if (sender instanceof Player player) {
                            if (!player.hasPermission("random_teleport.rtp_nick") && !player.isOp()) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("У вас нет прав для выполнения этой команды!");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("You don't have the rights to execute this command!");
                                }
                                return true;
                            }

                            long currentTime = System.currentTimeMillis();

                            UUID playerUUID = player.getUniqueId();

                            // With the sender's last use at t=1000 and a new request at t=3500,
                            // timeSinceLastUse is 2500 < 5000. secondsLeft = 2500 / 1000 = 2,
                            // because integer division rounds down, while 2.5 s actually remain.
                            if (cooldowns.containsKey(playerUUID)) {
                                long lastUseTime = cooldowns.get(playerUUID);
                                long timeSinceLastUse = currentTime - lastUseTime;

                                if (timeSinceLastUse < cooldowns_time) {
                                    long secondsLeft = (cooldowns_time - timeSinceLastUse) / 1000;
                                    if (language(sender).equals("RU")) {
                                        sender.sendMessage("Вы не можете использовать эту команду еще " + secondsLeft + " секунд");
                                    } else if (language(sender).equals("EN")) {
                                        sender.sendMessage("You cannot use this command for another " + secondsLeft + " seconds");
                                    }
                                    return true;
                                }
                            }
                            // The time is recorded before the search, so a search that finds no
                            // spot still starts the sender's cooldown.
                            cooldowns.put(playerUUID, currentTime);
                        }

                        // Random.nextInt(0) would throw IllegalArgumentException, so a zero
                        // half-width on either axis is refused before the loop. The | evaluates
                        // both calls.
                        if (radiusXI() == 0 | radiusZI() == 0) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("максимальные координаты телепортации не могут быть = 0");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("The maximum teleportation coordinates cannot be = 0");
                            }
                            return true;
                        }

                        includeBiomes.removeAll(excludedBiomes);

                        int attempt = 0, biomeRejections = 0;

                        // Two limits end the search. attempt counts columns whose biome was not
                        // excluded and whose whole height was scanned; biomeRejections counts
                        // columns rejected for an excluded biome. The loop stops after 10 scanned
                        // columns or 25 biome rejections, whichever comes first, so it always ends.
                        while ((attempt < 10) & (biomeRejections < 25)) {
                            // The target is looked up by name again on each pass, and its current
                            // world is used for the biome and block checks.
                            Player target = Bukkit.getPlayer(args[0]);
                            World world = target.getWorld();

                            Random random = new Random();

                            // With centre 100 and half-width 50, nextInt(100) gives 0 to 99, so x
                            // ranges from 100 - 50 = 50 up to 149. The lower edge can be chosen
                            // but centre + half-width cannot.
                            int x = valueX() + random.nextInt(radiusXI() * 2) - radiusXI();
                            int z = valueZ() + random.nextInt(radiusZI() * 2) - radiusZI();

                            // The biome test uses only x and z. A column whose biome is excluded
                            // counts toward the 25 rejections without any block lookups.
                            if (!excludedBiomes.contains(world.getBiome(x, z))) {
                                attempt++;
                                // Scans from the top of the world, in the Nether from its bedrock
                                // roof at y 127, down to y 1 and takes the first spot where the
                                // block and the one above are air and the block below is solid.
                                // This gives the highest open surface in the column, under the
                                // Nether roof. A column with no such spot still counts as an
                                // attempt.
                                for (int y = world.getEnvironment() == World.Environment.NETHER ? 127 : world.getMaxHeight(); y > 0; y--) {
                                    Block currentBlock = world.getBlockAt(x, y, z);
                                    Block blockBelow = world.getBlockAt(x, y - 1, z);
                                    Block blockAbove = world.getBlockAt(x, y + 1, z);

                                    // Only Material.AIR counts as open, so other air materials
                                    // such as CAVE_AIR do not match. isSolid on the block below
                                    // keeps water, lava and plants from serving as the floor.
                                    if (currentBlock.getType() == Material.AIR && blockBelow.getType().isSolid() && blockAbove.getType() == Material.AIR) {
                                        // The +0.5 offsets centre the player in the block column.
                                        // y is the lower air block, so the feet rest on top of the
                                        // solid block below.
                                        Location location = new Location(world, x + 0.5, y, z + 0.5);

                                        if (language(sender).equals("RU")) {
                                            sender.sendMessage("телепортация...");
                                        } else if (language(sender).equals("EN")) {
                                            sender.sendMessage("teleportation...");
                                        }

                                        // The freeze follows the teleport, so its 100-tick timer
                                        // starts once the target has arrived.
                                        target.teleport(location);
                                        freezePlayer(target);
                                        return true;
                                    }
                                }
                            } else biomeRejections++;
                        }
                        // The loop stops as soon as either counter reaches its limit, so at most
                        // one of the two failure messages is sent. For example, with 10 scanned
                        // columns and 24 rejections, only the first message is sent.
                        if (attempt == 10) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("не найдено подходящего места:(, повторите попытку");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("no suitable location found:(, please try again");
                            }
                        }
                        if (biomeRejections == 25) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("не найдено подходящего места:(, возможно на выбранных ограничениях координат нет подходящего биома");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("no suitable location found:(, it is possible that there is no suitable biome on the selected coordinate constraints");
                            }
                        }
                    } else {
                        if (sender instanceof Player player) {
                            // The usage list is shown only to operators or to holders of at least
                            // one rtp permission. Everyone else gets the no-rights reply.
                            // Non-player senders skip the check.
                            if (!(player.hasPermission("random_teleport.rtp_centre") | player.hasPermission("random_teleport.rtp_excludeBiome") | player.hasPermission("random_teleport.includeBiome") | player.hasPermission("random_teleport.blockedBiome") | player.hasPermission("random_teleport.rtp_nick")) && !player.isOp()) {
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("У вас нет прав для выполнения этой команды!");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("You don't have the rights to execute this command!");
                                }
                                return true;
                            }
                        }

                        if (language(sender).equals("RU")) {
                            sender.sendMessage("использование: /rtp centre / excludeBiome / includeBiome / blockedBiome  / <ник>");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("usage: /rtp centre / excludeBiome / includeBiome / blockedBiome / <nick>");
                        }
                    }
                } else {
                    // Checked before the sender type, so a console sender with a zero half-width
                    // sees this message rather than the players-only one.
                    if (radiusXI() == 0 | radiusZI() == 0) {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("максимальные координаты телепортации не могут быть = 0");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("The maximum teleportation coordinates cannot be = 0");
                        }
                        return true;
                    }

                    includeBiomes.removeAll(excludedBiomes);

                    // The checks run in a fixed order: the damage gate, then the cooldown, then
                    // the new timestamp. A player refused by the damage gate therefore does not
                    // start a new cooldown.
                    if (sender instanceof Player player) {
                        UUID playerUUID = player.getUniqueId();

                        long currentTime = System.currentTimeMillis();

                        long timeSinceLastD = currentTime - getLastDamageTime(player);

                        // Damage at t=0 and a request at t=4000 give timeSinceLastD = 4000 <
                        // 10000, so secondsLeft = 6000 / 1000 = 6.
                        if (timeSinceLastD < cooldowns_timeD) {
                            long secondsLeft = (cooldowns_timeD - timeSinceLastD) / 1000;

                            if (language(sender).equals("RU")) {
                                sender.sendMessage("вы должны не получать урон еще " + secondsLeft + " секунд перед использованием этой команды");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("You must not take damage for " + secondsLeft + " seconds before using this command.");
                            }
                            return true;
                        }

                        if (cooldowns.containsKey(playerUUID)) {
                            long lastUseTime = cooldowns.get(playerUUID);
                            long timeSinceLastUse = currentTime - lastUseTime;

                            if (timeSinceLastUse < cooldowns_time) {
                                long secondsLeft = (cooldowns_time - timeSinceLastUse) / 1000;
                                if (language(sender).equals("RU")) {
                                    sender.sendMessage("Вы не можете использовать эту команду еще " + secondsLeft + " секунд");
                                } else if (language(sender).equals("EN")) {
                                    sender.sendMessage("You cannot use this command for another " + secondsLeft + " seconds");
                                }
                                return true;
                            }
                        }
                        // Recorded before the search, so an attempt that finds no spot still
                        // blocks the next request for 5 seconds.
                        cooldowns.put(playerUUID, currentTime);

                        int attempt = 0, biomeRejections = 0;

                        // Only the two counters and the return on success end this loop. Up to 10
                        // scanned columns or 25 biome rejections.
                        while ((attempt < 10) & (biomeRejections < 25)) {
                            // The world is read from the player on each attempt, so the search
                            // covers the world the player is standing in.
                            World world = player.getWorld();

                            Random random = new Random();

                            // Same range rule as the named-player branch: centre - half-width up
                            // to centre + half-width - 1 on each axis.
                            int x = valueX() + random.nextInt(radiusXI() * 2) - radiusXI();
                            int z = valueZ() + random.nextInt(radiusZI() * 2) - radiusZI();

                            if (!excludedBiomes.contains(world.getBiome(x, z))) {
                                attempt++;
                                // Top-down scan, in the Nether from its roof at y 127: the first
                                // air block with air above and a solid block below is chosen, so
                                // the player lands on the highest standing spot in the column.
                                for (int y = world.getEnvironment() == World.Environment.NETHER ? 127 : world.getMaxHeight(); y > 0; y--) {
                                    Block currentBlock = world.getBlockAt(x, y, z);
                                    Block blockBelow = world.getBlockAt(x, y - 1, z);
                                    Block blockAbove = world.getBlockAt(x, y + 1, z);

                                    // The same three-block test as the named-player branch: air
                                    // here, air above and a solid block below.
                                    if (currentBlock.getType() == Material.AIR && blockBelow.getType().isSolid() && blockAbove.getType() == Material.AIR) {
                                        Location location = new Location(world, x + 0.5, y, z + 0.5);

                                        if (language(sender).equals("RU")) {
                                            sender.sendMessage("телепортация...");
                                        } else if (language(sender).equals("EN")) {
                                            sender.sendMessage("teleportation...");
                                        }

                                        // Teleport first, then freeze, so the 5-second protection
                                        // starts on arrival.
                                        player.teleport(location);
                                        freezePlayer(player);
                                        return true;
                                    }
                                }
                            } else biomeRejections++;
                        }
                        // At most one of these two messages fires, because the loop ends when the
                        // first counter reaches its limit.
                        if (attempt == 10) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("не найдено подходящего места:(, повторите попытку");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("no suitable location found:(, please try again");
                            }
                        }
                        if (biomeRejections == 25) {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("не найдено подходящего места:(, возможно на выбранных ограничениях координат нет подходящего биома");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("no suitable location found:(, it is possible that there is no suitable biome on the selected coordinate constraints");
                            }
                        }
                    } else {
                        // A self-teleport needs a player's location and world, so other senders
                        // get only this reply.
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("только игроки могут использовать это");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("Only players can use it");
                        }
                    }
                }
            }
            // Returning true stops Bukkit from printing the plugin.yml usage text, even for paths
            // that sent nothing.
            return true;
        }
    }

    /**
     * First argument: online player names plus each subcommand the sender may use. Second
     * argument: biome names for excludeBiome and includeBiome. RU senders get display names,
     * others get enum names. Non-player senders get no suggestions.
     */
    class rtpCommandTab implements TabCompleter {
        /**
         * display is the name shown to and typed by RU users. command is the biome enum name in
         * any case. getPairs builds these pairs, and getBio and the maps below search them.
         */
        record Pair<T, U>(T display, U command) {
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String
                alias, String[] args) {

            List<Pair<String, String>> pairs = getPairs();

            // Enum names of each list, built at the time of the request, so the suggestions follow
            // the latest exclude and include changes.
            List<String> exclude = excludedBiomes.stream()
                    .map(Enum::name)
                    .toList();

            List<String> include = includeBiomes.stream()
                    .map(Enum::name)
                    .toList();

            // Display names are recorded for biomes that are currently excluded or included.
            displayToCommandMap.clear();
            displayToCommandMapI.clear();
            for (Pair<String, String> pair : pairs) {
                // The command part is uppercased to match Enum::name. A display name whose biome
                // is in neither list, such as stone_shore when it is absent from both, appears in
                // neither map.
                if (exclude.contains(pair.command.toUpperCase())) {
                    displayToCommandMap.put(pair.display, pair.command.toUpperCase());
                }
            }

            for (Pair<String, String> pair : pairs) {
                if (include.contains(pair.command.toUpperCase())) {
                    displayToCommandMapI.put(pair.display, pair.command.toUpperCase());
                }
            }

            // Starts with every online player's name, whether or not the sender holds rtp_nick.
            // Subcommand names are added only where permitted.
            List<String> rtp_sub = new ArrayList<>();
            List<String> completions = new ArrayList<>(displayToCommandMap.keySet());

            List<String> completionsI = new ArrayList<>(displayToCommandMapI.keySet());

            for (Player player : Bukkit.getOnlinePlayers()) {
                rtp_sub.add(player.getName());
            }

            if (sender instanceof Player player) {
                if (player.hasPermission("random_teleport.rtp_centre") || player.isOp())
                    rtp_sub.add("centre");
                if (player.hasPermission("random_teleport.rtp_excludeBiome") || player.isOp())
                    rtp_sub.add("excludeBiome");
                if (player.hasPermission("random_teleport.includeBiome") || player.isOp())
                    rtp_sub.add("includeBiome");
                if (player.hasPermission("random_teleport.blockedBiome") || player.isOp())
                    rtp_sub.add("blockedBiome");

                if (args.length == 1) {
                    return rtp_sub;
                } else if (args.length == 2 && !args[0].equals("centre") && !args[0].equals("blockedBiome")) {
                    if (args[0].equals("excludeBiome") && (player.hasPermission("random_teleport.rtp_excludeBiome") || player.isOp())) {
                        if (language(sender).equals("RU")) {
                            return completionsI;
                        } else {
                            return includeBiomes.stream()
                                    .map(Enum::name)
                                    .collect(Collectors.toList());
                        }
                    } else if (args[0].equals("includeBiome") && (player.hasPermission("random_teleport.includeBiome") || player.isOp())) {
                        if (language(sender).equals("RU")) {
                            return completions;
                        } else {
                            return excludedBiomes.stream()
                                    .map(Enum::name)
                                    .collect(Collectors.toList());
                        }
                    }
                }
            }

            // An empty list, unlike null, stops Bukkit from falling back to its default
            // online-player-name suggestions.
            return Collections.emptyList();
        }
    }

    /**
     * Two actions share this command: clear resets the centre to 0,0 and saves it, and check
     * reports the current centre. Any other argument, or any other number of arguments, gets the
     * usage line.
     */
    class centreCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String
                label, String[] args) {
            if (command.getName().equalsIgnoreCase("centre")) {
                if (sender instanceof Player player) {
                    // Player senders need the centre.* permission string or operator status. Other
                    // senders skip the check.
                    if (!player.hasPermission("random_teleport.centre.*") && !player.isOp()) {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("У вас нет прав для выполнения этой команды!");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("You don't have the rights to execute this command!");
                        }
                        return true;
                    }
                }

                if (args.length == 1) {
                    if (args[0].equals("clear")) {
                        // Writes 0 into both keys rather than removing them, so valueX and valueZ
                        // return 0 from the stored values.
                        config.set(keyCentreX, 0);
                        config.set(keyCentreZ, 0);

                        if (configFile == null) {
                            configFile = new File(getDataFolder(), "data.yml");
                            config = YamlConfiguration.loadConfiguration(configFile);
                        }
                        try {
                            // The reply reads the values back through the getters, showing what
                            // config now holds.
                            config.save(configFile);
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("значения сброшены!, X = " + valueX() + ", Z = " + valueZ());
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("the values are reset!, X = " + valueX() + ", Z = " + valueZ());
                            }
                            return true;
                        } catch (Exception e) {
                            if (language(sender).equals("RU")) {
                                getLogger().warning("Произошла ошибка при создании/сохранении конфигурационного файла: " + e.getMessage());
                            } else if (language(sender).equals("EN")) {
                                getLogger().warning("error occurred when creating/when saving the configuration file: " + e.getMessage());
                            }
                            return true;
                        }
                    } else if (args[0].equals("check")) {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("смещение: по X: " + valueX() + ", по Z: " + valueZ());
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("Offset: by X: " + valueX() + ", by Z: " + valueZ());
                        }
                        return true;
                    } else {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("Использование: /centre <clear или check>");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("Using: /centre <clear or check>");
                        }
                    }
                } else {
                    if (language(sender).equals("RU")) {
                        sender.sendMessage("Использование: /centre <clear или check>");
                    } else if (language(sender).equals("EN")) {
                        sender.sendMessage("Using: /centre <clear or check>");
                    }
                }
            }
            return true;
        }
    }

    /**
     * Static because it touches no plugin state. It suggests the two centre actions for the first
     * argument only.
     */
    static class centreCommandTab implements TabCompleter {
        private final List<String> centre_sub = Arrays.asList("check", "clear");

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            if (args.length == 1) {
                return centre_sub;
            }
            // null lets Bukkit fall back to its default suggestions for later arguments.
            return null;
        }
    }

    /**
     * Sets or shows the rectangle's half-widths: "radius check" reports them, and "radius <x> <z>"
     * stores both. Missing arguments throw ArrayIndexOutOfBoundsException and bad numbers throw
     * NumberFormatException; both are caught below and answered with the usage or format message.
     */
    class setCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String
                label, String[] args) {
            if (command.getName().equalsIgnoreCase("set")) {
                if (sender instanceof Player player) {
                    if (!player.hasPermission("random_teleport.set_radius.*") && !player.isOp()) {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("У вас нет прав для выполнения этой команды!");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("You don't have the rights to execute this command!");
                        }
                        return true;
                    }
                }
                try {
                    // With no arguments at all, args[0] throws and the outer catch prints the
                    // usage line. The same happens when "radius" is given without a second
                    // argument.
                    if (!args[0].equals("radius")) {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("использование: set radius <значение> <значение> или /set radius check");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("Usage: set radius <value> <value> or /set radius check");
                        }
                        return true;
                    } else if (args[1].equals("check")) {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("максимальное расстояние по X: " + radiusXI() + " по Z: " + radiusZI());
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("maximum distance by X: " + radiusXI() + " by Z: " + radiusZI());
                        }
                        return true;
                    } else if (args.length != 3) {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("использование: set radius <значение> <значение> или /set radius check");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("Usage: set radius <value> <value> or /set radius check");
                        }
                        return true;
                    }

                    // Both numbers are parsed before anything is stored, so a zero or non-numeric
                    // value leaves the old half-widths intact. Negative values pass this check.
                    // They are stored as typed and act as positive through Math.abs in the
                    // getters: -500 gives 500.
                    if (Integer.parseInt(args[1]) == 0 | Integer.parseInt(args[2]) == 0) {
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("неверный формат числа(не может быть = 0)");
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("incorrect number format(It can't be = 0)");
                        }
                        return true;
                    }

                    // The arguments are parsed a second time to store them. The confirmation below
                    // echoes the text as typed, which can differ from what the getters later
                    // report, for example a sign.
                    config.set(keyRadiusX, Integer.parseInt(args[1]));
                    config.set(keyRadiusZ, Integer.parseInt(args[2]));

                    if (configFile == null) {
                        configFile = new File(getDataFolder(), "data.yml");
                        config = YamlConfiguration.loadConfiguration(configFile);
                    }
                    try {
                        config.save(configFile);
                        if (language(sender).equals("RU")) {
                            sender.sendMessage("радиус установлен: максимум по X: " + args[1] + " по Z: " + args[2]);
                        } else if (language(sender).equals("EN")) {
                            sender.sendMessage("The radius is set to the maximum by X: " + args[1] + " by Z: " + args[2]);
                        }
                        return true;
                    } catch (Exception e) {
                        if (language(sender).equals("RU")) {
                            getLogger().warning("Произошла ошибка при создании/сохранении конфигурационного файла: " + e.getMessage());
                        } else if (language(sender).equals("EN")) {
                            getLogger().warning("error occurred when creating/when saving the configuration file: " + e.getMessage());
                        }
                        return true;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (language(sender).equals("RU")) {
                        sender.sendMessage("использование: set radius <значение> <значение> или /set radius check");
                    } else if (language(sender).equals("EN")) {
                        sender.sendMessage("Usage: set radius <value> <value> or /set radius check");
                    }
                    return true;
                } catch (NumberFormatException e) {
                    if (language(sender).equals("RU")) {
                        sender.sendMessage("неверный формат числа");
                    } else if (language(sender).equals("EN")) {
                        sender.sendMessage("incorrect number format");
                    }
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * Static and stateless. It suggests "radius" for the first argument and "check" for the
     * second, whatever the first was. null for later arguments falls back to Bukkit's defaults.
     */
    static class setCommandTab implements TabCompleter {
        private final List<String> set_sub = List.of("radius");
        private final List<String> radius_sub = List.of("check");

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            if (args.length == 1) {
                return set_sub;
            }
            if (args.length == 2) {
                return radius_sub;
            }
            return null;
        }
    }

    /**
     * For a player, "RU" or "EN" sets that player's own language and saves all player languages.
     * For any other sender, it sets the server-wide language. "check" reports the language in use,
     * and any other word is refused. The match is case-sensitive, so "ru" goes to the default
     * branch.
     */
    class langCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String
                label, String[] args) {
            if (command.getName().equalsIgnoreCase("lang")) {
                if (args.length == 1) {
                    switch (args[0]) {
                        case "RU" -> {
                            if (sender instanceof Player player) {
                                // Only the map entry changes. The server-wide language is left as
                                // it was.
                                playerLanguages.put(player.getUniqueId(), "RU");

                                // saveMap writes every stored player language and then saves the
                                // whole config.
                                saveMap(sender);
                                // language(sender) reads the entry just stored, so the
                                // confirmation shows RU.
                                sender.sendMessage("язык установлен на - " + language(sender));
                            } else {
                                // For a non-player sender, the server-wide key changes. That key
                                // is also the fallback for every player without their own choice.
                                config.set(keyServerLanguage, "RU");

                                if (configFile == null) {
                                    configFile = new File(getDataFolder(), "data.yml");
                                    config = YamlConfiguration.loadConfiguration(configFile);
                                }
                                try {
                                    config.save(configFile);
                                    // languageC reads the value just set in memory, so it confirms
                                    // RU even if the save that follows the set fails before this
                                    // line.
                                    sender.sendMessage("язык установлен на - " + languageC());
                                } catch (Exception e) {
                                    if (languageC().equals("RU")) {
                                        getLogger().warning("Произошла ошибка при создании/сохранении конфигурационного файла: " + e.getMessage());
                                    } else if (languageC().equals("EN")) {
                                        getLogger().warning("error occurred when creating/when saving the configuration file: " + e.getMessage());
                                    }
                                }
                            }
                        }
                        case "EN" -> {
                            if (sender instanceof Player player) {
                                playerLanguages.put(player.getUniqueId(), "EN");

                                saveMap(sender);
                                // Reads back the player's new entry, giving EN.
                                sender.sendMessage("the language is set to - " + language(sender));
                            } else {
                                config.set(keyServerLanguage, "EN");

                                if (configFile == null) {
                                    configFile = new File(getDataFolder(), "data.yml");
                                    config = YamlConfiguration.loadConfiguration(configFile);
                                }
                                try {
                                    config.save(configFile);
                                    sender.sendMessage("the language is set to - " + languageC());
                                } catch (Exception e) {
                                    if (languageC().equals("RU")) {
                                        sender.sendMessage("Произошла ошибка при создании/сохранении конфигурационного файла: " + e.getMessage());
                                    } else if (languageC().equals("EN")) {
                                        sender.sendMessage("error occurred when creating/when saving the configuration file: " + e.getMessage());
                                    } else {
                                        sender.sendMessage("no such language was found!");
                                    }
                                }
                            }
                        }
                        // Reports the sender's current language, in that language.
                        case "check" -> {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("сейчас используется язык - " + language(sender));
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("The language used now is - " + language(sender));
                            }
                        }
                        default -> {
                            if (language(sender).equals("RU")) {
                                sender.sendMessage("такого языка нет!");
                            } else if (language(sender).equals("EN")) {
                                sender.sendMessage("There is no such language!");
                            }
                        }
                    }
                } else if (language(sender).equals("RU")) {
                    sender.sendMessage("использование: /lang <RU/EN> или /lang check");
                } else if (language(sender).equals("EN")) {
                    sender.sendMessage("Usage: /lang <RU/EN> or /lang check");
                } else {
                    sender.sendMessage("no such language was found!");
                }
            }
            return true;
        }
    }

    /**
     * Static and stateless. It offers the two language codes and "check" for the first argument
     * only.
     */
    static class langCommandTab implements TabCompleter {
        private final List<String> lang_sub = Arrays.asList("RU", "EN", "check");

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            if (args.length == 1) {
                return lang_sub;
            }
            return null;
        }
    }
}
