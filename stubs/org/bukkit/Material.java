// Stand-in for the Bukkit API (org.bukkit.Material), not the real one: the stand-in world's blocks.
package org.bukkit;

public enum Material {
    AIR, STONE, WATER;

    public boolean isSolid() {
        return this == STONE;
    }
}
