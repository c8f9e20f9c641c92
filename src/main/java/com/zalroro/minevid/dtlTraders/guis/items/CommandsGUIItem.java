/*
 * Represents a shop slot that charges a player and then either runs a list of configured commands
 * or hands over a copy of its item tagged with the item id, depending on its run mode. Instances
 * are built from a configuration section in the current or an older layout, or with defaults for a
 * new slot. Each one registers itself with the command item service during construction, and also
 * with the trade limit service when a reset period is set. getDisplayItem builds the stack and
 * lore shown to each viewer. onClick sends buy clicks to buyItem, which checks the trade limit,
 * funds and, when an item is handed over, inventory space before it charges, records the trade and
 * reopens the page. toConfig writes every field back under the keys that fromConfig_commands
 * reads.
 */
package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.utils.TimeUtils;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommandExecutor;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.RunMode;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The id passed to the AGUIItem constructor is the key for this slot everywhere: per-player trade
 * counts, the reset timer, the tag added to handed-over items and the "id" entry in the config.
 */
public class CommandsGUIItem extends AGUIItem {


    private Main plugin;
    private TradeGUIPage parent;
    /**
     * Template stack for the trade. Its amount is the bundle size that tradePrice pays for;
     * calculatePrice divides by it to get a per-unit price, and BUY_AND_KEEP hands out copies of
     * it.
     */
    private ItemStack item;
    private String displayName;
    /**
     * Used only to save the lore back to config; the constructor takes it from the item's own lore
     * whenever the item has lore.
     */
    private List<String> displayLore;
    /**
     * Raw description lines. They may hold '&' colour codes, which are translated each time the
     * lore is built rather than when the item is loaded.
     */
    private List<String> description;

    /**
     * Price of one whole template stack, not of a single unit.
     */
    public double tradePrice;
    private boolean showPrice;
    private boolean customInput;
    private boolean stackSale;
    private boolean showDescription;

    private RunMode runMode;
    private List<ItemCommand> commands;

    /**
     * The discount fields are kept, edited and saved, but pricing ignores them because
     * isDiscountEnabled returns false.
     */
    private int discountDurationSeconds;
    private double discountPercentage;
    private double discountPrice;
    /**
     * The field initialiser is overwritten by every constructor call, so the value stored is
     * always the discountStart argument.
     */
    private String discountStart = TimeUtils.serialize(LocalDateTime.now());
    private String discountEnd;

    /**
     * -1 means no limit: hasTradeLimit is true only for values of 0 or more, and getTradeLimit
     * reports -1 as 0.
     */
    private int tradeLimit;
    /**
     * A value above 0 registers this item with the trade limit service for periodic resets; 0 or
     * less leaves it out.
     */
    private int limitResetSeconds;

    private boolean discountEnabled;
    private boolean showDiscountPrice;
    private boolean showDiscountStart;
    private boolean showDiscountEnd;
    private boolean showDiscountDuration;

    private boolean showLore;
    private boolean showLimitLeft;
    private boolean showLimitTime;
    private boolean broadcastMessage;
    /**
     * Template for a server-wide message after a purchase. %item%, %price% and %player% are
     * replaced, then '&' colour codes are translated.
     */
    private String messageToBroadcast;

    /**
     * When true, a full inventory does not block a BUY_AND_KEEP purchase; the bought stack is
     * dropped at the player's feet instead.
     */
    private boolean dropItemOnFullInventory;
    private boolean sellAllWhenNotEnoughItems;

    /**
     * An empty string means anyone may use the slot; otherwise both the display and the click path
     * check this permission.
     */
    private String permission;

    private boolean loggingEnabled;

    private boolean customDisplayText;
    /**
     * Ordered keys that build the lore when customDisplayText is on. Each key is either "",
     * "lore", "description" or a message key under "Display-items.".
     */
    private List<String> customDisplayTextKeys;

    private boolean closeInventoryEnabled;

    /**
     * Stores every setting as given, with one exception: lore already on the item replaces the
     * displayLore argument. It then registers with the services, so building an instance has side
     * effects beyond the object itself.
     */
    public CommandsGUIItem(int id, Main plugin, TradeGUIPage parent, ItemStack item, String displayName,
                       List<String> displayLore, double tradePrice, boolean showPrice, boolean customInput,
                       boolean stackSale, int tradeLimit, int limitResetSeconds, RunMode runMode,
                       List<ItemCommand> commands, boolean discountEnabled, double discountPercentage,
                       double discountPrice, String discountStart, int discountDurationSeconds, String discountEnd,
                       List<String> descritpion, boolean showDescription, boolean showDiscountPrice,
                       boolean showDiscountStart, boolean showDiscountEnd, boolean showDiscountDuration, boolean showLore,
                       boolean showLimitLeft, boolean showLimitTime, boolean broadcastMessage,
                       String messageToBroadcast, boolean sellAllWhenNotEnoughItems, boolean dropItemOnFullInventory, String permission,
                       boolean loggingEnabled, boolean customDisplayText, List<String> customDisplayTextKeys,
                       boolean closeInventoryEnabled)
    {
        super(id);
        this.plugin = plugin;
        this.parent = parent;
        this.item = item;
        this.displayName = displayName;
        // Because the item's lore wins, a displayLore argument is used only for items without
        // lore, such as the null passed by createNew.
        if (item.clone().getItemMeta().hasLore()){
            this.displayLore = item.clone().getItemMeta().getLore();
        } else {
            this.displayLore = displayLore;
        }
        this.tradePrice = tradePrice;
        this.showPrice = showPrice;
        this.customInput = customInput;
        this.stackSale = stackSale;

        this.tradeLimit = tradeLimit;
        this.limitResetSeconds = limitResetSeconds;

        this.runMode = runMode;
        this.commands = commands;

        this.discountEnabled = discountEnabled;

        this.discountPercentage = discountPercentage;
        this.discountPrice = discountPrice;

        this.discountStart = discountStart;
        this.discountDurationSeconds = discountDurationSeconds;
        this.discountEnd = discountEnd;
        this.description = descritpion;


        this.showDescription = showDescription;
        this.showDiscountPrice = showDiscountPrice;
        this.showDiscountStart = showDiscountStart;
        this.showDiscountEnd = showDiscountEnd;
        this.showDiscountDuration = showDiscountDuration;
        this.showLore = showLore;
        this.showLimitLeft = showLimitLeft;
        this.showLimitTime = showLimitTime;

        this.broadcastMessage = broadcastMessage;
        this.messageToBroadcast = messageToBroadcast;

        this.sellAllWhenNotEnoughItems = sellAllWhenNotEnoughItems;
        this.dropItemOnFullInventory = dropItemOnFullInventory;

        this.permission = permission;

        this.loggingEnabled = loggingEnabled;
        // Reads the enclosing trade GUI's logging flag through the page's parent.
        if(parent.getParent().isLoggingEnabled()){
            setLoggingEnabled(true);
        }

        this.customDisplayText = customDisplayText;
        this.customDisplayTextKeys = customDisplayTextKeys;

        this.closeInventoryEnabled = closeInventoryEnabled;


        // This is the same test setLimitResetSeconds uses. Items created with a reset period of -1
        // or 0 never enter the reset schedule here.
        if (hasLimitResetSeconds()){
            plugin.getTradeLimitService().registerLimitResetItem(this);
        }
        // Every instance is registered, including ones loaded from old configs and defaults from
        // createNew.
        plugin.getCommandItemService().registerCommandsItem(this);
    }


