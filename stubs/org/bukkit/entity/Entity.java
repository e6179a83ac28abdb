// Stand-in for the Bukkit API (org.bukkit.entity.Entity), not the real one.
package org.bukkit.entity;

public interface Entity {
}
