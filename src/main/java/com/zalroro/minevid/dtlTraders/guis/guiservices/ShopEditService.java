package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The shop editor: the first page of a shop in one mode, where items move freely. The edits are
 * applied and the shop saved when the editor closes.
 */
public class ShopEditService implements Listener {

    private final Main plugin;
    private Map<Player, EditSession> inEditor;

    public ShopEditService(Main plugin) {
        this.plugin = plugin;
        this.inEditor = new HashMap<>();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player player, TradeGUI shop) {
        open(player, shop, shop.getDefaultShop());
    }

    private void open(Player player, TradeGUI shop, String shopMode) {
        TradeGUIPage page = shop.getPage(0);
        ItemStack[] contents = shop.generateInventoryForEditing(player, 0, shopMode);
        Inventory inv = Bukkit.createInventory(null, page.getSize(), shop.getShopTitle());
        inv.setContents(contents);

        // What the editor put in each slot, to tell untouched slots from edited ones later.
        ItemStack[] shown = new ItemStack[contents.length];
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) shown[slot] = contents[slot].clone();
        }
        EditSession session = new EditSession(shop, shopMode, shown, inv);
        plugin.getDtlCustomInventoryService().open(player, inv, closed -> applyEdits(player, session, closed));
        inEditor.put(player, session);
    }

    @EventHandler
    public void onInventoryClickEvent(InventoryClickEvent e) {
        EditSession session = inEditor.get(e.getWhoClicked());
        if (session == null || !session.inventory.equals(e.getInventory())) return;
        int size = session.inventory.getSize();
        if (e.getRawSlot() < 0 || e.getRawSlot() >= size) return;
        Player player = (Player) e.getWhoClicked();

        if (session.shop.getExitSelector().isInSlot(size, e.getRawSlot())) {
            e.setCancelled(true);
            plugin.getDtlCustomInventoryService().close(player);
        } else if (session.shop.getShopSelector().isInSlot(size, e.getRawSlot())) {
            e.setCancelled(true);
            // Closing applies the edits of this mode before the next mode is shown.
            plugin.getDtlCustomInventoryService().close(player);
            open(player, session.shop, getNextMode(session.shopMode));
        }
    }

    private String getNextMode(String shopMode) {
        switch (shopMode) {
            case "buy":
                return "sell";
            case "sell":
                return "trade";
            default:
                return "buy";
        }
    }

    /**
     * Compares every slot outside the selectors with what the editor put there: an emptied slot
     * drops the item, an item the editor showed in another slot and that left it is that item,
     * moved, any other new or changed item becomes a new item of the mode, and an untouched slot
     * keeps its item. Then the shop is saved.
     */
    private void applyEdits(Player player, EditSession session, Inventory inv) {
        inEditor.remove(player, session);
        TradeGUI shop = session.shop;
        TradeGUIPage page = shop.getPage(0);
        AGUIItem[] items = page.getItems(session.shopMode);
        AGUIItem[] before = items.clone();
        int size = page.getSize();
        for (int slot = 0; slot < size; slot++) {
            if (shop.getExitSelector().isInSlot(size, slot) || shop.getShopSelector().isInSlot(size, slot)) continue;
            ItemStack item = inv.getItem(slot);
            if (item == null) {
                items[slot] = null;
            } else if (!item.equals(session.shown[slot])) {
                int from = 0;
                while (from < size && (before[from] == null || !item.equals(session.shown[from])
                        || item.equals(inv.getItem(from)))) from++;
                if (from < size) {
                    items[slot] = before[from];
                    before[from] = null;
                } else if (session.shopMode.equals("trade")) {
                    items[slot] = TradeGUIItem.createNew(plugin, page, item.clone());
                } else {
                    items[slot] = TradableGUIItem.createNew(plugin, page, item.clone());
                }
            }
        }
        plugin.getGuiListService().saveGUI(shop);
    }

    private static class EditSession {
        private final TradeGUI shop;
        private final String shopMode;
        private final ItemStack[] shown;
        private final Inventory inventory;

        private EditSession(TradeGUI shop, String shopMode, ItemStack[] shown, Inventory inventory) {
            this.shop = shop;
            this.shopMode = shopMode;
            this.shown = shown;
            this.inventory = inventory;
        }
    }
}
