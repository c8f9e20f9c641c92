// Stand-in of the OptEco plug-in (not the real one): point balances kept in memory.
package me.playernguyen.opteco;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_16_R3.StandInEconomy;
import org.bukkit.plugin.java.JavaPlugin;

public class OptEco extends JavaPlugin implements StandInEconomy {
    private static OptEco instance;

    private final Map<UUID, Double> points = new HashMap<>();

    public OptEco() {
        instance = this;
    }

    public static OptEco getInstance() {
        return instance;
    }

    public String getCurrencySymbol() {
        return "points";
    }

    public double getPoints(UUID uuid) {
        return points.getOrDefault(uuid, 0.0);
    }

    public void setPoints(UUID uuid, double amount) {
        points.put(uuid, amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return getPoints(player.getUniqueId());
    }

    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        setPoints(player.getUniqueId(), amount);
    }
}
