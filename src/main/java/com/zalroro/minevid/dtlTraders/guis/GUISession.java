package com.zalroro.minevid.dtlTraders.guis;

import org.bukkit.entity.Player;

/**
 * Per-player state for one open GUI. Reopening the same GUI reuses this object and changes only
 * the page.
 */
public class GUISession {

    private final Player player;
    private final AGUI gui;
    private int pageIndex;

    public GUISession(Player player, AGUI gui, int pageIndex) {
        this.player = player;
        this.gui = gui;
        this.pageIndex = pageIndex;
    }

    public Player getPlayer() {
        return player;
    }

    public AGUI getGUI() {
        return gui;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Protected, so only this package and subclasses can move a session to another page.
     */
    protected void _setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
