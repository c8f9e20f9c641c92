/*
 * Runs the /dtltraders subcommands, picked by the first argument with case ignored. Info,
 * loadconfig, save and create are answered here for any sender. Open, edit and trait go through
 * onShopCommand, which needs a player, checks the permission, finds the shop by name and hands it
 * to the shop itself, the shop editor or the trait prompt. hasPermission lets any non-player
 * through, and sendMessage picks the player or console form of each reply.
 */
package com.zalroro.minevid.dtlTraders.commands;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /dtltraders [info | loadconfig | save | open | create | edit | trait] [shop]
 */
public class DtlTradersCMD implements CommandExecutor {

    private final Main plugin;

    public DtlTradersCMD(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never prints the command's own usage line; wrong input is
     * answered with the "Commands.usage" message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendMessage(sender, "Commands.usage");
            return true;
        }
        // Only the subcommand is lowercased, so "OPEN" matches "open". The shop name in args[1]
        // keeps its case, because getGUI compares names ignoring case.
        switch (args[0].toLowerCase()) {
            case "info":
                if (!hasPermission(sender, "commands.info")) return true;
                sendMessage(sender, "Commands.info", "%name%", plugin.getVersionName(), "%version%", Main.VERSION);
                return true;
            case "loadconfig":
                if (!hasPermission(sender, "commands.loadconfig")) return true;
                plugin.reload();
                sendMessage(sender, "Commands.reloaded");
                return true;
            case "save":
                if (!hasPermission(sender, "commands.save")) return true;
                // Each shop in the service's list is written to its own file, including shops
                // whose files were deleted from disk.
                for (AGUI gui : plugin.getGuiListService().getGUIs()) {
                    plugin.getGuiListService().saveGUI(gui);
                }
                sendMessage(sender, "Commands.saved");
                return true;
            case "create":
                if (!hasPermission(sender, "commands.shop.create")) return true;
                if (args.length < 2) {
                    sendMessage(sender, "Commands.usage");
                    return true;
                }
                // The check ignores case, so "FARM" is refused when "farm" exists.
                if (plugin.getGuiListService().getGUI(args[1]) != null) {
                    sendMessage(sender, "Commands.shop-exists", "%shop%", args[1]);
                    return true;
                }
                // The new shop is added to the list and saved at once, so its file exists before
                // anyone edits it.
                TradeGUI newShop = TradeGUI.createNew(plugin);
                newShop.setShopName(args[1]);
                plugin.getGuiListService().addGUI(newShop);
                plugin.getGuiListService().saveGUI(newShop);
                sendMessage(sender, "Commands.shop-created", "%shop%", args[1]);
                return true;
            case "open":
            case "edit":
            case "trait":
                onShopCommand(sender, args);
                return true;
            default:
                sendMessage(sender, "Commands.usage");
                return true;
        }
    }

    /**
     * The subcommands that act on a shop for the player who sends them.
     */
    private void onShopCommand(CommandSender sender, String[] args) {
        // args[0] still has the sender's case, so it is lowercased again before the switches
        // below.
        String subCommand = args[0].toLowerCase();
        // The player check comes before the permission check, so the console gets the player-only
        // message, not a permission error.
        if (!(sender instanceof Player)) {
            sendMessage(sender, "Commands.player-only");
            return;
        }
        Player player = (Player) sender;
        String permissionKey;
        switch (subCommand) {
            case "open":
                permissionKey = "commands.open";
                break;
            case "edit":
                permissionKey = "commands.shop.edit";
                break;
            // Only "trait" reaches this branch, because onCommand forwards just the three shop
            // subcommands.
            default:
                permissionKey = "commands.trait";
                break;
        }
        // Permission is checked before the argument count, so a player without the permission and
        // without a shop name gets the no-permission message.
        if (!hasPermission(player, permissionKey)) return;
        if (args.length < 2) {
            sendMessage(player, "Commands.usage");
            return;
        }
        TradeGUI shop = plugin.getGuiListService().getGUI(args[1]);
        if (shop == null) {
            sendMessage(player, "Commands.unknown-shop", "%shop%", args[1]);
            return;
        }
        switch (subCommand) {
            case "open":
                shop.open(player);
                break;
            case "edit":
                plugin.getShopEditService().open(player, shop);
                break;
            default:
                plugin.getTraitEditService().open(player, shop);
                break;
        }
    }

    /**
     * The console may run every subcommand; a player needs the permission of the key.
     */
    private boolean hasPermission(CommandSender sender, String permissionKey) {
        // A player without the permission is told so here, so callers only need to return when
        // this gives false.
        if (!(sender instanceof Player)) return true;
        if (plugin.getPermissions().hasPermission((Player) sender, permissionKey)) return true;
        Utils.sendPlayerMessage((Player) sender, "General.no-permission");
        return false;
    }

    /**
     * replacements are pairs of placeholder and value, for example "%shop%", "barn".
     */
    private void sendMessage(CommandSender sender, String messageKey, String... replacements) {
        if (sender instanceof Player) {
            Utils.sendPlayerMessage((Player) sender, messageKey, replacements);
        } else {
            Utils.sendConsoleMessage(sender, messageKey, replacements);
        }
    }
}
