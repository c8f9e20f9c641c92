// Stand-in of the game server API's Material: the item and block types, with stack sizes and
// durability as the server gives them.
package org.bukkit;

public enum Material {
    AIR(64, 0, true), STONE(64, 0, true), COBBLESTONE(64, 0, true), DIRT(64, 0, true),
    GRASS_BLOCK(64, 0, true), SAND(64, 0, true), GRAVEL(64, 0, true), OAK_LOG(64, 0, true),
    OAK_PLANKS(64, 0, true), GLASS(64, 0, true), CHEST(64, 0, true), ANVIL(64, 0, true),
    BEDROCK(64, 0, true), BARRIER(64, 0, true), EMERALD_BLOCK(64, 0, true), DIAMOND_BLOCK(64, 0, true),
    GOLD_BLOCK(64, 0, true), IRON_BLOCK(64, 0, true), REDSTONE_BLOCK(64, 0, true), TNT(64, 0, true),
    GRAY_STAINED_GLASS_PANE(64, 0, true), BLACK_STAINED_GLASS_PANE(64, 0, true), OAK_SIGN(16, 0, true),
    PLAYER_HEAD(64, 0, true), CAKE(1, 0, true),
    PAPER(64, 0, false), BOOK(64, 0, false), WRITTEN_BOOK(16, 0, false), WRITABLE_BOOK(1, 0, false),
    DIAMOND(64, 0, false), EMERALD(64, 0, false), GOLD_INGOT(64, 0, false), IRON_INGOT(64, 0, false),
    GOLD_NUGGET(64, 0, false), COAL(64, 0, false), REDSTONE(64, 0, false), LAPIS_LAZULI(64, 0, false),
    STICK(64, 0, false), STRING(64, 0, false), FEATHER(64, 0, false), ARROW(64, 0, false),
    SPECTRAL_ARROW(64, 0, false), BONE(64, 0, false), LEATHER(64, 0, false), WHEAT(64, 0, false),
    BREAD(64, 0, false), APPLE(64, 0, false), GOLDEN_APPLE(64, 0, false), CARROT(64, 0, false),
    POTATO(64, 0, false), COOKED_BEEF(64, 0, false), NAME_TAG(64, 0, false), CLOCK(64, 0, false),
    COMPASS(64, 0, false), NETHER_STAR(64, 0, false), EXPERIENCE_BOTTLE(64, 0, false),
    ENDER_PEARL(16, 0, false), SNOWBALL(16, 0, false), EGG(16, 0, false), BUCKET(16, 0, false),
    WATER_BUCKET(1, 0, false), POTION(1, 0, false), SPLASH_POTION(1, 0, false), LINGERING_POTION(1, 0, false),
    ENCHANTED_BOOK(1, 0, false), BOW(1, 384, false), SHIELD(1, 336, false), SHEARS(1, 238, false),
    FISHING_ROD(1, 64, false), WOODEN_SWORD(1, 59, false), STONE_SWORD(1, 131, false),
    IRON_SWORD(1, 250, false), GOLDEN_SWORD(1, 32, false), DIAMOND_SWORD(1, 1561, false),
    NETHERITE_SWORD(1, 2031, false), WOODEN_PICKAXE(1, 59, false), STONE_PICKAXE(1, 131, false),
    IRON_PICKAXE(1, 250, false), DIAMOND_PICKAXE(1, 1561, false), IRON_AXE(1, 250, false),
    DIAMOND_AXE(1, 1561, false), IRON_SHOVEL(1, 250, false), DIAMOND_SHOVEL(1, 1561, false),
    IRON_HELMET(1, 165, false), IRON_CHESTPLATE(1, 240, false), IRON_LEGGINGS(1, 225, false),
    IRON_BOOTS(1, 195, false), DIAMOND_HELMET(1, 363, false), DIAMOND_CHESTPLATE(1, 528, false),
    DIAMOND_LEGGINGS(1, 495, false), DIAMOND_BOOTS(1, 429, false);

    private final int maxStackSize;
    private final short maxDurability;
    private final boolean block;

    Material(int maxStackSize, int maxDurability, boolean block) {
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
        this.block = block;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public boolean isBlock() {
        return block;
    }

    /**
     * Only the types listed here exist, so the name of any other Bukkit material gives null.
     */
    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * legacyName is ignored here; Bukkit, given true, looks the name up among the legacy materials
     * instead.
     */
    public static Material getMaterial(String name, boolean legacyName) {
        return getMaterial(name);
    }
}
