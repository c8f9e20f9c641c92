// Stand-in of the GemsEconomy plug-in (not the real one): one currency, named at the start,
// with balances kept in memory.
package me.xanium.gemseconomy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.xanium.gemseconomy.currency.Currency;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_16_R3.StandInEconomy;
import org.bukkit.plugin.java.JavaPlugin;

public class GemsEconomy extends JavaPlugin implements StandInEconomy {
    private static GemsEconomy instance;

    private final Currency currency;
    private final Map<UUID, Double> balances = new HashMap<>();

    public GemsEconomy(String currencyName) {
        this.currency = new Currency(currencyName);
        instance = this;
    }

    public static GemsEconomy getInstance() {
        return instance;
    }

    /**
     * Only the one currency given to the constructor exists here, so any other name gives null,
     * whereas GemsEconomy can hold several currencies.
     */
    public Currency getCurrency(String name) {
        return currency.getName().equalsIgnoreCase(name) ? currency : null;
    }

    public double getBalance(UUID uuid) {
        return balances.getOrDefault(uuid, 0.0);
    }

    public void setBalance(UUID uuid, double amount) {
        balances.put(uuid, amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return getBalance(player.getUniqueId());
    }

    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        setBalance(player.getUniqueId(), amount);
    }
}
