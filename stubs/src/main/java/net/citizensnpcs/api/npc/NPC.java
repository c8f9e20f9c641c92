// Stand-in of the Citizens API's NPC: an id, a name, its traits and, while spawned, its entity.
package net.citizensnpcs.api.npc;

import java.util.LinkedHashMap;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.permissions.Permission;

public class NPC {
    private final int id;
    private final String name;
    private final Map<Class<? extends Trait>, Trait> traits = new LinkedHashMap<>();
    private Entity entity;

    NPC(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Spawning always returns true and replaces any current entity, whereas a spawn in Citizens
     * can fail and return false.
     */
    public boolean spawn(Location location) {
        entity = new NPCEntity(location);
        return true;
    }

    public boolean despawn() {
        boolean was = entity != null;
        entity = null;
        return was;
    }

    public Entity getEntity() {
        return entity;
    }

    public void addTrait(Trait trait) {
        trait.linkToNPC(this);
        traits.put(trait.getClass(), trait);
    }

    public void addTrait(Class<? extends Trait> clazz) {
        addTrait(CitizensAPI.getTraitFactory().getTrait(clazz));
    }

    public boolean hasTrait(Class<? extends Trait> clazz) {
        return traits.containsKey(clazz);
    }

    @SuppressWarnings("unchecked")
    public <T extends Trait> T getTrait(Class<T> clazz) {
        return (T) traits.get(clazz);
    }

    public <T extends Trait> T getOrAddTrait(Class<T> clazz) {
        if (!hasTrait(clazz)) {
            addTrait(clazz);
        }
        return getTrait(clazz);
    }

    /** The spawned NPC's body: what it is told is printed as "[<npc name>] <text>". */
    private final class NPCEntity implements Entity {
        private final Location location;
        private boolean op;

        NPCEntity(Location location) {
            this.location = location;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public EntityType getType() {
            return EntityType.PLAYER;
        }

        @Override
        public void sendMessage(String message) {
            Bukkit.getConsoleSender().sendMessage("(to NPC " + name + ") " + message);
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * Any permission node is granted exactly when op is set, whereas Bukkit also checks
         * permissions attached to the entity and their defaults.
         */
        @Override
        public boolean hasPermission(String node) {
            return op;
        }

        @Override
        public boolean hasPermission(Permission permission) {
            return op;
        }

        @Override
        public boolean isOp() {
            return op;
        }

        @Override
        public void setOp(boolean op) {
            this.op = op;
        }
    }
}
