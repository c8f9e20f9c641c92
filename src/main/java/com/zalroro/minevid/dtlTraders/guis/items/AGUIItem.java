/*
 * Abstract base for items placed on trade GUI pages. Each item holds a numeric id, builds the
 * stack it shows for a session and reacts to clicks. fromConfig reads the section's "type" key and
 * hands the section to the matching subclass factory. generateNextItemID hands out new ids from a
 * counter kept in the data service.
 */
package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public abstract class AGUIItem {

    protected final int id;

    public AGUIItem(int id) {
        this.id = id;
    }

    public static AGUIItem fromConfig(Main plugin, TradeGUIPage parent, ConfigurationSection conf, boolean isOldVersion) {
        // The section must contain "type". Bukkit's getString returns null for a missing key, and
        // toLowerCase on that throws before the id check is reached.
        String type = conf.getString("type").toLowerCase();

        // Without an "id" key, a message is logged to the console and the caller gets null instead
        // of an item.
        if (!conf.contains("id")) {
            Utils.sendConsoleMessage(ChatColor.RED + "No UNIQUE id provied for this item!");
            return null;
        }

        // Types are matched ignoring case. "conditional" and any unknown type both give null, so
        // callers must handle a null result.
        if (type.equalsIgnoreCase("static")) return StaticGUIItem.fromConfig_static(conf);
        if (type.equalsIgnoreCase("tradable")) return TradableGUIItem.fromConfig_tradable(plugin, parent, conf, isOldVersion);
        if (type.equalsIgnoreCase("trade")) return TradeGUIItem.fromConfig_trade(plugin, parent, conf, isOldVersion);
        if (type.equalsIgnoreCase("conditional")) return null;
        return null;
    }

    protected static int generateNextItemID(Main plugin) {
        // Post-increment returns the current counter and stores the next value; a counter of 7
        // returns 7 and leaves 8. Saving right away persists the new counter.
        int id = plugin.getDataService().nextItemID++;
        plugin.getDataService().save();
        return id;
    }

    public int getID() {
        return id;
    }

    public abstract ItemStack getDisplayItem(TradeGUISession session);
    public abstract void onClick(TradeGUISession session, int slot, ClickMethod clickMethod);

    public abstract void toConfig(ConfigurationSection conf);
    public abstract ItemStack getMainItem();
    public abstract void setMainItem(ItemStack item);
    public abstract String getDisplayName();
    public abstract boolean hasDisplayName();
    public abstract void setDisplayName(String displayName);
    public abstract String getType();
    public abstract List<String> getItemDescription();
    public abstract boolean isShowDescription();
    public abstract void setItemDescription(List<String> description);
}
