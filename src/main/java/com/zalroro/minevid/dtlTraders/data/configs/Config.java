/*
 * Wraps one YAML file in the plugin data folder and copies a bundled default into place when the
 * file is missing. The loaded configuration is created lazily by get() through reload(). reload()
 * also attaches the bundled file as defaults, so reads of keys absent from the file fall back to
 * bundled values. Shop files all share the bundled shop.yml, while other files use a bundled
 * resource named after the file.
 */
package com.zalroro.minevid.dtlTraders.data.configs;

import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Config {

    private JavaPlugin plugin;
    private String name;
    private File file;
    private FileConfiguration config;
    /**
     * When true, both the default copy and the defaults come from shop.yml instead of a resource
     * matching name.
     */
    private boolean isShop;

    public Config(JavaPlugin plugin, String name, boolean isShop) {
        this.plugin = plugin;
        this.name = name;
        this.file = new File(plugin.getDataFolder(), name);
        this.isShop = isShop;
        saveDefault();
    }

    /**
     * Used for checking changes in the main config
     */
    public void checkingChanges() {
        // Reads a separate copy from disk, so additions here do not reach an already loaded config
        // until reload() runs.
        FileConfiguration c = YamlConfiguration.loadConfiguration(getFile());
        if (c == null)
            return;
        if (c.getString("General.disable-npc-left-click") == null) {
            c.set("General.disable-npc-left-click", false);
            try {
                // The whole file is rewritten after each key that is added.
                c.save(file);
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the main config!");
                e.printStackTrace();
            }
        }
        if (c.getString("General.disable-npc-right-click") == null) {
            c.set("General.disable-npc-right-click", false);
            try {
                c.save(file);
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the main config!");
                e.printStackTrace();
            }
        }
        if (c.getString("General.currency") == null) {
            c.set("General.currency", "Valis");
            try {
                c.save(file);
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the main config!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the default config if it does not exist
     */
    public void saveDefault() {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            String[] array = name.split("/");
            if (!isShop) copy(plugin.getResource(array[array.length - 1]), file);
            else copy(plugin.getResource("shop.yml"), file);
        }
    }

    private void copy(InputStream in, File file) {
        // Both streams are closed when the block ends, and any exception, including one raised
        // while reading, is reported to the console instead of thrown.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[1048];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception ex) {
            Utils.sendConsoleMessage(ChatColor.RED + "An error occurred while copying a config file...");
            ex.printStackTrace();
        }
    }

    public void save() {
        // Nothing has been loaded yet, so there is nothing to write.
        if (config == null)
            return;

        try {
            config.save(file);
        } catch (IOException ex) {
            Utils.sendConsoleMessage(ChatColor.RED + "An error occurred while saving the config file '" + ChatColor.YELLOW + name + ChatColor.RED + "'!");
            ex.printStackTrace();
        }
    }

    public FileConfiguration get() {
        // Loads the file on first use.
        if (config == null)
            reload();
        return config;
    }

    public void reload() {
        config = YamlConfiguration.loadConfiguration(file);
        try {
            Reader defConfigStream;
            // Shop files read shop.yml; other files use the full name as the resource path, while
            // saveDefault uses only its last segment.
            if (isShop) defConfigStream = new InputStreamReader(plugin.getResource("shop.yml"), "UTF8");
            else defConfigStream = new InputStreamReader(plugin.getResource(name), "UTF8");
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            // Defaults answer reads of keys that are absent from the file.
            config.setDefaults(defConfig);
        } catch (IOException ex) {
            Utils.sendConsoleMessage(ChatColor.RED + "An error occurred while reloading config '" + ChatColor.YELLOW + file.getName() + ChatColor.RED + "'!");
            ex.printStackTrace();
        }
    }

    public File getFile() {
        return this.file;
    }
}
