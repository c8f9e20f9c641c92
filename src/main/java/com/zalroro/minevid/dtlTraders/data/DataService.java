/*
 * Keeps the plugin's stored counters and per-player trade limit entries in a binary file named
 * data.dat in the plugin data folder. The constructor loads the file, first writing one from the
 * starting values if none exists. It then starts a repeating task that saves on a background
 * thread whenever the pending-save flag is set. The write order in save (version text, next item
 * ID, entry count, each entry, timer) must match the read order in load exactly.
 */
package com.zalroro.minevid.dtlTraders.data;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.utils.limits.PlayerTradeLimits;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.scheduler.BukkitRunnable;

public class DataService {
    private final Main plugin;
    private final File dataFile;
    public int nextItemID = 1;
    public List<PlayerTradeLimits> tradeLimitEntries = new ArrayList<PlayerTradeLimits>();
    public int tradeSecondTimer = 0;

    /**
     * Pending-save flag, checked by the repeating task and by onDisable.
     */
    private boolean save = false;
    private boolean saveOnDisable = false;

    public DataService(Main plugin) {
        this.plugin = plugin;

        this.dataFile = new File(plugin.getDataFolder(), "data.dat");
        load(); // Load the data file
        // 20 * 60 = 1200 ticks, one minute at the server's 20 ticks per second, used both as the
        // first delay and as the period.
        new BukkitRunnable() { // Schedule the data file to save once a minute
            public void run() {
                if (save) {
                    // Cleared before the write is queued, so one pending change leads to one
                    // write.
                    save = false;
                    new BukkitRunnable() {  // Save the data asynchronously
                        public void run() {
                            save();
                        }
                    }.runTaskAsynchronously(plugin);
                }
            }
        }.runTaskTimer(plugin, 20 * 60, 20 * 60);
    }

    /**
     * Writes on the calling thread, not through the scheduler, when either flag asks for it.
     */
    public void onDisable() {
        if (saveOnDisable || save) {
            save = false;
            save();
        }
    }

    public void reload() {
        save();
        load();
        save = false;
    }

    public void load() {
        // With no file, the current in-memory values are written first, so the read below finds a
        // file in the expected layout.
        if (!dataFile.exists())
            save();

        try (DataInputStream dis = new DataInputStream(new FileInputStream(dataFile))) {
            // The stored version text is read only to move the stream forward and is not compared.
            dis.readUTF();                          // Plugin Version
            nextItemID = dis.readInt();
            tradeLimitEntries.clear();              // Trade limit entries list
            int tradeLimitEntriesSize = dis.readInt();
            for (int i = 0; i < tradeLimitEntriesSize; i++)
                tradeLimitEntries.add(PlayerTradeLimits.deserialize(plugin, dis));
            tradeSecondTimer = dis.readInt();
        } catch (IOException e) {
            // On a read failure, fields read before it keep their new values and the rest keep
            // their old ones.
            e.printStackTrace();
        }
    }

    public void save() {
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(dataFile))) {
            dos.writeUTF(Main.VERSION); // Plugin Version
            dos.writeInt(nextItemID);
            dos.writeInt(tradeLimitEntries.size());
            for (int i = 0; i < tradeLimitEntries.size(); i++)
                tradeLimitEntries.get(i).serialize(dos);
            dos.writeInt(tradeSecondTimer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the next onDisable write even when no change is pending.
     */
    public void scheduleSaveOnDisable() {
        this.saveOnDisable = true;
    }
}
