// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitRunnable), not the real one: the task
// runs on a daemon thread, 50 ms a tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Returns nothing, unlike Bukkit's BukkitTask.
     */
    public void runTaskLater(JavaPlugin plugin, long ticks) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(ticks * 50);
                run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
