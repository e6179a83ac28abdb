// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin), not the real one: a plugin that
// the stand-in server loads from the plugin.yml on the class path.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private static File loadingFolder;
    private static Map<String, Object> loadingDescription;

    private final File dataFolder;
    private final Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    // Set before the subclass's field initializers run, so they may use the data folder.
    protected JavaPlugin() {
        String name = (String) loadingDescription.get("name");
        dataFolder = new File(loadingFolder, "plugins/" + name);
        logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                System.out.println("[" + getName() + "] " + record.getMessage());
            }
        };
        Object declared = loadingDescription.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.keySet().forEach(command -> commands.put(command.toString(), new PluginCommand(command.toString())));
        }
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Host side: creates the main class that plugin.yml names, its data folder under serverFolder. */
    public static JavaPlugin load(File serverFolder) throws Exception {
        try (InputStream in = JavaPlugin.class.getResourceAsStream("/plugin.yml")) {
            loadingDescription = new Yaml().load(in);
        }
        loadingFolder = serverFolder;
        return (JavaPlugin) Class.forName((String) loadingDescription.get("main")).getDeclaredConstructor().newInstance();
    }
}
