package com.zalroro.minevid.dtlTraders.customInventory;

import com.zalroro.minevid.dtlTraders.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

/**
 * Tracks players who have an editable inventory open that was opened through this service. Each
 * view's close action runs once, whether the view is closed, the player quits or the service is
 * disabled.
 */
public class DtlCustomInventoryService implements Listener {

    private final Main plugin;
    private Map<Player, CustomInventory> inInv;

    public DtlCustomInventoryService(Main plugin) {
        this.inInv = new HashMap<>();
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Events do not reach a disabled plugin, so the close actions are run here directly.
     */
    public void onDisable() {
        for (Player p : new ArrayList<>(inInv.keySet())) {
            close(p);
        }
        inInv.clear();
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent e) {
        close(e.getPlayer());
    }

    @EventHandler
    public void onInventoryCloseEvent(InventoryCloseEvent e) {
        // Only the view opened through this service counts; closing an older view while a new one
        // is opened leaves the entry alone.
        CustomInventory customInventory = inInv.get(e.getPlayer());
        if (customInventory != null && customInventory.inventory.equals(e.getInventory())) {
            inInv.remove(e.getPlayer());
            customInventory.onClose.accept(customInventory.inventory);
        }
    }

    /**
     * Opens the inventory for the player. onClose gets the inventory once the view is closed.
     */
    public void open(Player p, Inventory inv, Consumer<Inventory> onClose) {
        // Opening closes the inventory already open, so the entry is put after openInventory.
        p.openInventory(inv);
        inInv.put(p, new CustomInventory(inv, onClose));
    }

    /**
     * Closes the player's view and runs its close action. The entry is removed first, so the
     * close event that follows does nothing.
     */
    public void close(Player p) {
        CustomInventory customInventory = inInv.remove(p);
        if (customInventory == null) return;
        p.closeInventory();
        customInventory.onClose.accept(customInventory.inventory);
    }

    private static class CustomInventory {
        private final Inventory inventory;
        private final Consumer<Inventory> onClose;

        private CustomInventory(Inventory inventory, Consumer<Inventory> onClose) {
            this.inventory = inventory;
            this.onClose = onClose;
        }
    }
}
