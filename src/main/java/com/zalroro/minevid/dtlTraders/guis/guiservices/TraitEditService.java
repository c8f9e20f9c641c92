package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.npc.NPC;
import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.entity.Player;

/**
 * Links an NPC to a shop: the player types the NPC's id into a text prompt.
 */
public class TraitEditService {

    private final Main plugin;
    /**
     * The prompts opened here; the text input service does not track them.
     */
    private Map<Player, AnvilGUI> inInv;

    public TraitEditService(Main plugin) {
        this.plugin = plugin;
        this.inInv = new HashMap<>();
    }

    public void onDisable() {
        // Closing a prompt runs its close listener, which removes it from the map.
        for (AnvilGUI anvilGUI : new ArrayList<>(inInv.values())) {
            anvilGUI.closeInventory();
        }
        inInv.clear();
    }

    public void open(Player player, TradeGUI shop) {
        String[] response = new String[1];
        AnvilGUI anvilGUI = plugin.getTextInputService().openTextWithoutPlaceholder(player).onComplete((p, text) -> {
            response[0] = text;
            return AnvilGUI.Response.close();
        }).onClose(p -> {
            inInv.remove(p);
            //Player has not entered a value
            if (response[0] == null) {
                return;
            }
            NPC npc = null;
            try {
                npc = plugin.getCitizensHandler().getNPC(Integer.parseInt(response[0].trim()));
            } catch (NumberFormatException ignored) {
            }
            if (npc == null) {
                Utils.sendPlayerMessage(p, "NPC.invalid-npc-id", "%input%", response[0]);
                return;
            }
            plugin.getCitizensHandler().addTrait(npc, shop.getShopName());
            Utils.sendPlayerMessage(p, "NPC.trait-added", "%id%", String.valueOf(npc.getId()));
        }).open(player);
        inInv.put(player, anvilGUI);
    }
}
