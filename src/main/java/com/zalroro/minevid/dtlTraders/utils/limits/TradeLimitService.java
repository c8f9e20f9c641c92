package com.zalroro.minevid.dtlTraders.utils.limits;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages PlayerTradeLimits objects and the reset counters
 */
public class TradeLimitService {
    private final Main plugin;

    /**
     * The time in seconds it takes for an item's trade limit to reset
     */
    private Map<Integer, Integer> resetItems = new HashMap<>();

    /**
     * The time left in seconds until resetItems will be reset
     */
    private Map<Integer, Integer> timeLeft = new HashMap<>();

    public TradeLimitService(Main plugin) {
        this.plugin = plugin;

        plugin.getDataService().scheduleSaveOnDisable();

        // Starts after 20 ticks and repeats every 20 ticks, which is once per second at the normal
        // tick rate.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Resets fire when this shared clock is a multiple of an item's reset time, not
                // counted from registration. With a 60 second reset, clock values 60, 120 and 180
                // trigger it.
                plugin.getDataService().tradeSecondTimer++;

                //handle timeLeft
                for (Integer id : resetItems.keySet()) {
                    // An item seen for the first time starts its countdown at the seconds left
                    // until the clock next reaches a multiple of its reset time, then drops by one
                    // each second.
                    if (timeLeft.containsKey(id)) {
                        timeLeft.put(id, timeLeft.get(id) - 1);
                    } else {
                        timeLeft.put(id, resetItems.get(id) - plugin.getDataService().tradeSecondTimer % resetItems.get(id));
                    }
                }

                List<Integer> resetToZero = getItemsToResetLimit(plugin.getDataService().tradeSecondTimer);

                // Null means no item is due this second.
                if (resetToZero != null) {
                    // The countdown of every item due is cleared, whether or not a player holds a
                    // count for it. The next second then restarts it.
                    for (int idToReset : resetToZero) {
                        timeLeft.remove(idToReset);
                    }
                    for (PlayerTradeLimits limits : plugin.getDataService().tradeLimitEntries) {
                        for (int idToReset : resetToZero) {
                            if (limits.items.containsKey(idToReset)) {
                                limits.setItemTradeAmount(idToReset, 0);
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20, 20);
    }

    /**
     * Returns the IDs whose reset time divides the clock, or null when none do. Only reset times
     * above zero are registered, so the modulo never divides by zero.
     */
    private List<Integer> getItemsToResetLimit(int clock) {
        List<Integer> res = null;
        for (int id : resetItems.keySet()) {
            int resetTime = resetItems.get(id);
            if (clock % resetTime == 0) {
                if (res == null) {
                    res = new ArrayList<>();
                }
                res.add(id);
            }
        }
        return res;
    }

    /**
     * Register a new TradeGUI item with a limit reset time
     *
     * @param item
     *            The item to register
     */
    public void registerLimitResetItem(AGUIItem item) {
        int resetTime;
        if (item instanceof TradableGUIItem) {
            resetTime = ((TradableGUIItem) item).getLimitResetSeconds();
        } else if (item instanceof CommandsGUIItem) {
            resetTime = ((CommandsGUIItem) item).getLimitResetSeconds();
        } else if (item instanceof TradeGUIItem) {
            resetTime = ((TradeGUIItem) item).getLimitResetSeconds();
        } else {
            throw new IllegalArgumentException("That type of item has no limit reset time!");
        }

        // A reset time of zero or less means no periodic reset, so any earlier registration is
        // dropped.
        if (resetTime > 0) {
            resetItems.put(item.getID(), resetTime);
        } else {
            resetItems.remove(item.getID());
        }
    }

    /**
     * Unregister a TradeGUI item
     *
     * @param item
     *            The item to unregister
     */
    public void unregisterLimitResetItem(AGUIItem item) {
        resetItems.remove(item.getID());
    }

    /**
     * Get the PlayerTradeLimits for a given player uuid
     */
    public PlayerTradeLimits getLimits(UUID uuid) {
        // Linear search over all entries. An unknown UUID gets a new empty entry that is added and
        // saved, so this never returns null.
        PlayerTradeLimits entry = null;

        for (PlayerTradeLimits e : plugin.getDataService().tradeLimitEntries) {
            if (e.getUUID().equals(uuid)) {
                entry = e;
                break;
            }
        }

        if (entry != null) {
            //entry exists
            return entry;
        } else {
            //create new entry
            entry = new PlayerTradeLimits(plugin, uuid);
            plugin.getDataService().tradeLimitEntries.add(entry);
            plugin.getDataService().save();
            return entry;
        }
    }

    /**
     * Get the PlayerTradeLimits of an OfflinePlayer
     */
    public PlayerTradeLimits getLimits(OfflinePlayer player) {
        return getLimits(player.getUniqueId());
    }

    /**
     * Gets the seconds until item with the given id resets the player limit, or -1 if unknown
     */
    public int getTimeLeft(int id) {
        // Items the timer has not counted down yet return -1.
        if (timeLeft.containsKey(id)) {
            return timeLeft.get(id);
        }
        return -1;
    }
}
