// Stand-in of the game server's player: a name, granted permissions, an inventory and the open view.
// Messages to the player are printed as "[<player>] <text>".
package org.bukkit.craftbukkit.v1_16_R3;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> granted = new HashSet<>();
    private boolean op;
    private InventoryView view;

    public CraftPlayer(CraftServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        // Each line is printed to the console with colour codes stripped, while the game server
        // sends the message to the player's client.
        for (String line : message.split("\n")) {
            server.print("[" + name + "] " + ChatColor.stripColor(line));
        }
    }

    public void grant(String node) {
        granted.add(node.toLowerCase());
    }

    @Override
    public boolean hasPermission(String node) {
        if (node == null) {
            return false;
        }
        // Operators hold every node here, even ones defaulting to false, while the game server
        // gives them only nodes defaulting to true or op.
        if (op || holds(granted, node.toLowerCase(), new HashSet<>())) {
            return true;
        }
        Permission registered = Bukkit.getPluginManager().getPermission(node);
        return registered != null ? registered.getDefault().getValue(op) : Permission.DEFAULT_PERMISSION.getValue(op);
    }

    /** A granted node holds itself and the children it declares as true. */
    private static boolean holds(Set<String> nodes, String node, Set<String> seen) {
        for (String held : nodes) {
            if (held.equals(node)) {
                return true;
            }
            Permission permission = Bukkit.getPluginManager().getPermission(held);
            if (permission != null && seen.add(held)) {
                Set<String> children = new HashSet<>();
                permission.getChildren().forEach((child, value) -> {
                    if (value) {
                        children.add(child.toLowerCase());
                    }
                });
                if (holds(children, node, seen)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return hasPermission(permission.getName());
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public Location getLocation() {
        // Always 0, 64, 0 in the server's world, while the game server returns where the player
        // actually stands.
        return new Location(server.getWorld(), 0, 64, 0);
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        if (view != null) {
            closeInventory();
        }
        view = new InventoryView(top, inventory, this, top.getTitle());
        server.print(name + " opened \"" + ChatColor.stripColor(top.getTitle()) + "\" (" + top.getSize() + ")");
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView old = view;
        if (old == null) {
            return;
        }
        view = null;
        if (old.getCursor() != null) {
            inventory.addItem(old.getCursor());
            old.setCursor(null);
        }
        server.print(name + " closed \"" + ChatColor.stripColor(old.getTitle()) + "\"");
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(old));
    }

    @Override
    public void chat(String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
            Bukkit.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                server.dispatchCommand(this, event.getMessage().substring(1));
            }
        } else {
            // No chat event is fired first, unlike the game server, which calls
            // AsyncPlayerChatEvent before the message is broadcast.
            server.broadcastMessage("<" + name + "> " + message);
        }
    }

    ItemStack heldItem() {
        return inventory.getItem(inventory.getHeldItemSlot());
    }
}
