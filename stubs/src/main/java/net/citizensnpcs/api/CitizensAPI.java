// Stand-in of the Citizens API's entry point.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.TraitFactory;

public final class CitizensAPI {
    private static NPCRegistry registry;
    private static TraitFactory traitFactory;

    private CitizensAPI() {
    }

    /**
     * Citizens' own method takes a CitizensPlugin instead of a registry and factory.
     */
    public static void setImplementation(NPCRegistry npcRegistry, TraitFactory factory) {
        registry = npcRegistry;
        traitFactory = factory;
    }

    public static NPCRegistry getNPCRegistry() {
        return registry;
    }

    public static TraitFactory getTraitFactory() {
        return traitFactory;
    }
}
