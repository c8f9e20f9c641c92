// Stand-in of the game server's internal item stack, as the plug-in reaches it by reflection.
package net.minecraft.server.v1_16_R3;

import org.bukkit.Material;

public class ItemStack {
    private final Item item;
    private final int count;

    public ItemStack(Material material, int count) {
        this.item = new Item(material);
        this.count = count;
    }

    public Item getItem() {
        return item;
    }
}
