package com.zalroro.minevid.dtlTraders.utils.tradeguicommands;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Tags command items with their IDs and runs their commands when they are used
 */
public class CommandItemService implements Listener {

    private static final String ID_PREFIX = ChatColor.RED.toString() + ChatColor.GREEN.toString()
            + ChatColor.BLUE.toString() + ChatColor.DARK_GRAY.toString();

    /**
     * Colour code that starts the first lore line of a command item, followed by the ID digits,
     * for example this prefix then "12" for item 12.
     */
    private static final String ID_PREFIX_COMMAND = ChatColor.DARK_GRAY.toString();

    private final Main plugin;

    private Map<Integer, CommandsGUIItem> commandItems = new HashMap<>();

    public CommandItemService(Main plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    // ===== Command Item listening ===== //

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        // Clicks made while the player has a TradeGUI open are left to the GUI.
        if (plugin.getGuiService().isInGui(e.getPlayer())) {
            //ignore TradeGUI clicks
            return;
        }

        // Bukkit fires this event once per hand, so without this filter commands would run twice.
        // On servers lacking getHand, the error is caught and the event is treated as the main
        // hand.
        try {
            if (e.getHand() != EquipmentSlot.HAND) {
                //ignore offhands
                return;
            }
        } catch (NoSuchMethodError ex) {
            //server version without offhand support
        }

        int id = getItemID(e.getItem());
        if (id < 0) {
            return;
        }
        CommandsGUIItem commandsItem = commandItems.get(id);
        if (commandsItem == null) {
            Utils.sendPlayerMessage(e.getPlayer(), "Errors.no-commands-found");
            return;
        }
        // An empty permission string lets anyone use the item.
        if (!commandsItem.getPermission().isEmpty() && !e.getPlayer().hasPermission(commandsItem.getPermission())) {
            Utils.sendPlayerMessage(e.getPlayer(), "General.no-permission");
            return;
        }
        // Cancelled, so a right click on a block does not also place the item and run it twice.
        e.setCancelled(true);
        // One item is consumed before the commands run.
        e.getItem().setAmount(e.getItem().getAmount() - 1);

        for (ItemCommand cmd : commandsItem.getCommands()) {
            cmd.execute(e.getPlayer());
        }
    }

    @EventHandler
    public void onBlockPlaceEvent(BlockPlaceEvent event) {
        int id = getItemID(event.getItemInHand());
        if (id < 0) {
            return;
        }
        // Placement is cancelled for any tagged item, even when no commands are found or
        // permission is missing, so command items are never placed as blocks.
        event.setCancelled(true);
        CommandsGUIItem commandsItem = commandItems.get(id);
        if (commandsItem == null) {
            Utils.sendPlayerMessage(event.getPlayer(), "Errors.no-commands-found");
            return;
        }
        if (!commandsItem.getPermission().isEmpty() && !event.getPlayer().hasPermission(commandsItem.getPermission())) {
            Utils.sendPlayerMessage(event.getPlayer(), "General.no-permission");
            return;
        }
        event.getItemInHand().setAmount(event.getItemInHand().getAmount() - 1);

        for (ItemCommand cmd : commandsItem.getCommands()) {
            cmd.execute(event.getPlayer());
        }
    }

    // ===== Command Item IDs ===== //

    /**
     * Adds the ID to an itemstack's lore
     *
     * @param is
     *            The ItemStack to add the ID to
     * @param itemId
     *            The ID to add to the ItemStack
     * @return A copied and ID updated ItemStack
     */
    public ItemStack addIDToItem(ItemStack is, int itemId) {
        is = is.clone();
        // Works on a clone, so the stack passed in is not modified.
        ItemMeta im = is.getItemMeta();
        List<String> newLore = new ArrayList<>();
        // The ID goes first, with the existing lore after it, because getItemID reads only the
        // first line.
        newLore.add(ID_PREFIX_COMMAND + itemId);
        if (im.hasLore()) {
            newLore.addAll(im.getLore());
        }
        im.setLore(newLore);
        is.setItemMeta(im);
        return is;
    }

    /**
     * Register a commands item by its ID
     *
     * @param item
     *            The item to register
     */
    public void registerCommandsItem(CommandsGUIItem item) {
        // A later item with the same ID replaces the earlier one.
        commandItems.put(item.getID(), item);
    }

    /**
     * Gets the command item ID stored in the first lore line
     * returns -1 if the item has no id
     */
    public int getItemID(ItemStack is) {
        if (is == null || !is.hasItemMeta() || !is.getItemMeta().hasLore()) {
            return -1;
        }
        List<String> lore = is.getItemMeta().getLore();
        if (lore.size() < 1) {
            return -1;
        }
        //check the first lore line for the id prefix
        String firstLore = lore.get(0);
        // The line must be longer than the prefix, so a bare prefix with no digits is rejected.
        if (firstLore.length() <= ID_PREFIX_COMMAND.length() || !firstLore.startsWith(ID_PREFIX_COMMAND)) {
            //the first lore line doesn't start with the id prefix
            return -1;
        }
        //try to parse the rest of the lore line as an integer
        String idStr = firstLore.substring(ID_PREFIX_COMMAND.length());
        try {
            // Any non-integer remainder, such as extra text or a number too large for an int,
            // yields -1. A negative number parses and is returned as is, and callers treat
            // anything below zero as untagged.
            return Integer.parseInt(idStr);
        } catch (NumberFormatException e) {
            //could not parse the lore
            return -1;
        }
    }
}
