// Stand-in of GemsEconomy's API: balances in a currency of the GemsEconomy stand-in.
package me.xanium.gemseconomy.api;

import java.util.UUID;

import me.xanium.gemseconomy.GemsEconomy;
import me.xanium.gemseconomy.currency.Currency;

/**
 * Every currency argument is ignored, since there is one balance per player, unlike GemsEconomy's
 * per-currency balances.
 */
public class GemsEconomyAPI {
    private final GemsEconomy plugin = GemsEconomy.getInstance();

    public Currency getCurrency(String name) {
        return plugin.getCurrency(name);
    }

    public double getBalance(UUID uuid, Currency currency) {
        return plugin.getBalance(uuid);
    }

    public void withdraw(UUID uuid, double amount, Currency currency) {
        plugin.setBalance(uuid, plugin.getBalance(uuid) - amount);
    }

    public void deposit(UUID uuid, double amount, Currency currency) {
        plugin.setBalance(uuid, plugin.getBalance(uuid) + amount);
    }
}
