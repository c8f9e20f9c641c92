/*
 * Tracks which player has which GUI session open and routes inventory clicks to that GUI's
 * onClick. A session is stored only after its inventory actually opens, and is dropped when the
 * inventory closes or the player quits. Clicks from a tracked player are always cancelled, so
 * items cannot be moved out of the GUI.
 */
package com.zalroro.minevid.dtlTraders.guis;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

public class GuiService implements Listener {
    /**
     * Keyed by player, so each player has at most one session at a time.
     */
    private Map<Player, GUISession> inGui;

    public GuiService(Main plugin) {
        this.inGui = new HashMap<>();
        // Registering in the constructor means the service handles events as soon as it is
        // created.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * LOWEST priority runs this handler before other listeners, so they already see the event as
     * cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClickEvent(InventoryClickEvent e) {
        GUISession session = inGui.get(e.getWhoClicked());
        // A double click is handled here and returns before the action mapping below.
        if (e.getClick().equals(ClickType.DOUBLE_CLICK)) {
            // Cancelled too, so collecting to the cursor cannot pull items out of a GUI.
            if (session != null) e.setCancelled(true);
            return;
        }
        if (session != null) {
            e.setCancelled(true);
            if (!(e.getWhoClicked() instanceof Player))
                e.setCancelled(true);
            ClickMethod clickMethod = ClickMethod.fromInventoryAction(e.getAction());
            // Raw slots below the top inventory's size belong to the GUI. In a 27-slot GUI, raw
            // slot 30 is in the player's own inventory and is ignored.
            boolean clickedInGUI = e.getRawSlot() >= 0 && e.getRawSlot() < e.getInventory().getSize();
            if (clickMethod != null && clickedInGUI) {
                onGuiClick(session, e.getSlot(), clickMethod);
            }
        }
    }

    @EventHandler
    public void onInventoryCloseEvent(InventoryCloseEvent e) {
        // Opening another inventory closes the current one first, which removes the old entry
        // before open stores the new session.
        inGui.remove(e.getPlayer());
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent e) {
        inGui.remove(e.getPlayer());
    }

    // -------------------------------------
    // METHODS
    // -------------------------------------

    private void onGuiClick(GUISession session, int slot, ClickMethod clickMethod) {
        session.getGUI().onClick(session, slot, clickMethod);
    }

    // -------------------------------------
    // CALLS
    // -------------------------------------

    /**
     * Open gui for user.
     *
     * @param p The player.
     */
    protected void open(AGUI gui, Player p, int pageIndex) {
        // Register in session
        GUISession session;
        // The lookup happens before the checks, so a refused open still updates a reused session's
        // page.
        GUISession existingSession = inGui.get(p);
        // The same GUI keeps the existing session and only updates its page. Another GUI gets a
        // fresh session from that GUI.
        if (existingSession != null && existingSession.getGUI() == gui) {
            session = existingSession;
            session._setPageIndex(pageIndex);
        } else {
            session = gui.generateSession(p, pageIndex);
        }
        // PERMISSION
        if (!(gui.getPermission().equalsIgnoreCase("none"))) {
            if (!(p.hasPermission(gui.getPermission()))) {
                // return, no permission
                Utils.sendPlayerMessage(session.getPlayer(), "General.no-permission");
                // Nothing is opened or stored, so an existing session stays as it was.
                return;
            }
        }

        // SHOP ENABLED
        if (!(gui.isBuyShopEnabled() || gui.isSellShopEnabled() || gui.isTradeShopEnabled())) {
            // return, no enabled shops
            Utils.sendPlayerMessage(session.getPlayer(), "Shop.shop-disabled");
            return;
        }

        // Open inventory
        Inventory inv = session.getGUI().generateInventory(session);
        // A null inventory opens nothing and leaves the player unregistered.
        if (inv == null) {
            return;
        }
        session.getPlayer().openInventory(inv);

        // Register in map
        this.inGui.put(session.getPlayer(), session);
    }

    public boolean isInGui(Player player) {
        return this.inGui.containsKey(player);
    }
}
