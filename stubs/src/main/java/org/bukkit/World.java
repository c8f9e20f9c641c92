// Stand-in of the game server API's World: the one world of the stand-in server; an item dropped
// on the ground is printed.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItem(Location location, ItemStack item) {
        Bukkit.getServer().getConsoleSender().sendMessage("dropped " + item.getType() + " x" + item.getAmount() + " at " + location);
    }
}
