// Stand-in of the game server API's PluginCommand: a command owned by a plug-in, run by its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit checks permission first and throws CommandException for a disabled plug-in or a
        // failing executor; here the sender is messaged and true is returned.
        if (!owningPlugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owningPlugin.getName() + " - plugin is disabled.");
            return true;
        }
        if (executor == null) {
            return false;
        }
        boolean success;
        try {
            success = executor.onCommand(sender, this, label, args);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }
}
