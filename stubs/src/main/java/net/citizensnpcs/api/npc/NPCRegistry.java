// Stand-in of the Citizens API's NPCRegistry: NPCs by id, ids from 0.
package net.citizensnpcs.api.npc;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.EntityType;

public class NPCRegistry {
    private final Map<Integer, NPC> npcs = new LinkedHashMap<>();
    private int nextId;

    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(nextId++, name);
        npcs.put(npc.getId(), npc);
        return npc;
    }

    public NPC getById(int id) {
        return npcs.get(id);
    }

    public void deregister(NPC npc) {
        npc.despawn();
        npcs.remove(npc.getId());
    }
}
