package com.zalroro.minevid.dtlTraders.guis;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * handle if the player is in the buy or the sell shop
 */
public class Selector {

    /**
     * Slots 0 to 8 within a single row. The row is chosen by position and the inventory size.
     */
    private List<Integer> relativeSlots;
    private SelectorPosition position;
    private ItemStack trade;
    private ItemStack buy;
    private ItemStack sell;
    private ItemStack active;
    private ItemStack notActive;
    /**
     * The mode items as last inserted, with %next_page% filled in. getMode compares against these,
     * while the stored buy, sell and trade items keep the placeholder.
     */
    private final Map<String, ItemStack> inserted = new HashMap<>();

    /**
     * Mode selector with one item each for buy, sell and trade. The active and not-active items
     * stay null.
     */
    public Selector(List<Integer> relativeSlots, SelectorPosition position, ItemStack buy, ItemStack sell, ItemStack trade) {
        this.relativeSlots = relativeSlots;
        this.position = position;
        this.buy = buy;
        this.sell = sell;
        this.trade = trade;
    }

    /**
     * Toggle selector. A null notActive makes the active item show in both states.
     */
    public Selector(List<Integer> relativeSlots, SelectorPosition position, ItemStack active, ItemStack notActive) {
        this.relativeSlots = relativeSlots;
        this.position = position;
        this.active = active;
        this.notActive = notActive;
    }

    /**
     * Single-item selector. The item is stored as the active item.
     */
    public Selector(List<Integer> relativeSlots, SelectorPosition position, ItemStack item) {
        this.relativeSlots = relativeSlots;
        this.position = position;
        this.active = item;
    }


