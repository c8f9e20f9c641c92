// Stand-in of the Citizens API's Trait: data and behaviour attached to an NPC.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait {
    private final String name;
    private NPC npc;

    protected Trait(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public NPC getNPC() {
        return npc;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }
}
