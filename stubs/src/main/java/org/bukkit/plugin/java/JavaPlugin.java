// Stand-in of the game server API's JavaPlugin: a plug-in's data folder, bundled resources,
// logger, commands and enabled state.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URL resourceBase;
    private Logger logger;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /**
     * Called by the server right after it creates the plug-in. resourceBase is the folder or jar
     * root that holds the plugin.yml, or null for a plug-in built into the server.
     */
    @SuppressWarnings("unchecked")
    public final void init(CraftServer server, PluginDescriptionFile description, File dataFolder, URL resourceBase) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.resourceBase = resourceBase;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        // The log prefix is always the name, whereas the API's plug-in logger uses the
        // description's prefix when one is set.
        String name = description.getName();
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Only usage and aliases are read here; the API also applies description, permission and
        // permission-message.
        description.getCommands().forEach((commandName, values) -> {
            PluginCommand command = new PluginCommand(commandName, this);
            if (values.get("usage") != null) {
                command.setUsage(String.valueOf(values.get("usage")));
            }
            if (values.get("aliases") instanceof List) {
                command.setAliases((List<String>) values.get("aliases"));
            }
            commands.put(commandName.toLowerCase(), command);
        });
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Public here; the API's setEnabled is protected and final.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public InputStream getResource(String filename) {
        try {
            if (resourceBase == null) {
                return getClass().getClassLoader().getResourceAsStream(filename);
            }
            return new URL(resourceBase, filename).openStream();
        } catch (IOException ex) {
            return null;
        }
    }

    public PluginCommand getCommand(String name) {
        // Looks only in this plug-in's own commands, whereas the API asks the server and also
        // tries the "pluginname:command" form.
        return commands.get(name.toLowerCase());
    }

    public Map<String, PluginCommand> getCommands() {
        return commands;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
