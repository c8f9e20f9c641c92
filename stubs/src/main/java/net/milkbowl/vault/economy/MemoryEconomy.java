// Stand-in economy provider for the Vault stand-in: balances by player, kept in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public String getName() {
        return "MemoryEconomy";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void setBalance(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    /**
     * Vault's Economy returns an EconomyResponse from withdrawals and deposits, but these return
     * nothing and never refuse.
     */
    @Override
    public void withdrawPlayer(OfflinePlayer player, double amount) {
        setBalance(player, getBalance(player) - amount);
    }

    @Override
    public void depositPlayer(OfflinePlayer player, double amount) {
        setBalance(player, getBalance(player) + amount);
    }
}
