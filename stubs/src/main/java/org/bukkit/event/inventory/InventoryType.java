// Stand-in of the game server API's InventoryType.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, ANVIL
}
