// Stand-in of the game server's meta of a player head: an owner profile (name and skin textures)
// kept in the private field "profile", which the plug-in reads by reflection. In YAML the profile
// is written as "skull-owner" and "textures".
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private GameProfile profile;

    @Override
    public String getOwner() {
        return profile == null ? null : profile.getName();
    }

    private String textures() {
        if (profile == null) {
            return null;
        }
        Iterator<Property> values = profile.getProperties().get("textures").iterator();
        return values.hasNext() ? values.next().getValue() : null;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && profile == null;
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = super.serialize();
        if (getOwner() != null) {
            result.put("skull-owner", getOwner());
        }
        if (textures() != null) {
            result.put("textures", textures());
        }
        return result;
    }

    @Override
    protected void read(Map<?, ?> args) {
        super.read(args);
        if (args.get("skull-owner") != null || args.get("textures") != null) {
            profile = new GameProfile(args.get("skull-owner") == null ? null : String.valueOf(args.get("skull-owner")));
            if (args.get("textures") != null) {
                profile.getProperties().put("textures", new Property("textures", String.valueOf(args.get("textures"))));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftMetaSkull && super.equals(obj)
                && Objects.equals(getOwner(), ((CraftMetaSkull) obj).getOwner())
                && Objects.equals(textures(), ((CraftMetaSkull) obj).textures());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getOwner(), textures());
    }
}