    /**
     * Chooses between the older key layout and the current one. Old sections are converted in
     * place, so they are read the old way only once.
     */
    public static CommandsGUIItem fromConfig_commands(Main plugin, TradeGUIPage parent, ConfigurationSection conf, boolean isOldVersion)
    {
        // toConfig writes the current keys into the same section the old data came from. A later
        // save of the file then holds the new layout, and the next load takes the else branch.
        if (isOldVersion) {
            CommandsGUIItem commandsGUIItem = loadOldVersion(plugin, parent, conf);
            commandsGUIItem.toConfig(conf);
            return commandsGUIItem;
        }
        else {
            int id = conf.getInt("id");

            ItemStack item;

            // The item may be stored as a serialized ItemStack, which is what toConfig writes, or
            // as a sub-section that Utils.itemstackFromConfig builds into a stack using the id.
            if (conf.isItemStack("item")) {
                item = conf.getItemStack("item");
            } else {
                item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"), id);
            }

            // '&' codes become section-sign colour codes here. toConfig turns them back into '&'
            // so a load and save round trip keeps the text stable.
            String displayName = conf.getString("display-name");
            if (displayName != null) {
                displayName = ChatColor.translateAlternateColorCodes('&', displayName);
            }

            // Bukkit returns an empty list for a missing key here, so the lore list is never null
            // at this point.
            List<String> displayLore = conf.getStringList("display-lore");
            if (displayLore != null) {
                displayLore.replaceAll(s -> ChatColor.translateAlternateColorCodes('&', s));
            }

            double tradePrice = conf.getDouble("trade-price");
            boolean showPrice = conf.getBoolean("show-price");

            boolean customInput = conf.getBoolean("custom-input-enabled");
            boolean stackSale = conf.getBoolean("stack-sale-enabled");

            int tradeLimit = conf.getInt("trade-limit");
            int limitResetSeconds = conf.getInt("limit-reset-seconds");

            // Enum valueOf throws when run-mode is missing or is not exactly a RunMode constant
            // name, so a bad value stops the load of this item.
            RunMode runMode = RunMode.valueOf(conf.getString("run-mode"));
            List<ItemCommand> commands = new ArrayList<>();
            // Child keys are read in config order. Each must have an executor that names an
            // ItemCommandExecutor constant, plus a command string. toConfig writes them under keys
            // 0, 1, 2 and so on.
            if (conf.contains("commands")){
                for ( String key : conf.getConfigurationSection("commands").getKeys(false) ){
                    ItemCommandExecutor executor = ItemCommandExecutor.valueOf(conf.getString("commands."+key+".executor"));
                    String command = conf.getString("commands."+key+".command");
                    commands.add(new ItemCommand(executor, command));
                }
            }

            // Discount values live in a "Discount" sub-section. Missing numbers read as 0 and
            // missing strings as null.
            double discountPercentage = conf.getDouble("Discount.discount-percentage");
            double discountPrice = conf.getDouble("Discount.discount-price");
            String discountStart = conf.getString("Discount.discount-start");
            int discountDurationSeconds = conf.getInt("Discount.discount-duration");
            String discountEnd = conf.getString("Discount.discount-end");


            // Copied into a fresh mutable list, so later edits through setItemDescription's caller
            // do not touch the config's own list.
            List<String> description = new ArrayList<>();
            if (conf.contains("description")){
                for(String s : conf.getStringList("description")){
                    description.add(s);
                }
            }

            boolean showDescription = conf.getBoolean("show-description");

            boolean discountEnabled = conf.getBoolean("Discount.discount-enabled");
            boolean showDiscountPrice = conf.getBoolean("Discount.show-discount-price");
            boolean showDiscountStart = conf.getBoolean("Discount.show-discount-start");
            boolean showDiscountDuration = conf.getBoolean("Discount.show-discount-duration");
            boolean showDiscountEnd = conf.getBoolean("Discount.show-discount-end");
            // The current layout has no key for this flag, so loaded items always show their lore.
            boolean showLore = true;
            boolean showLimitLeft = conf.getBoolean("show-trade-limit");
            boolean showLimitTime = conf.getBoolean("show-limit-time");
            boolean broadcastMessage = conf.getBoolean("show-broadcast-message");
            // The message defaults to "". An empty message turns the broadcast off even when
            // show-broadcast-message is true, so buyItem never sends an empty broadcast.
            String messageToBroadcast = conf.getString("broadcast-message", "");
            if (messageToBroadcast != null && !messageToBroadcast.isEmpty())
                messageToBroadcast = ChatColor.translateAlternateColorCodes('&', messageToBroadcast);
            else
                broadcastMessage = false;
            boolean sellAllWhenNotEnoughItems = conf.getBoolean("sell-all-when-not-enough-items");
            boolean dropItemOnFullInventory = conf.getBoolean("drop-item-on-full-inventory");

            // A missing permission key becomes "", which means no permission is required.
            String permission = conf.getString("permission", "");

            boolean loggingEnabled = conf.getBoolean("logging-enabled");

            if(loggingEnabled){

                loggingEnabled = false;
            }

            boolean customDisplayText = conf.getBoolean("custom-display-text-enabled");
            // A missing key yields an empty list, so turning custom text on with no keys gives an
            // empty lore.
            List<String> customDisplayTextKeys = conf.getStringList("custom-display-text");

            boolean closeInventoryEnabled = conf.getBoolean("close-inventory");

            return new CommandsGUIItem(id, plugin, parent, item, displayName, displayLore,
                    tradePrice, showPrice, customInput, stackSale, tradeLimit, limitResetSeconds,
                    runMode, commands, discountEnabled, discountPercentage, discountPrice, discountStart,
                    discountDurationSeconds, discountEnd, description, showDescription, showDiscountPrice, showDiscountStart,
                    showDiscountEnd, showDiscountDuration, showLore, showLimitLeft, showLimitTime,
                    broadcastMessage, messageToBroadcast, sellAllWhenNotEnoughItems, dropItemOnFullInventory,
                    permission, loggingEnabled, customDisplayText, customDisplayTextKeys, closeInventoryEnabled);
        }
    }

