/*
 * Registers the trader trait with Citizens and listens for clicks on NPCs. Right and left clicks
 * are each ignored when their own config flag is set. Otherwise openShop looks up the shop named
 * in the NPC's trait and opens it for the clicker, without any permission check.
 */
package com.zalroro.minevid.dtlTraders.utils.citizens;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.TraitInfo;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Registers the trader trait and opens an NPC's shop when the NPC is clicked.
 */
public class CitizensHook implements Listener {

    private final Main plugin;

    public CitizensHook(Main plugin) {
        this.plugin = plugin;
        // The trait is registered under TraderTrait.NAME so Citizens can attach it and restore it
        // by that name.
        CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(TraderTrait.class).withName(TraderTrait.NAME));
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onNPCRightClickEvent(NPCRightClickEvent e) {
        // The flag is read from the plugin config on every click, not cached here.
        if (plugin.getConfig().getBoolean("General.disable-npc-right-click")) return;
        openShop(e.getNPC(), e.getClicker());
    }

    @EventHandler
    public void onNPCLeftClickEvent(NPCLeftClickEvent e) {
        if (plugin.getConfig().getBoolean("General.disable-npc-left-click")) return;
        openShop(e.getNPC(), e.getClicker());
    }

    private void openShop(NPC npc, Player player) {
        // An NPC without the trait is ignored silently.
        if (!npc.hasTrait(TraderTrait.class)) return;
        String shopName = npc.getTrait(TraderTrait.class).getShopName();
        TradeGUI shop = plugin.getGuiListService().getGUI(shopName);
        if (shop == null) {
            // String.valueOf makes a trait with no shop name print as "null".
            Utils.sendPlayerMessage(player, "Commands.unknown-shop", "%shop%", String.valueOf(shopName));
            return;
        }
        shop.open(player);
    }
}
