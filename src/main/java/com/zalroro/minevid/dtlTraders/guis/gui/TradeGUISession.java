package com.zalroro.minevid.dtlTraders.guis.gui;

import com.zalroro.minevid.dtlTraders.guis.GUISession;

import org.bukkit.entity.Player;

/**
 * Session of a TradeGUI. shopMode is "buy", "sell" or "trade".
 */
public class TradeGUISession extends GUISession {

    public String shopMode;
    public boolean isEditing;

    public TradeGUISession(Player player, TradeGUI gui, int pageIndex, String shopMode) {
        super(player, gui, pageIndex);
        this.shopMode = shopMode;
    }

}
