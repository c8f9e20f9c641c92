// Stand-in of the game server API's PotionType.
package org.bukkit.potion;

public enum PotionType {
    WATER, AWKWARD, SPEED, STRENGTH, HEALING, REGEN, FIRE_RESISTANCE, NIGHT_VISION
}
