// Stand-in of BeastTokens' TokensManager: token balances by player, in memory.
package me.mraxetv.beasttokens.api.handlers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class TokensManager {
    private final Map<UUID, Double> tokens = new HashMap<>();

    public double getTokens(OfflinePlayer player) {
        return tokens.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void setTokens(OfflinePlayer player, double amount) {
        tokens.put(player.getUniqueId(), amount);
    }

    public void addTokens(OfflinePlayer player, double amount) {
        setTokens(player, getTokens(player) + amount);
    }

    public void removeTokens(OfflinePlayer player, double amount) {
        setTokens(player, getTokens(player) - amount);
    }
}
