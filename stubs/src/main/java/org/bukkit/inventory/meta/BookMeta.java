// Stand-in of the game server API's BookMeta, as the plug-in calls it.
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {
    String getAuthor();

    String getTitle();

    List<String> getPages();
}
