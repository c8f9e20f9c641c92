/*
 * A GUI item that shows a fixed item stack with an optional description and ignores clicks. It
 * loads from a config section where the item is either a serialized stack or a subsection read by
 * Utils, and toConfig always writes it back as a serialized stack. createNew and setMainItem strip
 * a leading price or reward lore line before storing the stack. getDisplayItem and getMainItem
 * return clones, while setDisplayName edits the stored stack in place.
 */
package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StaticGUIItem extends AGUIItem {

    private ItemStack item;
    /**
     * May be null, since createNew stores none; getItemDescription then returns an empty list.
     */
    private List<String> description;
    private boolean showDescription;

    public StaticGUIItem(int id, ItemStack item, List<String> description, boolean showDescription) {
        super(id);
        this.item = item;
        this.description = description;
        this.showDescription = showDescription;
    }

    public static StaticGUIItem fromConfig_static(ConfigurationSection conf) {
        int id = conf.getInt("id");
        ItemStack item;
        // Either form is accepted. Once toConfig has written the section, later loads take this
        // first branch.
        if (conf.isItemStack("item")) {
            item = conf.getItemStack("item");
        }
        else {
            item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"), id);
        }
        // A missing "description" key gives an empty list rather than null.
        List<String> description = new ArrayList<>();
        if (conf.contains("description")) {
            for (String s : conf.getStringList("description")) {
                description.add(s);
            }
        }
        // getBoolean returns false when "show-description" is absent.
        boolean showDescription = conf.getBoolean("show-description");
        return new StaticGUIItem(id, item, description, showDescription);
    }

    /**
     * Keeps and edits the caller's own stack rather than a copy. A null item is stored as null.
     * The new id comes from generateNextItemID, which also saves the data service.
     */
    public static StaticGUIItem createNew(Main plugin, ItemStack item) {
        if (item != null) {
            ItemMeta im = item.getItemMeta();
            // Only the first lore line is checked, after colour codes are removed. For example,
            // lore of "§aBuy price: 10" then "Rare" leaves just "Rare".
            if (im.hasLore()) {
                List<String> lore = im.getLore();
                // Strip a leading price or reward lore line
                if (ChatColor.stripColor(lore.get(0)).contains("Buy price") || ChatColor.stripColor(lore.get(0)).contains("Sell reward")) {
                    lore.remove(0);
                }
                im.setLore(lore);
            }
            // getItemMeta returns a copy, so edits take effect only once the meta is set back.
            item.setItemMeta(im);
        }
        return new StaticGUIItem(generateNextItemID(plugin), item, null, true);
    }

    @Override
    public ItemStack getDisplayItem(TradeGUISession session) {
        // Working on a clone keeps the stored stack free of the description lines across repeated
        // renders.
        ItemStack is = item.clone();
        ItemMeta im = is.getItemMeta();

        // Description lines go before the item's own lore, if enabled
        List<String> newLore = new ArrayList<>();
        if (description != null && !description.isEmpty() && showDescription)
            for (String s : description) newLore.add(ChatColor.translateAlternateColorCodes('&', s));
        if (im.hasLore()) {
            for (String l : im.getLore())  newLore.add(l);
        }
        im.setLore(newLore);
        is.setItemMeta(im);
        return is;
    }

    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
        // A static item has no reason to have logic
    }

    @Override
    public ItemStack getMainItem() {
        // Returns a clone so callers cannot change the stored stack.
        return item.clone();
    }

    @Override
    public void setMainItem(ItemStack item) {
        if (item != null) {
            ItemMeta im = item.getItemMeta();
            if (im.hasLore()) {
                List<String> lore = im.getLore();
                // Strip a leading price or reward lore line
                if (ChatColor.stripColor(lore.get(0)).contains("Buy price") || ChatColor.stripColor(lore.get(0)).contains("Sell reward")) {
                    lore.remove(0);
                }
                im.setLore(lore);
            }
            item.setItemMeta(im);
        }
        this.item = item;
    }

    @Override
    public String getDisplayName() {
        // Returns an empty string when no name is set. hasDisplayName relies on this, so a name
        // set to "" counts as no name.
        if (item.getItemMeta().hasDisplayName())
            return item.getItemMeta().getDisplayName();
        else return "";
    }

    @Override
    public boolean hasDisplayName() {
        return !getDisplayName().isEmpty();
    }

    @Override
    public void setDisplayName(String displayName) {
        // The meta copy must be written back for the new name to stick.
        ItemMeta im = item.getItemMeta();
        im.setDisplayName(displayName);
        item.setItemMeta(im);
    }

    @Override
    public String getType() {
        // A readable label that differs from the "static" key written by toConfig.
        return "Static item";
    }

    @Override
    public void setItemDescription(List<String> description) {
        this.description = description;
    }

    @Override
    public List<String> getItemDescription() {
        // A stored list is returned as is, so edits to it change this item. The fresh empty list
        // returned for null is not kept.
        if (description == null) return new ArrayList<>();
        return description;
    }

    @Override
    public boolean isShowDescription() {
        return showDescription;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    @Override
    public void toConfig(ConfigurationSection conf) {
        conf.set("id", id);
        conf.set("type", "static");
        // Written as an ItemStack object, so that fromConfig_static reads it through isItemStack.
        conf.set("item", item.clone());
        conf.set("show-description", showDescription);
        // A null description is not written, and it reloads as an empty list.
        if (description != null) {
            conf.set("description", description);
        }
    }
}
