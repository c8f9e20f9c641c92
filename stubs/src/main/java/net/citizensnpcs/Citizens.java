// Stand-in of the Citizens plug-in (not the real one): an in-memory NPC registry and trait
// factory, NPCs created and clicked from the stand-in server's console.
package net.citizensnpcs;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.TraitFactory;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Citizens extends JavaPlugin {
    private final NPCRegistry registry = new NPCRegistry();

    public Citizens() {
        CitizensAPI.setImplementation(registry, new TraitFactory());
    }

    public NPC create(String name) {
        NPC npc = registry.createNPC(EntityType.PLAYER, name);
        npc.spawn(new Location(((CraftServer) getServer()).getWorld(), 0, 64, 0));
        return npc;
    }

    /**
     * This fires the click event straight away, whereas Citizens fires it when a player hits or
     * right-clicks the NPC's entity.
     */
    public void click(Player clicker, int id, boolean left) {
        NPC npc = registry.getById(id);
        if (npc == null) {
            throw new IllegalArgumentException("no NPC with id " + id);
        }
        Bukkit.getPluginManager().callEvent(left ? new NPCLeftClickEvent(npc, clicker) : new NPCRightClickEvent(npc, clicker));
    }
}
