/*
 * Base for the plugin's inventory GUIs: a subclass builds the session and the inventory and
 * handles clicks, and GuiService routes to them. The permission and the three shop flags are read
 * by GuiService before any inventory opens. Opening always goes through GuiService, which decides
 * whether to reuse a session or ask generateSession for a new one.
 */
package com.zalroro.minevid.dtlTraders.guis;

import com.zalroro.minevid.dtlTraders.Main;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public abstract class AGUI {
	protected final Main plugin;

	/**
	 * GuiService skips the permission check when this equals "none" in any case.
	 */
	private String permission;

	/**
	 * GuiService refuses to open the GUI when all three shop flags are false.
	 */
	private boolean buyShopEnabled;
	private boolean sellShopEnabled;
	private boolean tradeShopEnabled;
	private String defaultShop = "buy";

	public AGUI(Main plugin, String permission, boolean buyShopEnabled, boolean sellShopEnabled, boolean tradeShopEnabled) {
		this.plugin = plugin;
		this.permission = permission;
		this.buyShopEnabled = buyShopEnabled;
		this.sellShopEnabled = sellShopEnabled;
		this.tradeShopEnabled = tradeShopEnabled;
	}

	// ---------------------------------------------------
	// ABSTRACT
	// ---------------------------------------------------

	/**
	 * Handle the click-event.
	 *
	 * @param slot   The slot clicked in the gui inventory.
	 * @param method The click-method.
	 */
	public abstract void onClick(GUISession session, int slot, ClickMethod method);

	/**
	 * Generate the inventory.
	 * This should use the player as viewer
	 *
	 */
	public abstract Inventory generateInventory(GUISession session);

	/**
	 * Generate the user session
	 */
	protected abstract GUISession generateSession(Player player, int pageIndex);

	// ---------------------------------------------------
	// OPEN
	// ---------------------------------------------------

	/**
	 * Open/Register gui for user.
	 *
	 * @param p The player.
	 */
	public void open(Player p, int pageIndex) {
		// GuiService reuses the player's session if it belongs to this GUI, then checks permission
		// and shop flags, and only then calls generateInventory.
		plugin.getGuiService().open(this, p, pageIndex);
	}

	public void open(Player p) {
		// Defaults to the first page, index 0.
		open(p, 0);
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public boolean isBuyShopEnabled() {
		return buyShopEnabled;
	}

	public void setBuyShopEnabled(boolean buyShopEnabled) {
		this.buyShopEnabled = buyShopEnabled;
	}

	public boolean isSellShopEnabled() {
		return sellShopEnabled;
	}

	public void setSellShopEnabled(boolean sellShopEnabled) {
		this.sellShopEnabled = sellShopEnabled;
	}

	public boolean isTradeShopEnabled() {
		return tradeShopEnabled;
	}

	public void setTradeShopEnabled(boolean tradeShopEnabled) {
		this.tradeShopEnabled = tradeShopEnabled;
	}

}
