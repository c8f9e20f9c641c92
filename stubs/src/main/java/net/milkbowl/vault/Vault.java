// Stand-in of the Vault plug-in (not the real one): registers an economy provider that keeps
// balances in memory.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_16_R3.StandInEconomy;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements StandInEconomy {
    private final MemoryEconomy economy = new MemoryEconomy();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return economy.getBalance(player);
    }

    @Override
    public void setBalance(OfflinePlayer player, double amount) {
        economy.setBalance(player, amount);
    }
}
