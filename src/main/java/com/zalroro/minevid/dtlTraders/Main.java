/*
 * Bukkit entry point for the plugin, and the single object through which other code reaches
 * configs, services and economy handlers via the static instance and the getters. onEnable only
 * proceeds when the plugin name and descriptor version match the built-in constants. It then loads
 * config.yml and, for older config versions, moves the data folder aside into a backup and starts
 * fresh. Next it picks one economy backend and builds the services. Citizens is required, and the
 * command is registered last. onDisable and reload stop the same set of services, each guarded by
 * a null check.
 */
package com.zalroro.minevid.dtlTraders;

import com.zalroro.minevid.dtlTraders.commands.DtlTradersCMD;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryService;
import com.zalroro.minevid.dtlTraders.customInventory.DtlTextInputService;
import com.zalroro.minevid.dtlTraders.data.DataService;
import com.zalroro.minevid.dtlTraders.data.configs.Config;
import com.zalroro.minevid.dtlTraders.data.configs.MessagesConfig;
import com.zalroro.minevid.dtlTraders.data.configs.PermissionsConfig;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.GuiService;
import com.zalroro.minevid.dtlTraders.guis.guiservices.GuiListService;
import com.zalroro.minevid.dtlTraders.guis.guiservices.ShopEditService;
import com.zalroro.minevid.dtlTraders.guis.guiservices.TraitEditService;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.citizens.CitizensHandler;
import com.zalroro.minevid.dtlTraders.utils.citizens.CitizensHook;
import com.zalroro.minevid.dtlTraders.utils.handlers.BeastTokensHandler;
import com.zalroro.minevid.dtlTraders.utils.handlers.EconomyHandler;
import com.zalroro.minevid.dtlTraders.utils.handlers.GemsEconomyHandler;
import com.zalroro.minevid.dtlTraders.utils.handlers.OptEcoHandler;
import com.zalroro.minevid.dtlTraders.utils.limits.TradeLimitService;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.CommandItemService;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.TradeGUICommandService;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    
    /**
     * Compile-time false, so getVersionName always yields the non-premium name.
     */
    public static final boolean PREMIUM = false;
    public static final String VERSION = "6.2.5";
    private static final String NON_PREMIUM_NAME = "dtlTraders";
    private static final String PREMIUM_NAME = "dtlTradersPlus";
    private static final String PIZZA = "%%__USER__%%";

    /**
     * Assigned as the first step of onEnable; getInstance returns null before that.
     */
    private static Main instance;
    /**
     * Set only by the pre-6.0.0 migration; being static, it keeps its value across reload() calls.
     */
    public static boolean isOldVersion = false;

    private Config config;
    private MessagesConfig messagesConfig;
    private PermissionsConfig permissionsConfig;
    private DataService dataService;
    private CommandItemService commandItemService;
    private TradeLimitService tradeLimitService;
    private GuiService guiService;
    private GuiListService guiListService;
    private DtlCustomInventoryService dtlCustomInventoryService;
    private DtlTextInputService textInputService;
    private ShopEditService shopEditService;
    private TradeGUICommandService tradeGUICommandService;
    private CitizensHook citizensHook;
    private TraitEditService traitEditService;

    private CitizensHandler citizensHandler;
    private EconomyHandler economyHandler;
    private OptEcoHandler optEcoHandler;
    private BeastTokensHandler beastTokensHandler;
    private GemsEconomyHandler gemsEconomyHandler;

    /**
     * At most one of these three flags is true, matching the single economy backend chosen in
     * onEnable.
     */
    private boolean optEcoEnabled = false;
    private boolean beastTokensEnabled = false;
    private boolean gemsEconomyEnabled = false;

    public static Main getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        
        Utils.sendConsoleMessage(ChatColor.DARK_AQUA + "Welcome to " + getVersionName() + " v" + VERSION + "!");

        // The plugin name from plugin.yml must equal the non-premium name, otherwise the else
        // branch logs and disables the plugin.
        if (getName().equals(NON_PREMIUM_NAME)) {
            // The version must match VERSION exactly; for example, "6.2.5" passes but
            // "6.2.5-SNAPSHOT" does not.
            if (!getDescription().getVersion().equals(VERSION)) {
                getLogger().severe("Invalid version.");
                setEnabled(false);
                return;
            }
            this.config = new Config(this, "config.yml", false);
            // getConfig reads through the Config wrapper assigned on the previous line, so the
            // order matters.
            double configVersion = Utils.versionToDouble(getConfig().getString("version"));

            // A config version below 500 triggers the first migration step.
            if (configVersion < 500) {
                getLogger().info("Found old version of dtlTraders. Removing and backing up the old plugin folder.");
                // Moves the whole data folder aside, recreates an empty one, and builds a fresh
                // Config against it.
                getDataFolder().renameTo(new File(getDataFolder().getParentFile(), "dtlTraders (pre-v5.0.0 backup)"));
                getDataFolder().mkdirs();
                this.config = new Config(this, "config.yml", false);
            }

            // Config is rebuilt and the version re-read unconditionally, so the second check sees
            // the file left after any first migration.
            this.config = new Config(this, "config.yml", false);
            configVersion = Utils.versionToDouble(getConfig().getString("version"));

            // configVersion is not re-read after this block, so later code can tell the 6.0.0
            // migration ran by configVersion < 600 still holding.
            if (configVersion < 600) {
                isOldVersion = true;
                Utils.sendConsoleMessage("Found an old version dtlTraders. Removing and backing up the old plugin folder.");
                getDataFolder().renameTo(new File(getDataFolder().getParentFile(), getVersionName() + " (pre-v6.0.0 backup)"));
                getDataFolder().mkdirs();
                this.config = new Config(this, "config.yml", false);
            }

            config.checkingChanges();
            this.messagesConfig = new MessagesConfig(this);
            this.permissionsConfig = new PermissionsConfig(this, "permissions.yml");

            // Backend priority is GemsEconomy, then BeastTokens, then OptEco, then the default
            // EconomyHandler. Only the chosen handler is created; the others stay null.
            if (getServer().getPluginManager().getPlugin("GemsEconomy") != null) {
                this.gemsEconomyEnabled = true;
                // The currency name comes from General.currency in config.yml.
                this.gemsEconomyHandler = new GemsEconomyHandler(config.get().getString("General.currency"));
                // On a failed load the flag is reset and the plugin disables itself before any
                // service exists, which is why onDisable null-checks each service.
                if(!gemsEconomyHandler.isLoadedRight()){
                    this.gemsEconomyEnabled = false;
                    getServer().getPluginManager().disablePlugin(this);
                    return;
                }
                Utils.sendConsoleMessage("Hooked into &3GemsEconomy");
            } else if (getServer().getPluginManager().getPlugin("BeastTokens") != null) {
                this.beastTokensEnabled = true;
                this.beastTokensHandler = new BeastTokensHandler();
                Utils.sendConsoleMessage("Hooked into &3BeastTokens");
            }else if(getServer().getPluginManager().getPlugin("OptEco") != null){
                this.optEcoEnabled = true;
                this.optEcoHandler = new OptEcoHandler();
                Utils.sendConsoleMessage("Hooked into &3OptEco");
            }else {
                this.economyHandler = new EconomyHandler(this);
                // The fallback handler must report loaded, or enabling stops here the same way.
                if(!economyHandler.isLoaded()){
                    getServer().getPluginManager().disablePlugin(this);
                    return;
                }

            }

            // These services are built before the Citizens check, so a missing Citizens still
            // leaves them to be stopped by onDisable.
            dataService = new DataService(this);
            tradeLimitService = new TradeLimitService(this);
            guiService = new GuiService(this);
            // Passes true exactly when the pre-6.0.0 migration block above ran.
            guiListService = new GuiListService(this, configVersion < 600);
            dtlCustomInventoryService = new DtlCustomInventoryService(this);
            textInputService = new DtlTextInputService(this);
            shopEditService = new ShopEditService(this);

            // Citizens must be installed; disablePlugin runs onDisable for the services already
            // created.
            if(getServer().getPluginManager().getPlugin("Citizens") == null){
                Utils.sendConsoleMessage(ChatColor.RED + "Citizens needs to be installed!");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }

            // If Citizens is present but not yet enabled, it is enabled now so the hook below can
            // attach to it.
            if (!getServer().getPluginManager().isPluginEnabled("Citizens")) {
                getServer().getPluginManager().enablePlugin(getServer().getPluginManager().getPlugin("Citizens"));
            }

            Utils.sendConsoleMessage("&aHooking into Citizens!");
            this.citizensHook = new CitizensHook(this);
            this.traitEditService = new TraitEditService(this);
            this.citizensHandler = new CitizensHandler();

            // The command must be declared in plugin.yml for getCommand to find it.
            getCommand("dtltraders").setExecutor(new DtlTradersCMD(this));
            Utils.sendConsoleMessage(ChatColor.RED + "dtlTraders is managed by Examplesoft. " + ChatColor.AQUA + "www.examplesoft.example");
            Utils.sendConsoleMessage(ChatColor.RED + "Unlock premium features with " + ChatColor.GOLD + "dtlTradersPlus!");
            Utils.sendConsoleMessage(ChatColor.RED + "Buy your copy at: " + ChatColor.AQUA + "https://www.spigotmc.org/resources/dtltradersplus.63690/");
        }
        else {
            getLogger().severe("Invalid plugin name.");
            setEnabled(false);
        }
    }

    @Override
    public void onDisable() {
        // Each service may be null when onEnable returned early, so each is checked separately.
        if (dataService != null) dataService.onDisable();
        if (dtlCustomInventoryService != null) dtlCustomInventoryService.onDisable();
        if (textInputService != null) textInputService.onDisable();
        if (traitEditService != null) traitEditService.onDisable();
    }

    /**
     * Stops services, saves every GUI, reloads config.yml and messages, then reloads data and
     * GUIs. The permissions file is not reloaded here.
     */
    public void reload() {
        try {

            Utils.sendConsoleMessage(ChatColor.DARK_AQUA + "Reloading dtlTraders...");

            // Stop services
            if (dataService != null) dataService.onDisable();
            // Stopping the inventory services closes whatever custom and text-input windows
            // players still have open.
            if (dtlCustomInventoryService != null) dtlCustomInventoryService.onDisable();
            if (textInputService != null) textInputService.onDisable();
            if (traitEditService != null) traitEditService.onDisable();

            // Save GUIs
            for (AGUI gui : guiListService.getGUIs()) {
                guiListService.saveGUI(gui);
            }

            // Reload configs
            this.config.reload();
            this.messagesConfig.reload();

            // Reload services
            dataService.reload();
            guiListService.reloadGUIs();
            Utils.sendConsoleMessage(ChatColor.GREEN + "Done reloading!");
        } catch (Exception ex) {
            Utils.sendConsoleMessage(ChatColor.RED + "An error occurred while reloading the plugin! Please report this: ");
            ex.printStackTrace();
            setEnabled(false);
        }
    }

    public MessagesConfig getMessagesConfig() {
        return messagesConfig;
    }

    public PermissionsConfig getPermissions() {
        return permissionsConfig;
    }

    public String getVersionName() {
        if (PREMIUM) {
            return PREMIUM_NAME;
        }
        return NON_PREMIUM_NAME;
    }

    public DataService getDataService() {
        return dataService;
    }
    public GuiService getGuiService() { return guiService; }
    public GuiListService getGuiListService() { return guiListService; }

    public CommandItemService getCommandItemService() {
        return commandItemService;
    }
    public DtlCustomInventoryService getDtlCustomInventoryService() { return dtlCustomInventoryService; }
    public DtlTextInputService getTextInputService() { return textInputService; }

    public TradeGUICommandService getTradeGUICommandService() {
        return tradeGUICommandService;
    }

    public ShopEditService getShopEditService() {
        return shopEditService;
    }

    public CitizensHook getCitizensHook() {
        return citizensHook;
    }
    public TraitEditService getTraitEditService() { return traitEditService; }

    public TradeLimitService getTradeLimitService() {
        return tradeLimitService;
    }

    /**
     * Overrides JavaPlugin so every config access goes through the Config wrapper; calling it
     * before onEnable assigns config throws a NullPointerException.
     */
    public FileConfiguration getConfig() {
        return config.get();
    }

    /**
     * This method and the save methods below route JavaPlugin's standard config calls to the same
     * wrapper.
     */
    public void reloadConfig() {
        config.reload();
    }

    public void saveConfig() {
        config.save();
    }
    public void saveDefaultConfig() {
        config.saveDefault();
    }
    public Config getConfigFile() {
        return this.config;
    }

    public EconomyHandler getEconomyHandler() {
        return economyHandler;
    }
    public OptEcoHandler getOptEcoHandler() {
        return optEcoHandler;
    }

    public CitizensHandler getCitizensHandler() {
        return citizensHandler;
    }

    public BeastTokensHandler getBeastTokensHandler() {
        return beastTokensHandler;
    }

    public GemsEconomyHandler getGemsEconomyHandler() {
        return gemsEconomyHandler;
    }

    public boolean isOptEcoEnabled() {
        return optEcoEnabled;
    }

    public boolean isBeastTokensEnabled() {
        return beastTokensEnabled;
    }

    public boolean isGemsEconomyEnabled() {
        return gemsEconomyEnabled;
    }

    public static String getPIZZA() {
        return PIZZA;
    }
}
