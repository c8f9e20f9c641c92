/*
 * Reads and changes a player's OptEco points. It keeps no state: every method builds a fresh
 * OptEcoAPI from the player's UUID for the single call.
 */
package com.zalroro.minevid.dtlTraders.utils.handlers;

import me.playernguyen.opteco.api.OptEcoAPI;

import org.bukkit.entity.Player;

public class OptEcoHandler {
    public boolean hasEnoughPoints(Player player, double pointsNeeded) {
        return (new OptEcoAPI(player.getUniqueId()).getPoints() >= pointsNeeded);
    }

    /**
     * Shortfall, e.g. 8 needed with 5 points gives 3; negative when points exceed the need.
     */
    public double getNotEnoughAmount(Player player, double amountToCheck) {
        return amountToCheck - new OptEcoAPI(player.getUniqueId()).getPoints();
    }

    public String getSymbol(Player player) {
        return new OptEcoAPI(player.getUniqueId()).getCurrencySymbol();
    }

    public void takePoints(Player player, double amountToTake) {
        new OptEcoAPI(player.getUniqueId()).takePoints(amountToTake);
    }

    public void givePoints(Player player, double amountToGive) {
        new OptEcoAPI(player.getUniqueId()).addPoints(amountToGive);
    }
}
