// Stand-in of the BeastTokens plug-in (not the real one): token balances kept in memory.
package me.mraxetv.beasttokens;

import me.mraxetv.beasttokens.api.handlers.TokensManager;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_16_R3.StandInEconomy;
import org.bukkit.plugin.java.JavaPlugin;

public class BeastTokens extends JavaPlugin implements StandInEconomy {
    private final TokensManager tokensManager = new TokensManager();

    public BeastTokens() {
        BeastTokensAPI.setTokensManager(tokensManager);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return tokensManager.getTokens(player);
    }

    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        tokensManager.setTokens(player, amount);
    }
}