    public static Selector getByConfigWithoutActive(Main plugin, ConfigurationSection conf) {
        List<Integer> relativeSlots = new ArrayList<>();
        if (conf.contains("slots")) {
            conf.getIntegerList("slots").forEach(slot -> {
                // A selector fills one 9-slot row, so list entries outside 0 to 8 are logged and
                // dropped.
                if (slot >= 0 && slot < 9) {
                    relativeSlots.add(slot);
                } else {
                    plugin.getLogger().warning("Invalid slot " + slot + ", the value must be between 0 and 9.");
                }
            });
        } else if (conf.contains("slot")) {
            relativeSlots.add(conf.getInt("slot"));
        }

        // A missing or unknown position falls back to BOTTOM.
        SelectorPosition position = SelectorPosition.getByConfigName(conf.getString("position"));
        if (position == null) {
            position = SelectorPosition.BOTTOM;
        }

        ItemStack item;
        // The item can be a serialized ItemStack under "item", or a section that
        // Utils.itemstackFromConfig turns into an item.
        if (conf.isItemStack("item")) {
            item = conf.getItemStack("item");
        } else {
            item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"), -2);
        }
        // if no name or an empty name, the item keeps its own name
        if (item != null && (conf.getString("name") != null && !conf.getString("name").isEmpty())) {
            String name = conf.getString("name");
            ItemMeta itemMeta = item.getItemMeta();
            // Both '§' and '&' colour codes are accepted in the name.
            itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('§', name)));
            item.setItemMeta(itemMeta);
        }
        return new Selector(relativeSlots, position, item);
    }


    /**
     * The active item is always read. The not-active item is read only when its section exists,
     * and otherwise stays null.
     */
    public static Selector getByConfig(Main plugin, ConfigurationSection conf, String activeConfName, String notActiveConfName) {
        List<Integer> relativeSlots = new ArrayList<>();
        if (conf.contains("slots")) {
            conf.getIntegerList("slots").forEach(slot -> {
                if (slot >= 0 && slot < 9) {
                    relativeSlots.add(slot);
                } else {
                    plugin.getLogger().warning("Invalid slot " + slot + ", the value must be between 0 and 9.");
                }
            });
        } else if (conf.contains("slot")) {
            relativeSlots.add(conf.getInt("slot"));
        }

        SelectorPosition position = SelectorPosition.getByConfigName(conf.getString("position"));
        if (position == null) {
            position = SelectorPosition.BOTTOM;
        }

        ItemStack active = Utils.itemstackFromConfig(conf.getConfigurationSection(activeConfName), -2);

        ItemStack notActive = null;
        if (conf.contains(notActiveConfName)) {
        	notActive = Utils.itemstackFromConfig(conf.getConfigurationSection(notActiveConfName), -2);
        }
        return new Selector(relativeSlots, position, active, notActive);
    }

    /**
     * The buy section must exist, because its section is dereferenced without a check. The sell
     * and trade items stay null when their sections are absent.
     */
    public static Selector getByConfig(Main plugin, ConfigurationSection conf, String buy, String sell, String trade, TradeGUI shop) {
        List<Integer> relativeSlots = new ArrayList<>();
        if (conf.contains("slots")) {
            conf.getIntegerList("slots").forEach(slot -> {
                if (slot >= 0 && slot < 9) {
                    relativeSlots.add(slot);
                } else {
                    plugin.getLogger().warning("Invalid slot " + slot + ", the value must be between 0 and 9.");
                }
            });
        } else if (conf.contains("slot")) {
            relativeSlots.add(conf.getInt("slot"));
        }

        SelectorPosition position = SelectorPosition.getByConfigName(conf.getString("position"));
        if (position == null) {
            position = SelectorPosition.BOTTOM;
        }

        ItemStack buySelector;
        if (conf.getConfigurationSection(buy).isItemStack("item")) {
            buySelector = conf.getConfigurationSection(buy).getItemStack("item");
        } else {
            buySelector = Utils.itemstackFromConfig(conf.getConfigurationSection(buy + ".item"), -2);
        }
        // if no name or an empty name, the item keeps its own name
        if (buySelector != null && (conf.getString(buy + ".name") != null && !conf.getString(buy + ".name").isEmpty())) {
            String name = conf.getString(buy + ".name");
            ItemMeta imBuySelector = buySelector.getItemMeta();
            imBuySelector.setDisplayName(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('§', name)));
            buySelector.setItemMeta(imBuySelector);
        }

        ItemStack sellSelector = null;
        if (conf.contains(sell)) {
            if (conf.getConfigurationSection(sell).isItemStack("item")) {
                sellSelector = conf.getConfigurationSection(sell).getItemStack("item");
            } else {
                sellSelector = Utils.itemstackFromConfig(conf.getConfigurationSection(sell + ".item"), -2);
            }
            // if no name or an empty name, the item keeps its own name
            if (sellSelector != null && (conf.getString(sell + ".name") != null && !conf.getString(sell + ".name").isEmpty())) {
                String name = conf.getString(sell + ".name");
                ItemMeta imSellSelector = sellSelector.getItemMeta();
                imSellSelector.setDisplayName(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('§', name)));
                sellSelector.setItemMeta(imSellSelector);
            }
        }

        ItemStack tradeSelector = null;
        if (conf.contains(trade)) {
            if (conf.getConfigurationSection(trade).isItemStack("item")) {
                tradeSelector = conf.getConfigurationSection(trade).getItemStack("item");
            } else {
                tradeSelector = Utils.itemstackFromConfig(conf.getConfigurationSection(trade + ".item"), -2);
            }
            // if no name or an empty name, the item keeps its own name
            if (tradeSelector != null && (conf.getString(trade + ".name") != null && !conf.getString(trade + ".name").isEmpty())) {
                String name = conf.getString(trade + ".name");
                ItemMeta imTradeSelector = tradeSelector.getItemMeta();
                imTradeSelector.setDisplayName(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('§', name)));
                tradeSelector.setItemMeta(imTradeSelector);
            }
        }
        return new Selector(relativeSlots, position, buySelector, sellSelector, tradeSelector);
    }

    /**
     * Get the selector by config
     *
     * @param plugin - The plugin instance
     * @param conf   - selector section
     * @return The generated selector
     */
    public static Selector getByConfig(Main plugin, ConfigurationSection conf) {
        return getByConfig(plugin, conf, "active", "not-active");
    }

    /**
     * insert the selector in the trade
     *
     * @param inv      - The inventory where the selector should be inserted
     * @param isActive - if the selector is active
     */
    public void insert(Inventory inv, boolean isActive) {
        // Each slot gets its own clone, so changing one placed item affects neither the other
        // slots nor the stored template.
        ItemStack item = getItem(isActive);
        int addition = position.calculateSlotAddition(inv.getSize());
        for (Integer slot : relativeSlots) {
            // For example, BOTTOM in a 54-slot inventory gives an offset of 45, so relative slot 4
            // becomes slot 49.
            int realSlot = slot + addition;
            inv.setItem(realSlot, item.clone());
        }
    }


    /**
     * insert the selector in the trade
     *
     * @param inv      - The inventory where the selector should be inserted
     * @param shopMode - The shop mode. [trade | buy | sell]
     */
    public void insert(Inventory inv, String shopMode, TradeGUI shop) {
        // shopMode must be "buy", "sell" or "trade". getItem returns null for any other value.
        ItemStack item = getItem(shopMode).clone();
        ItemMeta imItem = item.getItemMeta();
        String displayName = imItem.getDisplayName();
        // %next_page% names the next enabled mode in the cycle buy, sell, trade, buy. It stays the
        // current mode when no other mode is enabled.
        if (displayName.contains("%next_page%")) {
            switch (shopMode) {
                case "buy":
                    if (shop.isSellShopEnabled()) {
                        displayName = displayName.replace("%next_page%", "sell");
                    } else if (shop.isTradeShopEnabled()) {
                        displayName = displayName.replace("%next_page%", "trade");
                    } else {
                        displayName = displayName.replace("%next_page%", "buy");
                    }
                    break;
                case "sell":
                    if (shop.isTradeShopEnabled()) {
                        displayName = displayName.replace("%next_page%", "trade");
                    } else if (shop.isBuyShopEnabled()) {
                        displayName = displayName.replace("%next_page%", "buy");
                    } else {
                        displayName = displayName.replace("%next_page%", "sell");
                    }
                    break;
                case "trade":
                    if (shop.isBuyShopEnabled()) {
                        displayName = displayName.replace("%next_page%", "buy");
                    } else if (shop.isSellShopEnabled()) {
                        displayName = displayName.replace("%next_page%", "sell");
                    } else {
                        displayName = displayName.replace("%next_page%", "trade");
                    }
                    break;
            }
            imItem.setDisplayName(displayName);
            item.setItemMeta(imItem);
        }
        inserted.put(shopMode, item);
        int addition = position.calculateSlotAddition(inv.getSize());
        for (Integer slot : relativeSlots) {
            int realSlot = slot + addition;
            inv.setItem(realSlot, item.clone());
        }
    }

    /**
     * Is the slot the position of the selector
     *
     * @param inventorySize The size of the inventory
     * @param slotToCheck   The slot to check
     * @return true if the slotToCheck is in the relativeSlots
     */
    public boolean isInSlot(int inventorySize, int slotToCheck) {
        // Uses the same offset as insert, so a slot matches exactly where the items were placed.
        // BOTTOM depends on the size, so the size is required.
        int addition = position.calculateSlotAddition(inventorySize);
        for (Integer slot : relativeSlots) {
            int realSlot = slot + addition;
            if (realSlot == slotToCheck) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the param-item the active item
     *
     * @param item The item
     * @return true if the param-item is the active item
     */
    public boolean isActive(ItemStack item) {
        // isSimilar ignores stack amount but compares type and meta, including the display name.
        return item.isSimilar(this.active);
    }

    /**
     *
     * @param itemStack - The ItemStack where in the shop mode should be determined
     * @return The Mode [trade | buy | sell] that relates to the @param item
     */
    public String getMode(ItemStack itemStack) {
        // Buy is tested first, so if two mode items are similar, buy wins. A mode that was never
        // inserted (null) never matches.
        if (itemStack.isSimilar(inserted.get("buy"))) {
            return "buy";
        } else if (itemStack.isSimilar(inserted.get("sell"))) {
            return "sell";
        } else if (itemStack.isSimilar(inserted.get("trade"))) {
            return "trade";
        } else {
            return null;
        }
    }

    private ItemStack getItem(boolean isActive) {
        // The stored item is never handed out directly. The clone keeps callers from changing it.
        return (isActive || notActive == null ? active : notActive).clone();
    }

    private ItemStack getItem(String shopMode) {
        switch (shopMode) {
            case "buy":
                return buy;
            case "sell":
                return sell;
            case "trade":
                return trade;
            default:
                return null;
        }
    }

}
