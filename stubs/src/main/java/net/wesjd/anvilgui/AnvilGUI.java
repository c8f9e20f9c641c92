// Stand-in of the AnvilGUI library (not the real one): a text prompt shown as an anvil view. The
// text typed in it (the name of the result slot's item) reaches onComplete when the result is
// clicked; Response.close() closes the view, and onClose runs when it closes.
package net.wesjd.anvilgui;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class AnvilGUI {
    private static final int SLOT_INPUT_LEFT = 0;
    private static final int SLOT_OUTPUT = 2;

    private final Player player;
    private final Inventory inventory;
    private final BiFunction<Player, String, Response> completeFunction;
    private final Consumer<Player> closeListener;
    private final Listener listener = new Listener() {
        @EventHandler
        public void onInventoryClick(InventoryClickEvent event) {
            if (event.getInventory() != inventory) {
                return;
            }
            // Every click made while this view is open is cancelled here; the library cancels only
            // clicks on the three anvil slots and shift-clicks that move items between
            // inventories.
            event.setCancelled(true);
            if (event.getRawSlot() == SLOT_OUTPUT) {
                ItemStack output = inventory.getItem(SLOT_OUTPUT);
                // With the output slot empty, the completion function still runs here, with empty
                // text; the library returns without calling it.
                String text = output != null && output.getItemMeta().hasDisplayName() ? output.getItemMeta().getDisplayName() : "";
                Response response = completeFunction.apply(player, text);
                if (response.closes) {
                    closeInventory();
                } else if (response.text != null) {
                    inventory.setItem(SLOT_INPUT_LEFT, named(response.text));
                }
            }
        }

        @EventHandler
        public void onInventoryClose(InventoryCloseEvent event) {
            if (event.getInventory() == inventory) {
                HandlerList.unregisterAll(this);
                if (closeListener != null) {
                    closeListener.accept(player);
                }
            }
        }
    };

    private AnvilGUI(Plugin plugin, Player player, String title, String text, BiFunction<Player, String, Response> completeFunction, Consumer<Player> closeListener) {
        this.player = player;
        this.completeFunction = completeFunction;
        this.closeListener = closeListener;
        // A plain three-slot inventory stands for the anvil, and no anvil logic fills the output
        // slot as the player types, unlike the library, which opens a real anvil container.
        this.inventory = new Inventory(InventoryType.ANVIL, 3, title);
        inventory.setItem(SLOT_INPUT_LEFT, named(text == null ? "" : text));
        player.openInventory(inventory);
        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }

    private static ItemStack named(String text) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(text);
        item.setItemMeta(meta);
        return item;
    }

    public void closeInventory() {
        if (player.getOpenInventory() != null && player.getOpenInventory().getTopInventory() == inventory) {
            player.closeInventory();
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public static class Builder {
        private Plugin plugin;
        private String title = "Repair & Name";
        private String text = "";
        private BiFunction<Player, String, Response> completeFunction;
        private Consumer<Player> closeListener;

        public Builder plugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder onComplete(BiFunction<Player, String, Response> completeFunction) {
            this.completeFunction = completeFunction;
            return this;
        }

        public Builder onClose(Consumer<Player> closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public AnvilGUI open(Player player) {
            if (plugin == null || completeFunction == null) {
                throw new IllegalArgumentException("An AnvilGUI needs a plugin and a completion function");
            }
            return new AnvilGUI(plugin, player, title, text, completeFunction, closeListener);
        }
    }

    public static final class Response {
        private final boolean closes;
        private final String text;

        private Response(boolean closes, String text) {
            this.closes = closes;
            this.text = text;
        }

        public static Response close() {
            return new Response(true, null);
        }

        public static Response text(String text) {
            return new Response(false, text);
        }
    }
}
