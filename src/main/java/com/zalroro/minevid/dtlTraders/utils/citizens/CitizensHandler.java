package com.zalroro.minevid.dtlTraders.utils.citizens;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

/**
 * Wraps the Citizens NPC registry.
 */
public class CitizensHandler {

    /**
     * Null when no NPC has this id.
     */
    public NPC getNPC(int id) {
        return CitizensAPI.getNPCRegistry().getById(id);
    }

    /**
     * Gives the NPC the trader trait, or updates the one it has, so it opens the shop.
     */
    public void addTrait(NPC npc, String shopName) {
        npc.getOrAddTrait(TraderTrait.class).setShopName(shopName);
    }
}
