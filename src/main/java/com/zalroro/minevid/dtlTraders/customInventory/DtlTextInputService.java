/*
 * Tracks players who were handed an anvil-based text prompt, so other code can ask isInInv before
 * reacting to them. A player enters the list through openTextGUI and leaves it on quit, on closing
 * any anvil inventory, or when onDisable closes everyone's window.
 */
package com.zalroro.minevid.dtlTraders.customInventory;

import com.zalroro.minevid.dtlTraders.Main;

import java.util.ArrayList;
import java.util.List;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;

public class DtlTextInputService implements Listener {

    private final Main plugin;
    /**
     * Entries are not deduplicated; opening the prompt twice adds the player twice.
     */
    private List<Player> inInv;

    public DtlTextInputService(Main plugin){
        this.inInv = new ArrayList<>();
        this.plugin = plugin;
        // The service registers itself as a listener, so constructing it once per enable is
        // enough.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void onDisable(){
        // Iterates over a copy because closeInventory fires InventoryCloseEvent, whose handler
        // removes entries from inInv during the loop.
        for(Player p : new ArrayList<>(inInv)){
            p.closeInventory();
        }
        // Clears whatever remains, such as players whose open inventory was not an anvil.
        inInv.clear();
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent e){
        if(inInv.contains(e.getPlayer())){
            e.getPlayer().closeInventory();
            inInv.remove(e.getPlayer());
        }
    }

    @EventHandler
    public void onInventoryCloseEvent(InventoryCloseEvent e){
        // Any anvil close removes the player, whether or not this service opened that anvil.
        if(e.getInventory().getType().equals(InventoryType.ANVIL)) {
            inInv.remove(e.getPlayer());
        }
    }


    /**
     * Records the player before anything is shown; the caller must finish the returned builder and
     * open it. The placeholder's & color codes are translated first.
     */
    public AnvilGUI.Builder openTextGUI(Player p, String placeholder){
        inInv.add(p);
        return new AnvilGUI.Builder()
                .plugin(plugin)
                .text(ChatColor.translateAlternateColorCodes('&', placeholder));
    }

    /**
     * This builder does not record the player, so isInInv stays false for prompts opened this way.
     */
    public AnvilGUI.Builder openTextWithoutPlaceholder(Player p){
        return new AnvilGUI.Builder()
                .plugin(plugin);
    }


    public boolean isInInv(Player player) {
        return inInv.contains(player);
    }
}
