/*
 * Connects to whichever Vault Economy provider the server has registered and exposes balance
 * checks, withdrawals and deposits for a player. The constructor looks up the provider once, logs
 * its name or a failure to the console, and records the outcome in loaded.
 */
package com.zalroro.minevid.dtlTraders.utils.handlers;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyHandler {
    private Economy economy;
    private boolean loaded = false;

    public EconomyHandler(Main plugin) {
        RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            economy = rsp.getProvider();
            Utils.sendConsoleMessage(ChatColor.AQUA + "Found economy plugin: " + ChatColor.DARK_AQUA + rsp.getProvider().getName());
            loaded = true;
        } else {
            Utils.sendConsoleMessage(ChatColor.RED + "Couldn't find an economy plugin! Disabling " + plugin.getVersionName());
            loaded = false;
        }
    }

    /**
     * Reports whether a provider was found; economy is only assigned in that case.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasEnoughMoney(Player player, double amountToCheck) {
        return economy.getBalance(player) >= amountToCheck;
    }

    /**
     * Shortfall against the Vault balance, e.g. cost 100 with balance 40 gives 60; negative when
     * the balance covers it.
     */
    public double getNotEnoughAmount(Player player, double amountToCheck) {
        return amountToCheck - economy.getBalance(player);
    }

    public void takeMoney(Player player, double amountToTake) {
        economy.withdrawPlayer(player, amountToTake);
    }

    public void giveMoney(Player player, double amountToGive) {
        economy.depositPlayer(player, amountToGive);
    }
}