    //Creates new configuration command item
    public static CommandsGUIItem createNew(Main plugin, TradeGUIPage parent, ItemStack item)
    {
        // Defaults for a new slot: price 10 shown, no custom input or stack sale, no trade limit
        // and no reset (both -1, so it is not registered for resets), BUY_AND_RUN with no
        // commands, and a zero-length discount starting now. Description and lore are shown, limit
        // displays are off, there is no broadcast, sell-all is on, there is no drop, no permission
        // and no custom text, and the inventory stays open.
        return new CommandsGUIItem(AGUIItem.generateNextItemID(plugin), plugin, parent, item, null, null,
                10, true, false, false, -1, -1,
                RunMode.BUY_AND_RUN, new ArrayList<>(), false, 0,
                0, TimeUtils.serialize(LocalDateTime.now()),
                0, TimeUtils.getEnd(LocalDateTime.now(), 0), null, true, true, true,
                true, true, true, false, false, false,
                "", true, false, "", false, false, new ArrayList<>(), false);
    }

    /**
     * Reads the older layout, which uses "custom-input" instead of "custom-input-enabled" and
     * "Discount.duration" instead of "Discount.discount-duration". Flags that layout lacks get
     * fixed values: discount and its displays off, lore shown, limit displays off, no broadcast,
     * sell-all on, no drop, no permission, no custom text and no closing of the inventory.
     */
    private static CommandsGUIItem loadOldVersion(Main plugin, TradeGUIPage parent, ConfigurationSection conf)
    {
        int id = conf.getInt("id");

        ItemStack item;

        if(conf.isItemStack("item")) {
            item = conf.getItemStack("item");
        } else {
            item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"), id);
        }

        String displayName = conf.getString("display-name");
        if(displayName != null)
            displayName = ChatColor.translateAlternateColorCodes('&', displayName);

        List<String> displayLore = conf.getStringList("display-lore");
        if(displayLore != null)
            displayLore.replaceAll(s -> ChatColor.translateAlternateColorCodes('&', s));

        RunMode runMode = RunMode.valueOf(conf.getString("run-mode"));
        List<ItemCommand> commands = new ArrayList<>();
        if (conf.contains("commands")){
            for ( String key : conf.getConfigurationSection("commands").getKeys(false) ){
                ItemCommandExecutor executor = ItemCommandExecutor.valueOf(conf.getString("commands."+key+".executor"));
                String command = conf.getString("commands."+key+".command");
                commands.add(new ItemCommand(executor, command));
            }
        }

        double tradePrice = conf.getDouble("trade-price");

        boolean showPrice = conf.getBoolean("show-price");
        boolean customValue = conf.getBoolean("custom-input");
        boolean stackSale = conf.getBoolean("stack-sale-enabled");

        int tradeLimit = conf.getInt("trade-limit");
        int limitResetSeconds = conf.getInt("limit-reset-seconds");

        double discountPercentage = conf.getDouble("Discount.discount-percentage");
        double discountPrice = conf.getDouble("Discount.discount-price");
        String discountStart = conf.getString("Discount.discount-start");
        int discountDurationSeconds = conf.getInt("Discount.duration");
        String discountEnd = conf.getString("Discount.discount-end");

        List<String> description = new ArrayList<>();
        if (conf.contains("description")){
            for(String s : conf.getStringList("description")){
                description.add(s);
            }
        }

        boolean showDescritpion = conf.getBoolean("show-description");

        return new CommandsGUIItem(id, plugin, parent, item, displayName, displayLore,
                tradePrice, showPrice, customValue, stackSale, tradeLimit, limitResetSeconds,
                runMode, commands, false, discountPercentage, discountPrice, discountStart, discountDurationSeconds,
                discountEnd, description, showDescritpion, false, false, false,
                false, true, false, false, false,
                "", true, false, "", false, false, new ArrayList<>(), false);
    }


    //How items looks in shop GUI
    @Override
    public ItemStack getDisplayItem(TradeGUISession session) {

        // Lore is rebuilt for each viewer because it includes that player's trade count. A player
        // lacking a non-empty permission sees two red lines instead of the normal lore.
        List<String> customLore = new ArrayList<>();

        if(!permission.isEmpty()){
            if(!session.getPlayer().hasPermission(permission)){
                customLore.add(ChatColor.RED + "You don't have permission");
                customLore.add(ChatColor.RED + "to use this item!");
            } else {
                customLore = getCustomLore(session.getPlayer(), (TradeGUI) session.getGUI(), session.shopMode, session.isEditing);
            }

        } else {
            customLore = getCustomLore(session.getPlayer(), (TradeGUI) session.getGUI(), session.shopMode, session.isEditing);
        }

        // The template is cloned so per-viewer names and lore never change the stored item. The
        // lore is always replaced, so the item's own lore appears only where getCustomLore adds
        // it.
        ItemStack is = item.clone();
        ItemMeta im = is.getItemMeta();
        if (displayName != null) {
            im.setDisplayName(displayName);
        }
        im.setLore(customLore);
        is.setItemMeta(im);
        return is;
    }

