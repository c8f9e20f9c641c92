/*
 * Wraps the BeastTokens manager, fetched once at construction, so trader code can check, take and
 * give a player's tokens.
 */
package com.zalroro.minevid.dtlTraders.utils.handlers;

import me.mraxetv.beasttokens.BeastTokensAPI;
import me.mraxetv.beasttokens.api.handlers.TokensManager;

import org.bukkit.entity.Player;

public class BeastTokensHandler {
    TokensManager tokensManager;

    public BeastTokensHandler() {
        tokensManager = BeastTokensAPI.getTokensManger();
    }

    public boolean hasEnoughTokens(Player player, double tokensNeeded) {
        return (tokensManager.getTokens(player) >= tokensNeeded);
    }

    /**
     * Returns the shortfall: needing 50 with 30 held gives 20, and a player holding more gets a
     * negative result.
     */
    public double getNotEnoughAmount(Player player, double amountToCheck) {
        return amountToCheck - tokensManager.getTokens(player);
    }

    public void takeTokens(Player player, double amountToTake) {
        tokensManager.removeTokens(player, amountToTake);
    }

    public void giveTokens(Player player, double amountToGive) {
        tokensManager.addTokens(player, amountToGive);
    }
}
