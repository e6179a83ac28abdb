// Stand-in for the Bukkit API (org.bukkit.command.PluginCommand), not the real one: a command that
// plugin.yml declares.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Host side: the sender typed this command. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    /** Host side: the sender pressed Tab; with no answer, the online players' names. */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        List<String> completions = completer == null ? null : completer.onTabComplete(sender, this, label, args);
        // All online names, unfiltered; Bukkit keeps only those starting with the last argument.
        return completions != null ? completions : Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }
}
