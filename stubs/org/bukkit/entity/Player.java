// Stand-in for the Bukkit API (org.bukkit.entity.Player), not the real one: a player on the
// stand-in server, whose messages print as [NAME] message.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, Entity {
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private volatile Location location;
    private volatile float walkSpeed = 0.2f;
    private volatile boolean invulnerable;

    public Player(String name, boolean op, Location location) {
        this.name = name;
        this.op = op;
        this.location = location;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public boolean hasPermission(String node) {
        // Ops hold only the nodes granted to them here; in Bukkit, undefined nodes default to true
        // for ops.
        return permissions.contains(node);
    }

    public boolean isOp() {
        return op;
    }

    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    /** Host side: grants a permission node. */
    public void grant(String node) {
        permissions.add(node);
    }

    /** Host side: the player's data as the server saves it when the player leaves, for the next join. */
    public Player saved() {
        Player copy = new Player(name, op, location);
        copy.permissions.addAll(permissions);
        copy.walkSpeed = walkSpeed;
        copy.invulnerable = invulnerable;
        return copy;
    }

    /** Host side: what the server's look line prints. */
    public String look() {
        int x = (int) Math.floor(location.getX());
        int z = (int) Math.floor(location.getZ());
        return location.getX() + " " + location.getY() + " " + location.getZ() + " " + getWorld().getBiome(x, z)
                + " walk speed " + walkSpeed + " invulnerable " + invulnerable;
    }
}
