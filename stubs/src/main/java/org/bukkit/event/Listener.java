// Stand-in of the game server API's Listener.
package org.bukkit.event;

public interface Listener {
}
