package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.data.configs.Config;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Holds every shop. Each shop is the file shops/<shop name>.yml in the data folder.
 */
public class GuiListService {

    private static final String SHOPS_FOLDER = "shops";

    private final Main plugin;
    private List<AGUI> guis;

    /**
     * With isOldVersion true, the shop files of the pre-v6.0.0 backup are copied into the new
     * shops folder, loaded in the old format and saved in the current one.
     */
    public GuiListService(Main plugin, boolean isOldVersion) {
        this.plugin = plugin;
        this.guis = new ArrayList<>();
        if (isOldVersion) {
            File backupFolder = new File(plugin.getDataFolder().getParentFile(), plugin.getVersionName() + " (pre-v6.0.0 backup)");
            File[] oldShopFiles = new File(backupFolder, SHOPS_FOLDER).listFiles();
            if (oldShopFiles != null) {
                for (File file : oldShopFiles) {
                    if (!file.isFile() || !file.getName().endsWith(".yml")) continue;
                    try {
                        Utils.copyFile(file, new File(new File(plugin.getDataFolder(), SHOPS_FOLDER), file.getName()));
                    } catch (IOException ex) {
                        Utils.sendConsoleMessage(ChatColor.RED + "Couldn't copy the old shop file '" + file.getName() + "'!");
                        ex.printStackTrace();
                    }
                }
            }
            loadGUIs(true);
            for (AGUI gui : guis) {
                saveGUI(gui);
            }
        } else {
            loadGUIs(false);
        }
    }

    public void reloadGUIs() {
        loadGUIs(false);
    }

    private void loadGUIs(boolean isOldVersion) {
        guis = new ArrayList<>();
        File[] files = new File(plugin.getDataFolder(), SHOPS_FOLDER).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".yml")) continue;
            String shopName = file.getName().substring(0, file.getName().length() - ".yml".length());
            try {
                Config config = new Config(plugin, SHOPS_FOLDER + "/" + file.getName(), true);
                TradeGUI gui = TradeGUI.fromConfig(plugin, config.get(), isOldVersion);
                gui.setShopName(shopName);
                guis.add(gui);
            } catch (Exception ex) {
                Utils.sendConsoleMessage(ChatColor.RED + "Couldn't load the shop '" + shopName + "'!");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes the shop to its file. The file's old keys are cleared first, so removed items do not
     * stay in it.
     */
    public void saveGUI(AGUI gui) {
        TradeGUI shop = (TradeGUI) gui;
        Config config = new Config(plugin, SHOPS_FOLDER + "/" + shop.getShopName() + ".yml", true);
        FileConfiguration conf = config.get();
        for (String key : new ArrayList<>(conf.getKeys(false))) {
            conf.set(key, null);
        }
        shop.toConfig(conf);
        config.save();
    }

    /**
     * The shop with this name, ignoring case, or null if there is none.
     */
    public TradeGUI getGUI(String name) {
        for (AGUI gui : guis) {
            if (gui instanceof TradeGUI && ((TradeGUI) gui).getShopName().equalsIgnoreCase(name)) {
                return (TradeGUI) gui;
            }
        }
        return null;
    }

    public void addGUI(TradeGUI gui) {
        guis.add(gui);
    }

    public List<AGUI> getGUIs() {
        return guis;
    }
}
