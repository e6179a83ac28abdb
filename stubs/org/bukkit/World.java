// Stand-in for the Minecraft server's world, not the real one. The biome of a column is set by X
// alone: each 64-block band x = 64*i .. 64*i+63 is Biome.values()[floorMod(i, count)]. Every column
// is STONE below y 64 and AIR from y 64 up, except that in a band whose biome name holds OCEAN or
// RIVER the blocks y 56..63 are WATER. The Nether is NETHER_WASTES everywhere: STONE below y 64,
// AIR y 64..119, a STONE roof y 120..127 and AIR above it.
package org.bukkit;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public class World {
    private final Environment environment;

    public World(Environment environment) {
        this.environment = environment;
    }

    public enum Environment {
        NORMAL, NETHER
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Biome getBiome(int x, int z) {
        if (environment == Environment.NETHER) {
            return Biome.NETHER_WASTES;
        }
        Biome[] biomes = Biome.values();
        return biomes[Math.floorMod(Math.floorDiv(x, 64), biomes.length)];
    }

    public int getMaxHeight() {
        // Fixed at 256 here; on the server the height depends on the world and the version.
        return 256;
    }

    public Block getBlockAt(int x, int y, int z) {
        if (environment == Environment.NETHER) {
            return new Block(y >= 64 && y < 120 || y >= 128 ? Material.AIR : Material.STONE);
        }
        if (y >= 64) {
            return new Block(Material.AIR);
        }
        String biome = getBiome(x, z).name();
        boolean water = biome.contains("OCEAN") || biome.contains("RIVER");
        return new Block(water && y >= 56 ? Material.WATER : Material.STONE);
    }
}
