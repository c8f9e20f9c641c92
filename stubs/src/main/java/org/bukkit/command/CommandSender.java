// Stand-in of the game server API's CommandSender (with the permission and operator members).
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean hasPermission(Permission permission);

    boolean isOp();

    void setOp(boolean op);
}
