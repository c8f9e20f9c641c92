// Stand-in of the game server API's EntityType.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, VILLAGER
}
