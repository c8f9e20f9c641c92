// Stand-in of the game server's internal item type: its translation key gives the item's name.
package net.minecraft.server.v1_16_R3;

import java.util.Locale;

import org.bukkit.Material;

public class Item {
    private final Material material;

    public Item(Material material) {
        this.material = material;
    }

    public String getName() {
        return (material.isBlock() ? "block" : "item") + ".minecraft." + material.name().toLowerCase(Locale.ROOT);
    }
}
