package com.zalroro.minevid.dtlTraders.utils.limits;

import com.zalroro.minevid.dtlTraders.Main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Manages a player's trades limits data
 */
public class PlayerTradeLimits {
    private final Main plugin;

    private UUID uuid;

    /**
     * Maps item ID to trade count. Only positive counts are stored, so a missing key reads as
     * zero.
     */
    protected Map<Integer, Integer> items = new HashMap<>();

    public PlayerTradeLimits(Main plugin, UUID uuid) {
        this.plugin = plugin;
        this.uuid = uuid;
    }

    /**
     * Used only by deserialize, which sets the UUID right after construction.
     */
    private PlayerTradeLimits(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Get the owner of the limits
     *
     * @return The owner
     */
    public UUID getUUID() {
        return this.uuid;
    }

    /**
     * Get how often a player has traded in an item
     *
     * @param itemId
     *            The item tracked by id
     *
     * @return How often the player has traded in the item
     */
    public int getItemTradeAmount(int itemId) {
        return items.getOrDefault(itemId, 0);
    }

    /**
     * Set how often a player traded in an item
     *
     * @param itemId
     *            The item tracked by id
     * @param tradeAmount
     *            How often the player has traded in the item
     */
    public void setItemTradeAmount(int itemId, int tradeAmount) {
        // A count of zero or less removes the entry rather than storing it.
        if (tradeAmount > 0) {
            items.put(itemId, tradeAmount);
        } else {
            items.remove(itemId);
        }
        // Every change calls the data service's save.
        save();
    }

    /**
     * Add to how many items a player has traded in
     * @param itemId
     *            The item tracked by id
     * @param add
     *            The number of items to add by
     */
    public void addItemTradeAmount(int itemId, int add) {
        // A negative add lowers the count, and reaching zero or below drops the entry.
        setItemTradeAmount(itemId, getItemTradeAmount(itemId) + add);
    }

    private void save() {
        plugin.getDataService().save();
    }

    // ===== Serialization ===== //

    /**
     * Serializes the entry to a data stream
     *
     * @param dos
     *            The stream
     * @throws IOException
     *             If writing to the stream fails
     */
    public void serialize(DataOutputStream dos) throws IOException {
        // Record layout is the UUID string, the entry count, then itemId and amount int pairs.
        // deserialize reads them in this same order.
        dos.writeUTF(uuid.toString());
        dos.writeInt(items.size());
        for (Integer itemId : items.keySet()) {
            int tradeAmount = items.get(itemId);
            dos.writeInt(itemId);
            dos.writeInt(tradeAmount);
        }
    }

    /**
     * Deserializes the entry from a data stream
     *
     * @param plugin
     *            The plugin
     * @param dis
     *            The stream
     * @throws IOException
     *             If reading from the stream fails
     */
    public static PlayerTradeLimits deserialize(Main plugin, DataInputStream dis) throws IOException {
        PlayerTradeLimits res = new PlayerTradeLimits(plugin);

        res.uuid = UUID.fromString(dis.readUTF());
        int itemsSize = dis.readInt();
        for (int i = 0; i < itemsSize; i++) {
            int itemId = dis.readInt();
            int tradeAmount = dis.readInt();

            // Values go straight into the map, bypassing setItemTradeAmount, so loading neither
            // drops non-positive counts nor triggers a save.
            res.items.put(itemId, tradeAmount);
        }

        return res;
    }
}
