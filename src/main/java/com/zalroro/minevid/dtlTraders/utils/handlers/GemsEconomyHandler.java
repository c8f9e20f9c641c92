/*
 * Binds the GemsEconomy API to one currency, named in the constructor, and routes balance checks,
 * withdrawals, deposits and formatting through it, keying each account by the player's UUID. If
 * the name doesn't resolve, isLoadedRight turns false and a console error is printed.
 */
package com.zalroro.minevid.dtlTraders.utils.handlers;

import com.zalroro.minevid.dtlTraders.utils.Utils;

import me.xanium.gemseconomy.api.GemsEconomyAPI;
import me.xanium.gemseconomy.currency.Currency;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class GemsEconomyHandler {
    GemsEconomyAPI gemsEconomyAPI;
    private Currency currency;
    /**
     * Starts true and only the constructor can clear it, when the currency lookup returns null.
     */
    private boolean isLoadedRight = true;

    public GemsEconomyHandler(String currency) {
        gemsEconomyAPI = new GemsEconomyAPI();
        this.currency = gemsEconomyAPI.getCurrency(currency);
        if (this.currency == null) {
            isLoadedRight = false;
            Utils.sendConsoleMessage(ChatColor.RED + "Couldn't load currency!");
        }
    }

    public boolean hasEnoughMoney(Player player, double moneyNeeded) {
        return (gemsEconomyAPI.getBalance(player.getUniqueId(), currency) >= moneyNeeded);
    }

    /**
     * Shortfall, e.g. 25 needed with 10 held gives 15; negative when the player has more.
     */
    public double getNotEnoughAmount(Player player, double amountToCheck) {
        return amountToCheck - gemsEconomyAPI.getBalance(player.getUniqueId(), currency);
    }

    public void takeMoney(Player player, double amountToTake) {
        gemsEconomyAPI.withdraw(player.getUniqueId(), amountToTake, currency);
    }

    public void giveMoney(Player player, double amountToGive) {
        gemsEconomyAPI.deposit(player.getUniqueId(), amountToGive, currency);
    }

    public String getFormatedAmount(double amount) {
        return currency.format(amount);
    }

    public boolean isLoadedRight() {
        return isLoadedRight;
    }
}
