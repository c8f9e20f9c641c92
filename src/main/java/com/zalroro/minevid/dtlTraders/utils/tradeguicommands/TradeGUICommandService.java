/*
 * Registers itself with the Bukkit plugin manager on construction so it receives player command
 * events; its preprocess handler has an empty body, leaving every command untouched.
 */
package com.zalroro.minevid.dtlTraders.utils.tradeguicommands;

import com.zalroro.minevid.dtlTraders.Main;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class TradeGUICommandService implements Listener {
    private final Main plugin;

    public TradeGUICommandService(Main plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerCommandPreProcessEvent(PlayerCommandPreprocessEvent event) {
    }
}