    //Creates lore based on data given from items constructor
    public List<String> getCustomLore(Player player, TradeGUI shop, String shopMode, boolean isEditting){

        // A clone is read so that looking up the lore cannot alter the template.
        ItemStack is = item.clone();
        List<String> lore = new ArrayList<>();

        // With custom text on, the keys decide both which lines appear and their order. Otherwise
        // a fixed order is used: price, item lore, description, trade count, reset time.
        if(isCustomDisplayTextEnabled()){

            // Example: keys ["price", "", "trade-limit"] with showPrice on and showLimitLeft off,
            // while not editing. "price" passes isKeyEnabled and adds the price message; "" adds a
            // blank line and then stops at the check below; "trade-limit" fails the check. The
            // result is the price line followed by a blank line.
            for(String s : customDisplayTextKeys) {

                if(s.equalsIgnoreCase("")){
                    lore.add("");
                }

                if(s.equalsIgnoreCase("lore")){
                    if ((isShowLoreEnabled() || isEditting) && is.getItemMeta().hasLore()) {
                        lore.addAll(is.getItemMeta().getLore());
                    }
                }

                if(s.equalsIgnoreCase("description")){
                    if(isShowDescription() || isEditting) {
                        for (String desc : this.getItemDescription()) {
                            lore.add(ChatColor.translateAlternateColorCodes('&', desc));
                        }
                    }
                }

                // In editing mode every key also produces its "Display-items." message line,
                // including "", "lore" and "description", since the check is skipped.
                if(!isKeyEnabled(s) && !isEditting)
                    continue;

                // Every placeholder is supplied for every key, and the message for that key uses
                // whichever ones it contains. %price% is the shop's price format for the current
                // mode, with that format's own %price% replaced by the formatted tradePrice.
                // %trade_player% is how many of this id the viewer has already traded.
                lore.add(plugin.getMessagesConfig().getMessage( "Display-items." + s,
                        "%price%", shop.getPriceFormat(shopMode).replace("%price%", Utils.formatPrice(tradePrice)),
                        "%discount_start%", discountStart,
                        "%discount_price%", String.valueOf(discountPrice),
                        "%discount_duration%", TimeUtils.secondsToString(discountDurationSeconds),
                        "%discount_end%", discountEnd,
                        "%trade_player%", String.valueOf(plugin.getTradeLimitService().getLimits(player.getUniqueId()).getItemTradeAmount(id)),
                        "%trade_limit_max%", String.valueOf(getTradeLimit()),
                        "%trade_limit_time_left%", TimeUtils.secondsToString(getSecondsLeft())));

            }
        } else {
            // Editing mode shows every section regardless of its flag, so an editor sees the full
            // layout.
            if (isShowPriceEnabled() || isEditting) {
                lore.add(plugin.getMessagesConfig().getMessage("Display-items.price"
                        , "%price%", shop.getPriceFormat(shopMode).replace("%price%", Utils.formatPrice(tradePrice))));
            }

            if ((isShowLoreEnabled() || isEditting) && item.getItemMeta().hasLore()) {
                lore.addAll(item.getItemMeta().getLore());
            }
            if(!isShowDiscountPriceEnabled() && isEditting){}
            if(!isShowDiscountStartEnabled() && isEditting){}
            if(!isShowDiscountDurationEnabled() && isEditting){}
            if(!isShowDiscountEndEnabled() && isEditting){}

            if(isShowDescription() || isEditting) {
                for (String s : this.getItemDescription()) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', s));
                }
            }
            // Shows the viewer's traded count against getTradeLimit, which reports an unlimited
            // item as a maximum of 0.
            if(isShowLimitLeftEnabled() || isEditting){
                lore.add(plugin.getMessagesConfig().getMessage("Display-items.trade-limit",
                        "%trade_player%", String.valueOf(plugin.getTradeLimitService().getLimits(player.getUniqueId()).getItemTradeAmount(id)),
                        "%trade_limit_max%", String.valueOf(getTradeLimit())));
            }
            if(isShowLimitTimeEnabled() || isEditting){
                lore.add(plugin.getMessagesConfig().getMessage("Display-items.trade-limit-seconds",
                        "%trade_limit_time_left%", TimeUtils.secondsToString(getSecondsLeft())));
            }
        }
        return lore;
    }

    /**
     * Maps a lore key to its show flag. The discount keys and any unknown key always return false,
     * so outside editing those keys add no message line.
     */
    private boolean isKeyEnabled(String key){
        switch (key){
            case "price":
                return isShowPriceEnabled();
            case "discount-start":
                return false;
            case "discount-price":
                return false;
            case "discount-duration":
                return false;
            case "discount-end":
                return false;
            case "trade-limit":
                return isShowLimitLeftEnabled();
            case "trade-limit-seconds":
                return isShowLimitTimeEnabled();
            default:
                return false;
        }
    }

    //Event when clicked
    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {

        // The permission is checked before the mode dispatch. The message names "buy" for a
        // buy-mode shop, compared without case, and "sell" for anything else.
        if(!permission.isEmpty() && !session.getPlayer().hasPermission(permission)){
            Utils.sendPlayerMessage(session.getPlayer(), "Transactions.no-permission", "%action%", (session.shopMode.equalsIgnoreCase("buy")) ? "buy" : "sell");
            return;
        }

        // Modes other than exactly "buy" or "sell" do nothing on click.
        if(session.shopMode.equals("buy"))
            buyItem(session, slot, clickMethod);
        else if(session.shopMode.equals("sell"))
            sellItem(session, slot, clickMethod);
    }

    /**
     * Both run modes follow the same sequence: find the amount, clip it to the trade limit, price
     * it, check funds, deliver, charge, announce, record the trade and reopen. Funds are checked
     * and charged through the first enabled economy handler in a fixed order, falling back to the
     * default one, so the handler that approves a purchase is the one that charges it.
     */
    private void buyItem(TradeGUISession session, int slot, ClickMethod clickMethod) {

        Player player = session.getPlayer();

        // BUY_AND_RUN gives no item. The player pays for one template stack's amount and the
        // command list runs.
        if(this.runMode == RunMode.BUY_AND_RUN) {

            int amount;

            amount = item.getAmount();

            double price;

            // Example: limit 10, 8 already traded, template amount 5. 8 + 5 = 13 is over 10, so
            // the amount drops to 2 and only 2 units are priced. With 10 already traded the
            // remainder is 0, so the player gets the reset time and nothing happens.
            if (this.hasTradeLimit()) {
                int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(id);
                int totalLimitAfterSell = itemsTraded + amount;
                if (totalLimitAfterSell > this.getTradeLimit()) {
                    int leftToSell = this.getTradeLimit() - itemsTraded;
                    amount = leftToSell;
                    if (leftToSell <= 0) {
                        Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                                "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                        return;
                    }
                }
            }
            // The clipped amount is priced, so a partial purchase costs only its share of
            // tradePrice.
            price = this.calculatePrice(amount);

            // Each branch returns with the shortfall formatted for its own handler before anything
            // is run or charged.
            if(plugin.isGemsEconomyEnabled()){

                if (!plugin.getGemsEconomyHandler().hasEnoughMoney(player, price)) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                            "%needed%", plugin.getGemsEconomyHandler().getFormatedAmount(plugin.getGemsEconomyHandler().getNotEnoughAmount(player, price)),
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                    return;
                }

            } else if(plugin.isBeastTokensEnabled()){

                if (!plugin.getBeastTokensHandler().hasEnoughTokens(player ,price)) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                            "%needed%", String.valueOf(plugin.getBeastTokensHandler().getNotEnoughAmount(player, price)),
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                    return;
                }

            } else if (plugin.isOptEcoEnabled()){

                if (!plugin.getOptEcoHandler().hasEnoughPoints(player, price)) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                            "%needed%", String.valueOf(plugin.getOptEcoHandler().getNotEnoughAmount(player, price)) + " " + plugin.getOptEcoHandler().getSymbol(player),
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                    return;
                }

            } else {

                if (!plugin.getEconomyHandler().hasEnoughMoney(player, price)) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                            "%needed%",Utils.formatPrice(plugin.getEconomyHandler().getNotEnoughAmount(player, price)),
                            "%action%",Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                    return;
                }

            }
            // The inventory closes before the commands run, so a command that opens another menu
            // is not covered by this GUI.
            if(this.isCloseInventoryEnabled()){
                player.closeInventory();
            }

            // Commands run after the funds check and before the charge, each given the clicking
            // player.
            for(ItemCommand cmd : commands){
                cmd.execute(session.getPlayer());
            }

            if (plugin.isGemsEconomyEnabled()){

                plugin.getGemsEconomyHandler().takeMoney(player, price);
                // A free item is still charged through the handler, with an amount of 0, but no
                // purchase message is sent.
                if (price != 0d) {
                    Utils.sendPlayerMessage(player, "Transactions.bought-item",
                            "%item%", getItemName(),
                            "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(price),
                            "%player%", player.getName());
                }

            } else if (plugin.isBeastTokensEnabled()){

                plugin.getBeastTokensHandler().takeTokens(player, price);
                if (price != 0d) {
                    Utils.sendPlayerMessage(player, "Transactions.bought-item",
                            "%item%", getItemName(),
                            "%price%", Utils.formatPrice(price),
                            "%player%", player.getName());
                }

            } else if (plugin.isOptEcoEnabled()){

                plugin.getOptEcoHandler().takePoints(player, price);
                if (price != 0d) {
                    Utils.sendPlayerMessage(player, "Transactions.bought-item",
                            "%item%", getItemName(),
                            "%price%", Utils.formatPrice(price) + " " + plugin.getOptEcoHandler().getSymbol(player),
                            "%player%", player.getName());
                }

            } else {

                plugin.getEconomyHandler().takeMoney(player, price);
                if (price != 0d) {
                    Utils.sendPlayerMessage(player, "Transactions.bought-item",
                            "%item%", getItemName(),
                            "%price%", Utils.formatPrice(price),
                            "%player%", player.getName());
                }

            }

            // The broadcast uses the price actually charged, after limit clipping.
            if (this.broadcastMessage) {
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast
                        .replace("%item%", this.getItemName()).replace("%price%", Utils.formatPrice(price))
                        .replace("%player%", player.getName())));
            }

            // The clipped amount is recorded, so the count can reach the limit exactly but not
            // pass it through this path.
            if (this.hasTradeLimit()) {
                plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, amount);
            }

            // open() shows the parent GUI's default shop, so the default is switched to "buy" for
            // this one call and then restored. The player sees the same page in buy mode without
            // the GUI's saved default changing.
            if(!this.isCloseInventoryEnabled()) {
                String defaultShop = this.parent.getParent().getDefaultShop();
                this.parent.getParent().setDefaultShop("buy");
                session.getGUI().open(session.getPlayer(), session.getPageIndex());
                this.parent.getParent().setDefaultShop(defaultShop);
            }

        } else if (this.runMode == RunMode.BUY_AND_KEEP){

            int amount;
            // Shift-click with stack sale on buys a full max stack. Left click, and right click
            // while custom input is off, buy the template amount. Every other click opens the text
            // prompt below, including a shift-click when stack sale is off.
            if (this.stackSale && clickMethod.equals(ClickMethod.SHIFT_CLICK))
                amount = this.item.getMaxStackSize();
            else if (!(clickMethod.equals(ClickMethod.RIGHT) && !this.customInput) && !clickMethod.equals(ClickMethod.LEFT)) {
                // Amount is entered by the player in a text GUI

                String[] response = new String[1];

                // The lambdas can only capture effectively final variables, so a one-element array
                // carries the typed text from the completion callback to the close callback. The
                // purchase runs on close; closing without completing leaves it null and nothing is
                // bought.
                plugin.getTextInputService().openTextGUI(player, "")
                .onComplete((p, text) ->
                {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                }).onClose((p) ->
                {
                    if(response[0] == null)
                        return;

                    int inputAmount;

                    // Only strings made entirely of digits are parsed. A minus sign, decimal point
                    // or space gives the not-a-number message and a quantity of 1. A digit string
                    // too long for an int fails parseInt and also falls back to 1.
                    Pattern decimalPattern = Pattern.compile("\\d+");

                    if (decimalPattern.matcher(response[0]).matches()) {
                        try {
                            inputAmount = Integer.parseInt(response[0]);
                        } catch (NumberFormatException e) {
                            Utils.sendPlayerMessage(player, "Errors.not-a-number", "%input%", response[0]);
                            inputAmount = 1;
                        }
                    }
                    else {
                        Utils.sendPlayerMessage(player, "Errors.not-a-number", "%input%", response[0]);
                        inputAmount = 1;
                    }

                    // Unlike the click path, the typed amount is compared directly with what
                    // remains. Example: limit 10, 7 traded, input 5, so 3 remain and the input
                    // becomes 3.
                    if (this.hasTradeLimit()) {
                        int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(id);
                        int leftToSell = this.getTradeLimit() - itemsTraded;
                        if (inputAmount > leftToSell) {
                            inputAmount = leftToSell;
                            if (leftToSell <= 0) {
                                Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                                        "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                                return;
                            }
                        }
                    }

                    double inputPrice = this.calculatePrice(inputAmount);

                    // When dropping is off, a player with no empty slot is refused before any
                    // funds check or charge.
                    if (!this.dropItemOnFullInventory && session.getPlayer().getInventory().firstEmpty() == -1) {
                        Utils.sendPlayerMessage(player, "Transactions.no-inventory-space");
                        return;
                    }
                    if (plugin.isGemsEconomyEnabled()){
                        if (!plugin.getGemsEconomyHandler().hasEnoughMoney(player, inputPrice)) {
                            Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                                    "%needed%", plugin.getGemsEconomyHandler().getFormatedAmount(plugin.getGemsEconomyHandler().getNotEnoughAmount(player, inputPrice)),
                                    "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                            return;
                        }
                    } else if(plugin.isBeastTokensEnabled()) {
                        if (!plugin.getBeastTokensHandler().hasEnoughTokens(player, inputPrice)) {
                            Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                                    "%needed%", String.valueOf(plugin.getBeastTokensHandler().getNotEnoughAmount(player, inputPrice)),
                                    "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                            return;
                        }
                    } else if(plugin.isOptEcoEnabled()) {
                        if (!plugin.getOptEcoHandler().hasEnoughPoints(player, inputPrice)) {
                            Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                                    "%needed%", String.valueOf(plugin.getOptEcoHandler().getNotEnoughAmount(player, inputPrice)) + " " + plugin.getOptEcoHandler().getSymbol(player),
                                    "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                            return;
                        }
                    } else {
                        if (!plugin.getEconomyHandler().hasEnoughMoney(player, inputPrice)) {
                            Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                                    "%needed%", Utils.formatPrice(plugin.getEconomyHandler().getNotEnoughAmount(player, inputPrice)),
                                    "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                            return;
                        }
                    }

                    // The handed-over copy carries this item's id through the command item
                    // service; its amount is the typed quantity, not the template's.
                    ItemStack inputItemWithId = plugin.getCommandItemService().addIDToItem(this.item.clone(), id);
                    inputItemWithId.setAmount(inputAmount);

                    // When dropping is on and no slot is empty, the whole stack is dropped at the
                    // player's location instead of being added.
                    if (this.dropItemOnFullInventory && player.getInventory().firstEmpty() == -1) {
                        player.getLocation().getWorld().dropItem(player.getLocation(), inputItemWithId);
                    } else {
                        // What does not fit in the inventory is dropped rather than lost.
                        player.getInventory().addItem(inputItemWithId).values().forEach(left -> player.getLocation().getWorld().dropItem(player.getLocation(), left));
                    }

                    // The charge comes after delivery and uses the same handler order as the funds
                    // check above.
                    if (plugin.isGemsEconomyEnabled()){
                        plugin.getGemsEconomyHandler().takeMoney(player, inputPrice);
                        if (inputPrice != 0d) {
                            Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(inputPrice), "%player%", player.getName());
                        }
                    } else if(plugin.isBeastTokensEnabled()) {
                        plugin.getBeastTokensHandler().takeTokens(player, inputPrice);
                        if (inputPrice != 0d) {
                            Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", Utils.formatPrice(inputPrice), "%player%", player.getName());
                        }
                    } else if(plugin.isOptEcoEnabled()) {
                        plugin.getOptEcoHandler().takePoints(player, inputPrice);
                        if (inputPrice != 0d) {
                            Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", Utils.formatPrice(inputPrice) + " " + plugin.getOptEcoHandler().getSymbol(player), "%player%", player.getName());
                        }
                    } else {
                        plugin.getEconomyHandler().takeMoney(player, inputPrice);
                        if (inputPrice != 0d) {
                            Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", this.getItemName(), "%price%", Utils.formatPrice(inputPrice), "%player%", player.getName());
                        }
                    }

                    TradeGUI inputShop = (TradeGUI) session.getGUI();

                    if(this.broadcastMessage){
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast
                                .replace("%item%", this.getItemName()).replace("%price%", Utils.formatPrice(inputPrice))
                                .replace( "%player%", player.getName())));
                    }

                    if(this.hasTradeLimit()) {
                        plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, inputAmount);
                    }

                    // This mirrors the reopen in the run branch, but here the page always reopens,
                    // because this branch never closes the inventory.
                    String inputDefaultShop = this.parent.getParent().getDefaultShop();
                    this.parent.getParent().setDefaultShop("buy");
                    session.getGUI().open(session.getPlayer(), session.getPageIndex());
                    this.parent.getParent().setDefaultShop(inputDefaultShop);

                }).open(player);
                // The purchase finishes later in the close callback, so the click handler must
                // return here to avoid also running the path below.
                return;
            }
            else
                amount = this.item.getAmount();

            // This path repeats the typed-input steps for the fixed amounts chosen above.
            double price;

            if (this.hasTradeLimit()) {
                int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(id);
                // This uses the same clipping rule as the BUY_AND_RUN branch; see the worked
                // example there.
                int totalLimitAfterSell = itemsTraded + amount;
                if (totalLimitAfterSell > this.getTradeLimit()) {
                    int leftToSell = this.getTradeLimit() - itemsTraded;
                    amount = leftToSell;
                    if (leftToSell <= 0) {
                        Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                                "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                        return;
                    }
                }
            }

            price = calculatePrice(amount);


            // The space check comes before the funds check, so a full inventory is reported even
            // to a player who also cannot afford the item.
            if (!this.dropItemOnFullInventory && session.getPlayer().getInventory().firstEmpty() == -1) {
                Utils.sendPlayerMessage(player, "Transactions.no-inventory-space");
                return;
            }

            if (plugin.isGemsEconomyEnabled()) {
                if (!plugin.getGemsEconomyHandler().hasEnoughMoney(player, price)) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                            "%needed%", plugin.getGemsEconomyHandler().getFormatedAmount(plugin.getGemsEconomyHandler().getNotEnoughAmount(player, price)),
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                    return;
                }
            } else if (plugin.isBeastTokensEnabled()) {
                if (!plugin.getBeastTokensHandler().hasEnoughTokens(player, price)) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                            "%needed%", String.valueOf(plugin.getBeastTokensHandler().getNotEnoughAmount(player, price)),
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                    return;
                }
            } else if (plugin.isOptEcoEnabled()) {
                if (!plugin.getOptEcoHandler().hasEnoughPoints(player, price)) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                            "%needed%", String.valueOf(plugin.getOptEcoHandler().getNotEnoughAmount(player, price)) + " " + plugin.getOptEcoHandler().getSymbol(player),
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                    return;
                }
            } else {
                if (!plugin.getEconomyHandler().hasEnoughMoney(player, price)) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-funds",
                            "%needed%", Utils.formatPrice(plugin.getEconomyHandler().getNotEnoughAmount(player, price)),
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.buy-action"));
                    return;
                }
            }

            // The copy is tagged with the id in the same way as in the typed-input path.
            ItemStack itemWithId = plugin.getCommandItemService().addIDToItem(this.item.clone(), id);
            itemWithId.setAmount(amount);

            // The stack is dropped whole only when dropping is on and no slot is empty; otherwise
            // it goes through addItem.
            if(this.dropItemOnFullInventory && player.getInventory().firstEmpty() == -1){
                player.getLocation().getWorld().dropItem(player.getLocation(), itemWithId);
            } else {
                player.getInventory().addItem(itemWithId);
            }

            if (plugin.isGemsEconomyEnabled()) {
                plugin.getGemsEconomyHandler().takeMoney(player, price);
                if (price != 0d) {
                    Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(price), "%player%", player.getName());
                }
            } else if (plugin.isBeastTokensEnabled()) {
                plugin.getBeastTokensHandler().takeTokens(player, price);
                if (price != 0d) {
                    Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", Utils.formatPrice(price), "%player%", player.getName());
                }
            } else if(plugin.isOptEcoEnabled()) {
                plugin.getOptEcoHandler().takePoints(player, price);
                if (price != 0d) {
                    Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", Utils.formatPrice(price) + " " + plugin.getOptEcoHandler().getSymbol(player), "%player%", player.getName());
                }
            } else {
                plugin.getEconomyHandler().takeMoney(player, price);
                if (price != 0d) {
                    Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", Utils.formatPrice(price), "%player%", player.getName());
                }
            }

            if (this.broadcastMessage) {
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast
                        .replace("%item%", this.getItemName()).replace("%price%", Utils.formatPrice(price))
                        .replace("%player%", player.getName())));
            }

            if (this.hasTradeLimit()) {
                plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, amount);
            }

            // The same page reopens in buy mode whatever the close-inventory setting is.
            String defaultShop = this.parent.getParent().getDefaultShop();
            this.parent.getParent().setDefaultShop("buy");
            session.getGUI().open(session.getPlayer(), session.getPageIndex());
            this.parent.getParent().setDefaultShop(defaultShop);
        }
    }

    private void sellItem(TradeGUISession session, int slot, ClickMethod clickMethod)
    {
    }

    /**
     * Price scales per unit from the template stack. Example: tradePrice 10, template amount 4,
     * buying 6 gives 10 / 4 * 6 = 15. Since isDiscountEnabled returns false, the tradePrice branch
     * is the one taken.
     */
    private double calculatePrice(int amount) {

        return isDiscountEnabled()
                ? ((discountPrice != 0d) ? discountPrice : tradePrice)/item.getAmount()*amount
                : tradePrice/item.getAmount()*amount;
    }

    /**
     * Name order: the item's own display name if it is non-empty, then this slot's displayName if
     * set, then the name Utils.getItemName gives for the stack. It fills %item% in purchase
     * messages and broadcasts.
     */
    private String getItemName() {
        if (this.item.hasItemMeta()) {
            if (this.item.getItemMeta().getDisplayName() == null) {
                return this.getDisplayName().isEmpty() ? Utils.getItemName(this.item.clone()) : this.getDisplayName();
            }
            else if (this.item.getItemMeta().getDisplayName().isEmpty()) {
                return this.getDisplayName().isEmpty() ? Utils.getItemName(this.item.clone()) : this.getDisplayName();
            }
            else
                return this.item.getItemMeta().getDisplayName();
        }
        else
            return this.getDisplayName().isEmpty() ? Utils.getItemName(this.item.clone()) : this.getDisplayName();
    }

    //Saves item to the config section
    @Override
    public void toConfig(ConfigurationSection conf) {

        // "type" marks the section as this kind of item next to the other keys.
        conf.set("id", id);
        conf.set("type", "commands");
        // The item is saved as a serialized ItemStack, which the loader's isItemStack branch reads
        // back directly.
        conf.set("item", this.item.clone());

        if (this.displayName != null) {
            // Any § colour code character in the text is written back as '&', the code character
            // that the loader translates.
            conf.set("display-name", this.displayName.replace("§", "&"));
        }

        if (this.displayLore != null) {
            // The list is copied before the codes are swapped so the in-memory lore keeps its
            // section-sign colours.
            List<String> confDisplayLore = new ArrayList<>(this.displayLore);
            confDisplayLore.replaceAll(s -> s.replace("§", "&"));
            conf.set("display-lore", confDisplayLore);
        }

        conf.set("show-description", showDescription);
        if(description != null)
            conf.set("description", description);

        conf.set("run-mode", runMode.toString());
        // Commands are written under index keys in list order, matching what the loader iterates
        // over to rebuild the list.
        for (int i=0 ; i < commands.size() ; i++ ) {
            ItemCommand cmd = commands.get(i);
            conf.set("commands."+i+".executor", cmd.getExecutor().toString());
            conf.set("commands."+i+".command", cmd.getCommand());
        }

        // An existing Discount section is reused so its other keys are kept. Otherwise one is
        // created first, so discountConf is never null below.
        ConfigurationSection discountConf;
        if(conf.getConfigurationSection("Discount") != null){
            discountConf = conf.getConfigurationSection("Discount");
        } else {
            conf.createSection("Discount");
            discountConf = conf.getConfigurationSection("Discount");
        }

        // These key names match the current loader, including "discount-duration", so an item
        // converted from the old layout is read back by the new branch.
        discountConf.set("discount-enabled", discountEnabled);
        discountConf.set("discount-percentage", discountPercentage);
        discountConf.set("show-discount-price", showDiscountPrice);
        discountConf.set("discount-price", discountPrice);
        discountConf.set("show-discount-start", showDiscountStart);
        discountConf.set("discount-start", discountStart);
        discountConf.set("show-discount-duration", showDiscountDuration);
        discountConf.set("discount-duration", discountDurationSeconds);
        discountConf.set("show-discount-end", showDiscountEnd);
        discountConf.set("discount-end", discountEnd);

        conf.set("show-price", this.showPrice);
        conf.set("trade-price", this.tradePrice);
        conf.set("custom-input-enabled", this.customInput);
        conf.set("stack-sale-enabled", this.stackSale);

        conf.set("show-trade-limit", showLimitLeft);
        conf.set("trade-limit", tradeLimit);
        conf.set("show-limit-time", showLimitTime);
        conf.set("limit-reset-seconds", limitResetSeconds);

        conf.set("show-broadcast-message", this.broadcastMessage);
        // messageToBroadcast must not be null here; both loaders and createNew pass a string, with
        // "" at minimum.
        conf.set("broadcast-message", this.messageToBroadcast.replace("§", "&"));

        conf.set("drop-item-on-full-inventory", this.dropItemOnFullInventory);
        conf.set("sell-all-when-not-enough-items", this.sellAllWhenNotEnoughItems);

        conf.set("permission", this.permission);

        // This field is written as it is stored; isLoggingEnabled does not read it.
        conf.set("logging-enabled", this.loggingEnabled);

        conf.set("custom-display-text-enabled", customDisplayText);
        conf.set("custom-display-text", customDisplayTextKeys);

        conf.set("close-inventory", closeInventoryEnabled);

    }

    @Override
    public ItemStack getMainItem() {
        // A copy is returned so callers cannot change the template that prices and deliveries use.
        return this.item.clone();
    }

    @Override
    public void setMainItem(ItemStack item) {
        // Stores a copy so later changes to the caller's stack do not reach this item. Any lore on
        // the new stack only shows through getCustomLore.
        this.item = item.clone();
    }


    @Override
    public String getDisplayName() {

        // A missing name is reported as "", which getItemName and hasDisplayName treat as unset.
        if (this.displayName != null) {
            return this.displayName;
        }
        return "";
    }

    @Override
    public boolean hasDisplayName() {
        return !getDisplayName().isEmpty();
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getType() {
        return "Command(s) item";
    }


    /**
     * When the stored list is null a new empty list is returned, so lines added to it are not
     * kept; use setItemDescription to store lines.
     */
    @Override
    public List<String> getItemDescription(){
        if(description == null)
            return new ArrayList<>();
        else
            return this.description;
    }

    @Override
    public void setItemDescription(List<String> description){
        this.description = description;
    }

    @Override
    public boolean isShowDescription(){
        return this.showDescription;
    }

    public void setShowDescriptionEnabled(boolean showDescription){
        this.showDescription = showDescription;
    }

    public int getDiscountDurationSeconds(){
        return this.discountDurationSeconds;
    }

    public double getDiscountPercentage(){
        return this.discountPercentage;
    }

    /**
     * The discount price is recomputed from the current tradePrice, keeping the two discount
     * fields consistent with each other.
     */
    public void setDiscountPercentage(double discountPercentage){
        this.discountPercentage = discountPercentage;
        calculateDiscountPrice(discountPercentage);
    }

    public double getDiscountPrice(){
        return this.discountPrice;
    }

    /**
     * Example: with tradePrice 200, setting the price to 150 gives (200 - 150) / 200 * 100 = 25
     * percent.
     */
    public void setDiscountPrice(double discountPrice){
        this.discountPrice = discountPrice;
        calculateDiscountPercentage(discountPrice);
    }

    public String getDiscountStart(){
        return discountStart;
    }

    public String getDiscountEnd(){
        return discountEnd;
    }

    /**
     * Example: tradePrice 200 and 25 percent off gives 200/100*(100-25) = 150.
     */
    public void calculateDiscountPrice(double discountPercentage){
        discountPrice = tradePrice/100*(100-discountPercentage);
    }

    public void calculateDiscountPercentage(double discountPrice){
        discountPercentage = (tradePrice - discountPrice) / tradePrice*100;
    }

    /**
     * Start, duration and end are set together, so the serialized end always equals start plus the
     * given seconds.
     */
    public void calculateEndTime(LocalDateTime start, int seconds){
        discountStart = TimeUtils.serialize(start);
        discountDurationSeconds = seconds;
        discountEnd = TimeUtils.getEnd(start, seconds);
    }

    /**
     * Negative values other than -1 are returned unchanged.
     */
    public int getTradeLimit(){
        if (tradeLimit != -1)
            return tradeLimit;
        else
            return 0;
    }

    public void setTradeLimit(int tradeLimit){
        this.tradeLimit = tradeLimit;
    }

    public boolean hasTradeLimit(){
        // A limit of 0 counts as a limit, so every purchase of such an item is refused with the
        // limit-reached message.
        return (tradeLimit >= 0);
    }

    public int getLimitResetSeconds(){
        return limitResetSeconds;
    }

    /**
     * Unlike the constructor, this also removes the item from the reset schedule when the period
     * drops to 0 or below.
     */
    public void setLimitResetSeconds(int limitResetSeconds){
        this.limitResetSeconds = limitResetSeconds;
        if (this.limitResetSeconds > 0)
            plugin.getTradeLimitService().registerLimitResetItem(this);
        else
            plugin.getTradeLimitService().unregisterLimitResetItem(this);
    }

    public int getSecondsLeft(){
        // The countdown is kept by the trade limit service under this item's id, not on the item.
        return plugin.getTradeLimitService().getTimeLeft(id);
    }

    public boolean hasLimitResetSeconds(){
        return limitResetSeconds > 0;
    }

    public RunMode getRunMode(){
        return runMode;
    }

    public void setRunMode(RunMode runMode){
        this.runMode = runMode;
    }

    public List<ItemCommand> getCommands(){
        // The live list is returned. Adding or removing commands through it changes what buyItem
        // runs and what toConfig saves.
        return this.commands;
    }

    public double getTradePrice(){
        return tradePrice;
    }

    public void setTradePrice(double tradePrice){
        // Only the price changes; discountPrice and discountPercentage keep their old values until
        // one of their setters is called.
        this.tradePrice = tradePrice;
    }

    public boolean isShowPriceEnabled() {
        return showPrice;
    }

    public void setShowPriceEnabled(boolean showPrice){
        this.showPrice = showPrice;
    }

    public boolean isCustomInputEnabled() {
        return customInput;
    }

    public void setCustomInput(boolean customInput) {
        this.customInput = customInput;
    }

    public boolean isStackSaleEnabled() {
        return stackSale;
    }

    public void setStackSale(boolean stackSale) {
        this.stackSale = stackSale;
    }

    // Discounts are always off
    public boolean isDiscountEnabled() {
        discountEnabled = false;
        return false;
    }

    public void setDiscountEnabled(boolean discountEnabled) { this.discountEnabled = false; }

    public boolean isShowDiscountPriceEnabled() {
        return showDiscountPrice;
    }

    public void setShowDiscountPrice(boolean showDiscountPrice){
        this.showDiscountPrice = showDiscountPrice;
    }

    public boolean isShowDiscountStartEnabled() {
        return showDiscountStart;
    }

    public void setShowDiscountStart(boolean showDiscountStart){
        this.showDiscountStart = showDiscountStart;
    }

    public boolean isShowDiscountEndEnabled() { return showDiscountEnd; }

    public void setShowDiscountEnd(boolean showDiscountEnd){
        this.showDiscountEnd = showDiscountEnd;
    }

    public boolean isShowDiscountDurationEnabled() { return showDiscountDuration; }

    public void setShowDiscountDuration(boolean showDiscountDuration){
        this.showDiscountDuration = showDiscountDuration;
    }

    public boolean isShowLoreEnabled() { return showLore; }

    public void setShowLoreEnabled(boolean showLore){
        this.showLore = showLore;
    }

    public boolean isShowLimitLeftEnabled() { return showLimitLeft; }

    public void setShowLimitLeft(boolean showLimitLeft){
        this.showLimitLeft = showLimitLeft;
    }

    public boolean isShowLimitTimeEnabled() { return showLimitTime; }

    public void setShowLimitTime(boolean showLimitTime){
        this.showLimitTime = showLimitTime;
    }

    public boolean isBroadcastMessageEnabled() { return broadcastMessage; }

    public void setBroadcastMessage(boolean broadcastMessage){
        this.broadcastMessage = broadcastMessage;
    }

    public String getMessageToBroadcast() { return messageToBroadcast; }

    public void setMessageToBroadcast(String messageToBroadcast){
        // Unlike the config loader, this does not switch the broadcast off when the message is
        // empty.
        this.messageToBroadcast = messageToBroadcast;
    }

    public boolean isSellAllWhenNotEnoughItemsEnabled(){
        return sellAllWhenNotEnoughItems;
    }

    public void setSellAllWhenNotEnoughItems(boolean sellAllWhenNotEnoughItems){
        this.sellAllWhenNotEnoughItems = sellAllWhenNotEnoughItems;
    }

    public void setDropItemOnFullInventory(boolean dropFullInventory){
        this.dropItemOnFullInventory = dropFullInventory;
    }

    public boolean isDropItemOnFullInventoryEnabled(){
        return dropItemOnFullInventory;
    }

    public String getPermission() { return permission; }

    /**
     * Pass "" rather than a value that should mean "no permission"; both permission checks treat
     * only the empty string as open.
     */
    public void setPermission(String permission) { this.permission = permission; }

    // Logging is always off
    public boolean isLoggingEnabled() { return false; }

    public void setLoggingEnabled(boolean loggingEnabled) { this.loggingEnabled = false; }

    public void setCustomDisplayTextEnabled(boolean customDisplayText) { this.customDisplayText = customDisplayText; }

    public boolean isCustomDisplayTextEnabled() { return customDisplayText; }

    public List<String> getCustomDisplayTextKeys() { return customDisplayTextKeys; }

    /**
     * The list is stored as given and read in order each time the lore is built.
     */
    public void setCustomDisplayTextKeys(List<String> customDisplayTextKeys){ this.customDisplayTextKeys = customDisplayTextKeys; }

    public boolean isCloseInventoryEnabled() { return closeInventoryEnabled;}

    public void setCloseInventory(boolean closeInventoryEnabled){ this.closeInventoryEnabled = closeInventoryEnabled; }
}
