// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection), not the real one.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    String getString(String path);
}
