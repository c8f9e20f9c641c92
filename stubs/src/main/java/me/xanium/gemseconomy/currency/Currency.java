// Stand-in of GemsEconomy's Currency: a named currency that formats amounts.
package me.xanium.gemseconomy.currency;

import java.util.Locale;

public class Currency {
    private final String name;

    public Currency(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String format(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount) + " " + name;
    }
}
