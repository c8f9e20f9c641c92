// Stand-in of the game server's CraftItemStack: the bridge to the server's internal item stack,
// which the plug-in reaches by reflection.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static net.minecraft.server.v1_16_R3.ItemStack asNMSCopy(ItemStack original) {
        return new net.minecraft.server.v1_16_R3.ItemStack(original.getType(), original.getAmount());
    }
}
