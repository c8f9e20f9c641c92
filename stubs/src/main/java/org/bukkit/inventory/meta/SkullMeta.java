// Stand-in of the game server API's SkullMeta, as the plug-in calls it.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    String getOwner();
}
