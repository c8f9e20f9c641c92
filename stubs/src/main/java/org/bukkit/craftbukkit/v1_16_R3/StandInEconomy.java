// Stand-in server part: what the console's "money" line needs of an economy stand-in plug-in.
package org.bukkit.craftbukkit.v1_16_R3;

import org.bukkit.OfflinePlayer;

public interface StandInEconomy {
    double getBalance(OfflinePlayer player);

    void setBalance(OfflinePlayer player, double amount);
}
