// Stand-in of the game server's item meta implementation (display name, lore, enchantments); a
// player head's meta is CraftMetaSkull.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The level limit is never checked here, whatever ignoreLevelRestriction says, while the
        // server refuses a level outside the enchantment's range unless that flag is set.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty();
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        if (displayName != null) {
            result.put("display-name", displayName);
        }
        if (lore != null) {
            result.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> ench = new LinkedHashMap<>();
            enchants.forEach((e, level) -> ench.put(e.getName(), level));
            result.put("enchants", ench);
        }
        return result;
    }

    /** The meta of a new stack of the type: a head's holds an owner profile. */
    public static CraftMetaItem forType(Material type) {
        return type == Material.PLAYER_HEAD ? new CraftMetaSkull() : new CraftMetaItem();
    }

    public static CraftMetaItem deserialize(Material type, Map<?, ?> args) {
        CraftMetaItem meta = forType(type);
        meta.read(args);
        return meta;
    }

    protected void read(Map<?, ?> args) {
        if (args.get("display-name") != null) {
            setDisplayName(String.valueOf(args.get("display-name")));
        }
        if (args.get("lore") instanceof List) {
            List<String> lore = new ArrayList<>();
            for (Object line : (List<?>) args.get("lore")) {
                lore.add(String.valueOf(line));
            }
            setLore(lore);
        }
        if (args.get("enchants") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) args.get("enchants")).entrySet()) {
                Enchantment enchantment = Enchantment.getByName(String.valueOf(entry.getKey()));
                if (enchantment != null && entry.getValue() instanceof Number) {
                    enchants.put(enchantment, ((Number) entry.getValue()).intValue());
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CraftMetaItem)) {
            return false;
        }
        CraftMetaItem other = (CraftMetaItem) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && enchants.equals(other.enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants);
    }

    @Override
    public String toString() {
        return serialize().toString();
    }
}
