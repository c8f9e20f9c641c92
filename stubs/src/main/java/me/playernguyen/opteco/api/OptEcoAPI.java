// Stand-in of OptEco's per-player API.
package me.playernguyen.opteco.api;

import java.util.UUID;

import me.playernguyen.opteco.OptEco;

public class OptEcoAPI {
    private final UUID uuid;

    public OptEcoAPI(UUID uuid) {
        this.uuid = uuid;
    }

    public double getPoints() {
        return OptEco.getInstance().getPoints(uuid);
    }

    public void takePoints(double amount) {
        OptEco.getInstance().setPoints(uuid, getPoints() - amount);
    }

    public void addPoints(double amount) {
        OptEco.getInstance().setPoints(uuid, getPoints() + amount);
    }

    public String getCurrencySymbol() {
        return OptEco.getInstance().getCurrencySymbol();
    }
}
