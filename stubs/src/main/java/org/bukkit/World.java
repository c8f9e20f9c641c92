// Stand-in of the game server API's World: the one world of the stand-in server, where items
// dropped on the ground are kept.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItem(Location location, ItemStack item) {
        droppedItems.add(item.clone());
        Bukkit.getServer().getConsoleSender().sendMessage("dropped " + item.getType() + " x" + item.getAmount() + " at " + location);
    }

    public List<ItemStack> getDroppedItems() {
        return droppedItems;
    }
}
