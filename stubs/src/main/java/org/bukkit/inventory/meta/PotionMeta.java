// Stand-in of the game server API's PotionMeta, as the plug-in calls it.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionData;

public interface PotionMeta extends ItemMeta {
    PotionData getBasePotionData();
}
