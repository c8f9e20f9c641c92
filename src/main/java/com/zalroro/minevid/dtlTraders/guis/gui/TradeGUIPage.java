/*
 * Holds one page of a trade shop as three slot-indexed item arrays, one for each of the "buy",
 * "sell" and "trade" modes. fromConfig allocates the arrays at the page's size and fills them from
 * their config sections, and toConfig writes the same keys back. generateInventory builds the view
 * for a session's mode, and onClick passes a click to the item in that slot. getItems hands out
 * the live arrays, so whoever edits them is changing the page itself.
 */
package com.zalroro.minevid.dtlTraders.guis.gui;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;

/**
 * One page of a TradeGUI. Each mode has its own item array, indexed by slot and as long as the
 * page. Empty slots are null.
 */
public class TradeGUIPage {

    private final TradeGUI parent;
    /**
     * The number of inventory slots, and the length of each of the three arrays.
     */
    private final int size;
    private final AGUIItem[] buyItems;
    private final AGUIItem[] sellItems;
    private final AGUIItem[] tradeItems;
    private String pageName;
    private String pagePermission;

    public TradeGUIPage(TradeGUI parent, int size, AGUIItem[] buyItems, AGUIItem[] sellItems, AGUIItem[] tradeItems, String pageName, String pagePermission) {
        this.parent = parent;
        this.size = size;
        this.buyItems = buyItems;
        this.sellItems = sellItems;
        this.tradeItems = tradeItems;
        this.pageName = pageName;
        this.pagePermission = pagePermission;
    }

    /**
     * Reads "size" (54 when absent), "name", "permission" and the sections "buy-items",
     * "sell-items" and "trade-items", each keyed by slot number.
     */
    public static TradeGUIPage fromConfig(Main plugin, TradeGUI gui, ConfigurationSection conf, boolean isOldVersion) {
        int size = 54;
        if (conf.contains("size")) size = conf.getInt("size");
        // The arrays are sized before any item is read, so every slot key in the file must be
        // below size. The page is passed to each item while its arrays are still being filled.
        TradeGUIPage page = new TradeGUIPage(gui, size, new AGUIItem[size], new AGUIItem[size], new AGUIItem[size],
                conf.getString("name"), conf.getString("permission"));
        page.loadItems(plugin, conf.getConfigurationSection("buy-items"), page.buyItems, isOldVersion);
        page.loadItems(plugin, conf.getConfigurationSection("sell-items"), page.sellItems, isOldVersion);
        page.loadItems(plugin, conf.getConfigurationSection("trade-items"), page.tradeItems, isOldVersion);
        return page;
    }

    private void loadItems(Main plugin, ConfigurationSection conf, AGUIItem[] items, boolean isOldVersion) {
        // A missing section leaves that mode with no items.
        if (conf == null) return;
        // Each direct key is a slot number. A key that is not a number makes parseInt throw, and
        // one at or above size makes the array store throw. An item that fromConfig returns as
        // null leaves its slot empty.
        for (String slot : conf.getKeys(false)) {
            AGUIItem item = AGUIItem.fromConfig(plugin, this, conf.getConfigurationSection(slot), isOldVersion);
            if (item != null) {
                items[Integer.parseInt(slot)] = item;
            }
        }
    }

    /**
     * Keys are set on conf but never cleared here. In Bukkit, setting a null name or permission
     * removes that key.
     */
    public void toConfig(ConfigurationSection conf) {
        conf.set("size", size);
        conf.set("name", pageName);
        conf.set("permission", pagePermission);
        itemsToConfig(conf, "buy-items", buyItems);
        itemsToConfig(conf, "sell-items", sellItems);
        itemsToConfig(conf, "trade-items", tradeItems);
    }

    private void itemsToConfig(ConfigurationSection conf, String key, AGUIItem[] items) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                // The dotted path creates nested sections, for example "buy-items" then "3". Only
                // filled slots are written, so a mode with no items writes no section, and
                // loadItems reads that back as empty.
                items[slot].toConfig(conf.createSection(key + "." + slot));
            }
        }
    }

    /**
     * A new inventory of the page's size holding the display items of the session's mode.
     */
    public Inventory generateInventory(TradeGUISession session, String title) {
        Inventory inv = Bukkit.createInventory(null, size, title);
        // The session's mode must be one of the three modes, since any other mode gets no array.
        AGUIItem[] items = getItems(session.shopMode);
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                inv.setItem(slot, items[slot].getDisplayItem(session));
            }
        }
        return inv;
    }

    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
        // The slot indexes the mode's array directly, so it must be below the page size.
        AGUIItem item = getItems(session.shopMode)[slot];
        if (item != null) {
            item.onClick(session, slot, clickMethod);
        }
    }

    /**
     * The page's own array for the mode, so changes to it change the page. Any mode other than
     * "buy", "sell" or "trade" gives null.
     */
    public AGUIItem[] getItems(String shopMode) {
        // A switch on a null String throws, so a null mode fails here instead of giving null.
        switch (shopMode) {
            case "buy":
                return buyItems;
            case "sell":
                return sellItems;
            case "trade":
                return tradeItems;
            default:
                return null;
        }
    }

    public TradeGUI getParent() {
        return parent;
    }

    public int getSize() {
        return size;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPagePermission() {
        return pagePermission;
    }

    public void setPagePermission(String pagePermission) {
        this.pagePermission = pagePermission;
    }
}
