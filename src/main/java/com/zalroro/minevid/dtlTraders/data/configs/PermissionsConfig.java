/*
 * Maps permission keys to node names held in a YAML file and decides whether a player holds a
 * node. On construction the file is copied from the bundled default if missing, and then any
 * missing command node is written to it. hasPermission resolves the configured node for a key and
 * picks a wildcard group by text found in the key. It grants access when the player holds the
 * admin wildcard, the group wildcard or the node itself.
 */
package com.zalroro.minevid.dtlTraders.data.configs;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

public class PermissionsConfig extends Config {

    public PermissionsConfig(Main plugin, String name) {
        super(plugin, name, false);
        // Runs after the superclass constructor has made sure the file exists.
        checkChanges();
    }

    private void checkChanges() {
        // Reads its own copy from disk, so additions reach get() once the config is loaded after
        // this.
        FileConfiguration c = YamlConfiguration.loadConfiguration(getFile());
        if (c == null) return;
        // Each absent command key is set to its default node name and the file is rewritten right
        // away. A failed write is only reported, and the file then stays without that key.
        if (c.getString("commands.info") == null) {
            c.set("commands.info", "dtltraders.info");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.loadconfig") == null) {
            c.set("commands.loadconfig", "dtltraders.loadconfig");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.save") == null) {
            c.set("commands.save", "dtltraders.save");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.selectors.wildcard") == null) {
            // The selector wildcard sits under commands.selectors rather than under wildcards,
            // where the other group wildcards used by hasPermission live.
            c.set("commands.selectors.wildcard", "dtltraders.commands.selector");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.selectors.back") == null) {
            c.set("commands.selectors.back", "dtltraders.commands.selector.back");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.selectors.exit") == null) {
            c.set("commands.selectors.exit", "dtltraders.commands.selector.exit");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.selectors.next") == null) {
            c.set("commands.selectors.next", "dtltraders.commands.selector.next");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.selectors.buy") == null) {
            c.set("commands.selectors.buy", "dtltraders.commands.selector.buy");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.selectors.sell") == null) {
            c.set("commands.selectors.sell", "dtltraders.commands.selector.sell");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.selectors.trade") == null) {
            c.set("commands.selectors.trade", "dtltraders.commands.selector.trade");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
        if (c.getString("commands.open") == null) {
            c.set("commands.open", "dtltraders.open");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the permissions config!");
                e.printStackTrace();
            }
        }
    }

    /**
     * permissionKey is a config path such as commands.open, not a node name; the value stored at
     * that path is the node that is checked.
     */
    public boolean hasPermission(Player player, String permissionKey) {
        Permission permission;
        // A node the plugin manager has registered is used as registered. Otherwise a new
        // unregistered Permission with the configured name is built, and Bukkit gives that the
        // operator-only default when the player has no explicit value for it.
        if (Bukkit.getPluginManager().getPermission(get().getString(permissionKey)) == null)
            permission = new Permission(get().getString(permissionKey));
        else
            permission = Bukkit.getPluginManager().getPermission(get().getString(permissionKey));
        // The admin wildcard is part of every branch and comes first in each check, so it grants
        // every key.
        Permission adminWildcard;
        // The node names under wildcards are not added by checkChanges. They are read through
        // get(), which falls back to the bundled file's defaults when they are absent from the
        // file.
        if (Bukkit.getPluginManager().getPermission(get().getString("wildcards.admin-wildcard")) == null)
            adminWildcard = new Permission(get().getString("wildcards.admin-wildcard"));
        else
            adminWildcard = Bukkit.getPluginManager().getPermission(get().getString("wildcards.admin-wildcard"));
        // Branches test substrings in a fixed order, so a key containing both shop and page uses
        // the shop wildcard. A key matching none of them, such as commands.open, is granted only
        // by the admin wildcard or the node itself.
        if (permissionKey.contains("shop")) {
            Permission shopWildcard;
            if (Bukkit.getPluginManager().getPermission(get().getString("wildcards.shop-wildcard")) == null)
                shopWildcard = new Permission(get().getString("wildcards.shop-wildcard"));
            else
                shopWildcard = Bukkit.getPluginManager().getPermission(get().getString("wildcards.shop-wildcard"));
            // The checks short-circuit from left to right, so the node itself is checked only when
            // neither wildcard is held.
            return player.hasPermission(adminWildcard) || player.hasPermission(shopWildcard) || player.hasPermission(permission);
        } else if (permissionKey.contains("page")) {
            Permission pageWildcard;
            if (Bukkit.getPluginManager().getPermission(get().getString("wildcards.page-wildcard")) == null)
                pageWildcard = new Permission(get().getString("wildcards.page-wildcard"));
            else
                pageWildcard = Bukkit.getPluginManager().getPermission(get().getString("wildcards.page-wildcard"));
            return player.hasPermission(adminWildcard) || player.hasPermission(pageWildcard) || player.hasPermission(permission);
        } else if (permissionKey.contains("items")) {
            Permission itemsWildcard;
            if (Bukkit.getPluginManager().getPermission(get().getString("wildcards.items-wildcard")) == null)
                itemsWildcard = new Permission(get().getString("wildcards.items-wildcard"));
            else
                itemsWildcard = Bukkit.getPluginManager().getPermission(get().getString("wildcards.items-wildcard"));
            return player.hasPermission(adminWildcard) || player.hasPermission(itemsWildcard) || player.hasPermission(permission);
        } else if(permissionKey.contains("selectors")) {
            Permission selectorWildcard;
            if(Bukkit.getPluginManager().getPermission(get().getString("commands.selectors.wildcard")) == null)
                selectorWildcard  = new Permission(get().getString("commands.selectors.wildcard"));
            else
                selectorWildcard = Bukkit.getPluginManager().getPermission(get().getString("commands.selectors.wildcard"));
            return player.hasPermission(adminWildcard) || player.hasPermission(selectorWildcard) || player.hasPermission(permission);
        } else
            return player.hasPermission(adminWildcard) || player.hasPermission(permission);
    }
}
