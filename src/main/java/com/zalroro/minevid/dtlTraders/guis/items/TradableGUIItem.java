/*
 * Turns one configured item into a shop slot that players buy from or sell to for currency, with
 * an optional per-player trade limit and a permission gate. Instances come from
 * fromConfig_tradable, which passes the older config layout through loadOldVersion and rewrites it
 * with toConfig, or from createNew with fixed defaults. When a page is drawn, getDisplayItem gets
 * its lore from getCustomLore; on a click, onClick routes to buyItem or sellTest by the session's
 * shop mode. Both trade paths size the amount from the click, clamp it to the trade limit, move
 * items and currency, record the traded count and reopen the page.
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

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The id handed to the superclass is the key this class uses with the trade limit service, both
 * for each player's traded count and for the reset timer read by getSecondsLeft, and toConfig
 * writes it back as the id entry.
 */
public class TradableGUIItem extends AGUIItem {

    /**
     * Attribute flags handed to Utils.isSimilar in every sell path when deciding whether a stack
     * in the player's inventory counts as this item; adding or removing a flag widens or narrows
     * which stacks can be sold here.
     */
    private static final Integer[] SELL_ITEM_CHECK_ATTRIBUTES = new Integer[]{Utils.CHECK_MATERIAL, Utils.CHECK_DURABILITY,
            Utils.CHECK_NAME, Utils.CHECK_LORE, Utils.CHECK_ENCHANTS, Utils.CHECK_ENCHANT_LEVELS, Utils.CHECK_POTION_TYPE,
            Utils.CHECK_WRITTEN_BOOK};

    private Main plugin;
    private TradeGUIPage parent;
    /**
     * Template stack for the slot. Its amount is the quantity a plain click trades and the divisor
     * in calculatePrice, so tradePrice is the price of this whole stack, and its meta supplies the
     * lore and name fallbacks. The display and buy code clone it before setting an amount or meta.
     */
    private ItemStack item;
    private String displayName;
    /**
     * Taken from the item's own lore when it has any, otherwise from the caller. toConfig persists
     * it, while getCustomLore builds lore from the item meta and does not read this field.
     */
    private List<String> displayLore;
    private List<String> description;
    /**
     * Price for item.getAmount() units, not for one unit; calculatePrice divides it by the stack
     * size before multiplying by the traded amount.
     */
    private double tradePrice;
    private boolean showPrice;
    private boolean customInput;
    private boolean stackSale;
    private boolean showDescription;
    private int discountDurationSeconds;
    private double discountPercentage;
    private double discountPrice;
    /**
     * The constructor body always overwrites this initial value with its discountStart argument.
     */
    private String discountStart = TimeUtils.serialize(LocalDateTime.now());
    private String discountEnd;
    /**
     * Negative means unlimited: hasTradeLimit tests for zero or more, createNew uses -1, and
     * getTradeLimit reports -1 as 0. A limit of 0 is a real limit under which every buy or sell is
     * refused with the limit-reached message.
     */
    private int tradeLimit;
    /**
     * Only positive values count as a reset period; the constructor and setLimitResetSeconds
     * register the slot with the trade limit service when it is positive.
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
     * May hold %item%, %price% and %player%, which buyItem and sellTest replace before the '&'
     * colour codes are translated and the line is broadcast to the server.
     */
    private String messageToBroadcast;
    private boolean dropItemOnFullInventory;
    private boolean sellAllWhenNotEnoughItems;
    private boolean customDisplayText;
    /**
     * Ordered keys that getCustomLore walks when custom display text is on; lore and description
     * pull in the item lore and the description, and a key accepted by isKeyEnabled names a
     * Display-items message.
     */
    private List<String> customDisplayTextKeys;
    /**
     * An empty string turns the permission check off; any other value is required of the clicking
     * player in onClick and of the viewer in getDisplayItem.
     */
    private String permission;
    private boolean loggingEnabled;
    private List<ItemCommand> onBuyOrSellCommands;

    /**
     * Stores the settings as given, with two exceptions: lore already on the item replaces
     * displayLore, and a page whose GUI has logging on routes through setLoggingEnabled.
     * Registration with the trade limit service comes after every field is set, so the object the
     * service receives is complete.
     */
    public TradableGUIItem(int id, Main plugin, TradeGUIPage parent, ItemStack item, String displayName, List<String> displayLore, double tradePrice, boolean showPrice, boolean customInput, boolean stackSale, int tradeLimit, int limitResetSeconds, boolean discountEnabled, double discountPercentage, double discountPrice, String discountStart, int discountDurationSeconds, String discountEnd, List<String> description, boolean showDescription, boolean showDiscountPrice, boolean showDiscountStart, boolean showDiscountEnd, boolean showDiscountDuration, boolean showLore, boolean showLimitLeft, boolean showLimitTime, boolean broadcastMessage, String messageToBroadcast, boolean dropItemOnFullInventory, boolean sellAllWhenNotEnoughItems, boolean customDisplayText, List<String> customDisplayTextKeys, String permission, boolean loggingEnabled, List<ItemCommand> onBuyOrSellCommands) {
        super(id);

        this.plugin = plugin;
        this.parent = parent;
        this.item = item;
        this.displayName = displayName;
        // The item must be non-null and must yield item meta, since both are dereferenced here
        // before any field depends on them.
        if (item.clone().getItemMeta().hasLore()) {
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
        this.discountPercentage = discountPercentage;
        this.discountPrice = discountPrice;
        this.discountStart = discountStart;
        this.discountDurationSeconds = discountDurationSeconds;
        this.discountEnd = discountEnd;
        this.description = description;
        this.showDescription = showDescription;
        this.discountEnabled = discountEnabled;
        this.showDiscountPrice = showDiscountPrice;
        this.showDiscountStart = showDiscountStart;
        this.showDiscountEnd = showDiscountEnd;
        this.showDiscountDuration = showDiscountDuration;
        this.showLore = showLore;
        this.showLimitLeft = showLimitLeft;
        this.showLimitTime = showLimitTime;
        this.broadcastMessage = broadcastMessage;
        this.messageToBroadcast = messageToBroadcast;
        this.dropItemOnFullInventory = dropItemOnFullInventory;
        this.sellAllWhenNotEnoughItems = sellAllWhenNotEnoughItems;
        this.customDisplayText = customDisplayText;
        this.customDisplayTextKeys = customDisplayTextKeys;
        this.permission = permission;
        this.loggingEnabled = loggingEnabled;
        if (parent.getParent().isLoggingEnabled()) {
            this.setLoggingEnabled(true);
        }
        this.onBuyOrSellCommands = onBuyOrSellCommands;

        // Only a positive reset period registers here; later changes go through
        // setLimitResetSeconds, which can also unregister.
        if (hasLimitResetSeconds()) {
            plugin.getTradeLimitService().registerLimitResetItem(this);
        }
    }

    /**
     * Reads one slot from its config section. Values the section lacks fall back to Bukkit's
     * defaults: false for flags, 0 for numbers and null for strings without a given default. A bad
     * executor name under on-buy-sell-commands makes the whole load throw.
     */
    public static TradableGUIItem fromConfig_tradable(Main plugin, TradeGUIPage parent, ConfigurationSection conf, boolean isOldVersion) {
        if (isOldVersion) {
            TradableGUIItem guiItem = TradableGUIItem.loadOldVersion(plugin, parent, conf);
            // Writing the loaded values straight back stores them in the same section under the
            // current key names, such as custom-input-enabled and Discount.discount-duration.
            guiItem.toConfig(conf);
            return guiItem;
        } else {
            int id = conf.getInt("id");

            ItemStack item;
            // The item is either a serialized ItemStack, as toConfig writes it, or a section
            // decoded by Utils.itemstackFromConfig using the slot id.
            if (conf.isItemStack("item")) {
                item = conf.getItemStack("item");
            } else {
                item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"), id);
            }
            String displayName = conf.getString("display-name");
            if (displayName != null) {
                // Converts '&' colour codes to the in-game form; toConfig turns them back, so the
                // file keeps the '&' form.
                displayName = ChatColor.translateAlternateColorCodes('&', displayName);
            }
            // A missing key gives an empty list, and the constructor then prefers the item's own
            // lore if it has any.
            List<String> displayLore = conf.getStringList("display-lore");
            if (displayLore != null) {
                displayLore.replaceAll(s -> ChatColor.translateAlternateColorCodes('&', s));
            }
            // The discount settings live in the Discount subsection, under the same key names
            // toConfig writes.
            double discountPercentage = conf.getDouble("Discount.discount-percentage");
            double discountPrice = conf.getDouble("Discount.discount-price");
            String discountStart = conf.getString("Discount.discount-start");
            int discountDurationSeconds = conf.getInt("Discount.discount-duration");
            String discountEnd = conf.getString("Discount.discount-end");
            boolean showPrice = conf.getBoolean("show-price");
            double tradePrice = conf.getDouble("trade-price");
            boolean customInput = conf.getBoolean("custom-input-enabled");
            boolean stackSale = conf.getBoolean("stack-sale-enabled");
            int tradeLimit = conf.getInt("trade-limit");
            int limitResetSeconds = conf.getInt("limit-reset-seconds");
            // Description lines are copied into a new mutable list and kept with their raw '&'
            // codes; getCustomLore translates them each time it builds lore.
            List<String> description = new ArrayList<>();
            if (conf.contains("description")) {
                for (String s : conf.getStringList("description")) {
                    description.add(s);
                }
            }
            boolean showDescription = conf.getBoolean("show-description");
            boolean discountEnabled = conf.getBoolean("Discount.discount-enabled");
            boolean showDiscountPrice = conf.getBoolean("Discount.show-discount-price");
            boolean showDiscountStart = conf.getBoolean("Discount.show-discount-start");
            boolean showDiscountDuration = conf.getBoolean("Discount.show-discount-duration");
            boolean showDiscountEnd = conf.getBoolean("Discount.show-discount-end");
            boolean showLore = conf.getBoolean("show-lore");
            boolean showLimitLeft = conf.getBoolean("show-trade-limit");
            boolean showLimitTime = conf.getBoolean("show-limit-time");
            boolean broadcastMessage = conf.getBoolean("show-broadcast-message");
            // The message defaults to an empty string, and an empty message switches broadcasting
            // off whatever show-broadcast-message says: show-broadcast-message true with no
            // broadcast-message key loads with broadcasting off.
            String messageToBroadcast = conf.getString("broadcast-message", "");
            if (!messageToBroadcast.isEmpty() && messageToBroadcast != null) {
                messageToBroadcast = ChatColor.translateAlternateColorCodes('&', messageToBroadcast);
            } else {
                broadcastMessage = false;
            }
            boolean dropItemOnFullInventory = conf.getBoolean("drop-item-on-full-inventory");
            boolean sellAllWhenNotEnoughItems = conf.getBoolean("sell-all-when-not-enough-items");
            boolean customDisplayText = conf.getBoolean("custom-display-text-enabled");
            List<String> customDisplayTextKeys = conf.getStringList("custom-display-text");
            // Defaults to an empty string, which getDisplayItem and onClick treat as no permission
            // required.
            String permission = conf.getString("permission", "");
            boolean loggingEnabled = conf.getBoolean("logging-enabled");
            if (loggingEnabled) {
                loggingEnabled = false;
            }
            List<ItemCommand> onBuyOrSellCommands = new ArrayList<>();
            if (conf.contains("on-buy-sell-commands")) {
                // Each child key of on-buy-sell-commands holds an executor and a command; toConfig
                // writes them under the index keys 0, 1, 2 and so on.
                for (String key : conf.getConfigurationSection("on-buy-sell-commands").getKeys(false)) {
                    // Enum.valueOf needs the exact name of an ItemCommandExecutor constant: a
                    // wrong name throws IllegalArgumentException and a missing executor entry
                    // throws NullPointerException, either one ending the whole load.
                    ItemCommandExecutor executor = ItemCommandExecutor.valueOf(conf.getString("on-buy-sell-commands." + key + ".executor"));
                    String command = conf.getString("on-buy-sell-commands." + key + ".command");
                    onBuyOrSellCommands.add(new ItemCommand(executor, command));
                }
            }

            return new TradableGUIItem(id, plugin, parent, item, displayName, displayLore, tradePrice, showPrice, customInput, stackSale, tradeLimit, limitResetSeconds, discountEnabled, discountPercentage, discountPrice, discountStart, discountDurationSeconds, discountEnd, description, showDescription, showDiscountPrice, showDiscountStart, showDiscountEnd, showDiscountDuration, showLore, showLimitLeft, showLimitTime, broadcastMessage, messageToBroadcast, dropItemOnFullInventory, sellAllWhenNotEnoughItems, customDisplayText, customDisplayTextKeys, permission, loggingEnabled, onBuyOrSellCommands);
        }
    }

    /**
     * Creates a slot with fixed defaults: tradePrice 10 for the whole stack, price and item lore
     * shown, description shown but empty, no trade limit and no reset period (both -1),
     * sell-all-when-short on, no permission, no broadcast and no commands. The discount start is
     * now and its end is computed for a duration of 0.
     */
    public static TradableGUIItem createNew(Main plugin, TradeGUIPage parent, ItemStack item) {
        return new TradableGUIItem(generateNextItemID(plugin), plugin, parent, item, null, null, 10, true, false, false, -1, -1, false, 0, 0, TimeUtils.serialize(LocalDateTime.now()), 0, TimeUtils.getEnd(LocalDateTime.now(), 0), null, true, false, false, false, false, true, false, false, false, "", false, true, false, new ArrayList<>(), "", false, new ArrayList<>());
    }

    /**
     * Reads the older layout, which differs in two key names, Discount.duration and custom-input,
     * and lacks the later settings; those receive the same defaults createNew uses, and the
     * discount comes in switched off.
     */
    private static TradableGUIItem loadOldVersion(Main plugin, TradeGUIPage parent, ConfigurationSection conf) {
        int id = conf.getInt("id");

        ItemStack item;
        if (conf.isItemStack("item")) {
            item = conf.getItemStack("item");
        } else {
            item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"), id);
        }
        String displayName = conf.getString("display-name");
        if (displayName != null) {
            displayName = ChatColor.translateAlternateColorCodes('&', displayName);
        }
        List<String> displayLore = conf.getStringList("display-lore");
        if (displayLore != null) {
            displayLore.replaceAll(s -> ChatColor.translateAlternateColorCodes('&', s));
        }
        double discountPercentage = conf.getDouble("Discount.discount-percentage");
        double discountPrice = conf.getDouble("Discount.discount-price");
        String discountStart = conf.getString("Discount.discount-start");
        // Older key for the discount duration; the current layout uses Discount.discount-duration.
        int discountDurationSeconds = conf.getInt("Discount.duration");
        String discountEnd = conf.getString("Discount.discount-end");
        double tradePrice = conf.getDouble("trade-price");
        boolean showPrice = conf.getBoolean("show-price");


        // Older key for custom input; the current layout uses custom-input-enabled.
        boolean customInput = conf.getBoolean("custom-input");
        boolean stackSale = conf.getBoolean("stack-sale-enabled");
        int tradeLimit = conf.getInt("trade-limit");
        int limitResetSeconds = conf.getInt("limit-reset-seconds");
        List<String> description = new ArrayList<>();
        if (conf.contains("description")) {
            for (String s : conf.getStringList("description")) {
                description.add(s);
            }
        }
        boolean showDescription = conf.getBoolean("show-description");

        return new TradableGUIItem(id, plugin, parent, item, displayName, displayLore, tradePrice, showPrice, customInput, stackSale, tradeLimit, limitResetSeconds, false, discountPercentage, discountPrice, discountStart, discountDurationSeconds, discountEnd, description, showDescription, false, false, false, false, true, false, false, false, "", false, true, false, new ArrayList<>(), "", false, new ArrayList<>());
    }

    /**
     * Builds the stack shown to one viewer from a clone, so the template item is untouched. The
     * lore is replaced entirely, which is why getCustomLore adds the item's own lore back when
     * lore is shown. A viewer lacking a non-empty permission sees only a two-line red notice
     * instead of prices and limits.
     */
    @Override
    public ItemStack getDisplayItem(TradeGUISession session) {
        List<String> customLore = new ArrayList<>();
        if (!permission.isEmpty()) {
            if (!session.getPlayer().hasPermission(permission)) {
                customLore.add(ChatColor.RED + "You don't have permission");
                customLore.add(ChatColor.RED + "to use this item!");
            } else {
                // The GUI is cast to TradeGUI for its price format; a session holding any other
                // GUI type throws ClassCastException here.
                customLore = getCustomLore(session.getPlayer(), (TradeGUI) session.getGUI(), session.shopMode, session.isEditing);
            }
        } else {
            customLore = getCustomLore(session.getPlayer(), (TradeGUI) session.getGUI(), session.shopMode, session.isEditing);
        }

        ItemStack is = this.item.clone();
        ItemMeta im = is.getItemMeta();
        if (displayName != null) im.setDisplayName(this.displayName);
        im.setLore(customLore);
        is.setItemMeta(im);
        return is;
    }

    /**
     * Builds the lore in one of two modes. With custom display text on, the keys are walked in
     * their stored order and each may add lines; otherwise a fixed order is used: price, item
     * lore, description, trade-limit line, limit-time line. In editing mode each line is added
     * regardless of its show flag, so an editor sees all of them.
     */
    public List<String> getCustomLore(Player player, TradeGUI shop, String shopMode, boolean isEditting) {
        ItemStack is = item.clone();
        List<String> lore = new ArrayList<>();
        if (isCustomDisplayTextEnabled()) {
            for (String s : customDisplayTextKeys) {
                // The lore key adds the item's own lore, read from the clone, and only when it has
                // any.
                if (s.equalsIgnoreCase("lore") && (showLore || isEditting) && is.getItemMeta().hasLore()) {
                    lore.addAll(is.getItemMeta().getLore());
                }
                if (s.equalsIgnoreCase("description") && (showDescription || isEditting)) {
                    for (String desc : description) {
                        lore.add(ChatColor.translateAlternateColorCodes('&', desc));
                    }
                }
                // While editing this check passes for every key, so the lore and description keys
                // also add a Display-items.lore or Display-items.description message after their
                // own lines. The price text puts the formatted tradePrice into the shop's price
                // format for the mode: a format Buy: %price% with tradePrice 10 becomes Buy:
                // followed by Utils.formatPrice(10). The traded count and time left are looked up
                // for this viewer on every render.
                if (isKeyEnabled(s) || isEditting) {
                    lore.add(plugin.getMessagesConfig().getMessage("Display-items." + s,
                            "%price%", shop.getPriceFormat(shopMode).replace("%price%", Utils.formatPrice(tradePrice)),
                            "%discount_start%", discountStart,
                            "%discount_price%", String.valueOf(discountPrice),
                            "%discount_duration%", TimeUtils.secondsToString(discountDurationSeconds),
                            "%discount_end%", discountEnd,
                            "%trade_player%", String.valueOf(plugin.getTradeLimitService().getLimits(player.getUniqueId()).getItemTradeAmount(id)),
                            "%trade_limit_max%", String.valueOf(getTradeLimit()),
                            "%trade_limit_time_left%", TimeUtils.secondsToString(getSecondsLeft())));
                }
            }
        } else {
            // The price line uses the same format substitution as the custom path.
            if (isShowPriceEnabled() || isEditting) {
                lore.add(plugin.getMessagesConfig().getMessage("Display-items.price",
                        "%price%", shop.getPriceFormat(shopMode).replace("%price%", Utils.formatPrice(tradePrice))));
            }
            if ((isShowLoreEnabled() || isEditting) && item.getItemMeta().hasLore()) {
                lore.addAll(item.getItemMeta().getLore());
            }
            if (!isShowDiscountPriceEnabled() && isEditting) {
            }
            if (!isShowDiscountStartEnabled() && isEditting) {
            }
            if (!isShowDiscountDurationEnabled() && isEditting) {
            }
            if (!isShowDiscountEndEnabled() && isEditting) {
            }
            if (isShowDescription() || isEditting) {
                for (String s : getItemDescription()) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', s));
                }
            }
            // Shows the viewer's traded count against the maximum; with no limit set getTradeLimit
            // reports the maximum as 0.
            if (isShowLimitLeftEnabled() || isEditting) {
                lore.add(plugin.getMessagesConfig().getMessage("Display-items.trade-limit",
                        "%trade_player%", String.valueOf(plugin.getTradeLimitService().getLimits(player.getUniqueId()).getItemTradeAmount(this.id)),
                        "%trade_limit_max%", String.valueOf(getTradeLimit())));
            }
            // Time left comes from the trade limit service keyed only by this slot's id, not by
            // player, and is formatted by TimeUtils.secondsToString.
            if (isShowLimitTimeEnabled() || isEditting) {
                lore.add(plugin.getMessagesConfig().getMessage("Display-items.trade-limit-seconds",
                        "%trade_limit_time_left%", TimeUtils.secondsToString(getSecondsLeft())));
            }
        }

        return lore;
    }

    /**
     * Decides which custom display keys appear outside editing: price, trade-limit and
     * trade-limit-seconds follow their show flags, while the discount keys, lore, description and
     * any unknown key return false and add their message only in editing mode. The item lore and
     * description lines themselves are handled separately in getCustomLore.
     */
    private boolean isKeyEnabled(String key) {
        switch (key) {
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

    /**
     * A player lacking a non-empty permission gets the no-permission message and no trade. The
     * mode strings are compared exactly, so only buy and sell trade and any other mode does
     * nothing, although the message's action text uses a case-insensitive test.
     */
    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
        if (!permission.isEmpty()) {
            if (!session.getPlayer().hasPermission(permission)) {
                Utils.sendPlayerMessage(session.getPlayer(), "Transactions.no-permission",
                        "%action%", session.shopMode.equalsIgnoreCase("buy") ? "buy" : "sell");
                return;
            }
        }
        if (session.shopMode.equals("buy")) {
            buyItem(session, slot, clickMethod);
        } else if (session.shopMode.equals("sell")) {
            sellTest(session, slot, clickMethod);
        }
    }

    /**
     * Sizes the purchase from the click, clamps it to the trade limit, checks funds, gives the
     * items, takes the money, broadcasts, records the count and reopens the page in buy mode. The
     * right-click custom-input path does all of this later inside the anvil prompt's close
     * handler; the rest runs straight through below.
     */
    private void buyItem(TradeGUISession session, int slot, ClickMethod clickMethod) {
        Player player = session.getPlayer();

        //Error checking and possibly get the amount of items
        int amount = item.getAmount();
        // Shift-click with stack sale buys a full max stack; the next test reads (right-click
        // without custom input) or left-click, since && binds tighter than ||, and buys the item's
        // own amount. Any other click, such as shift-click without stack sale, matches no branch
        // and keeps the item's own amount set above.
        if (stackSale && clickMethod.equals(ClickMethod.SHIFT_CLICK)) {
            amount = item.getMaxStackSize();
        } else if ((clickMethod.equals(ClickMethod.RIGHT)) && !customInput || clickMethod.equals(ClickMethod.LEFT)) {
            amount = item.getAmount();
        } else if (clickMethod.equals(ClickMethod.RIGHT) && customInput) {
            // The one-element array lets the onComplete lambda hand the typed text to onClose,
            // since a lambda can only capture effectively final locals.
            String[] response = new String[1];
            plugin.getTextInputService().openTextGUI(player, "").onComplete((p, text) -> {
                response[0] = text;
                return AnvilGUI.Response.close();
            }).onClose(p -> {
                //Player has not entered a value
                if (response[0] == null) {
                    // Closing the prompt without completing it leaves the slot null, so nothing is
                    // bought.
                    return;
                }
                int inputAmount = 1;
                // Accepts an optional minus, digits and an optional fraction; the cast truncates,
                // so 2.9 buys 2, and a number beyond int range saturates at Integer.MAX_VALUE.
                // Text that does not match gets the not-a-number message and the purchase goes on
                // with 1 item.
                Pattern decimalPattern = Pattern.compile("-?\\d+(\\.\\d+)?");
                if (decimalPattern.matcher(response[0]).matches()) {
                    inputAmount = (int) Double.parseDouble(response[0]);
                } else {
                    Utils.sendPlayerMessage(player, "Errors.not-a-number",
                            "%input%", response[0]);
                    inputAmount = 1;
                }
                // Negative amounts stop here; zero passes on to the checks below.
                if (inputAmount < 0) {
                    player.sendMessage(ChatColor.RED + "The value can't be negative!");
                    return;
                }

                // Clamps the request to what the limit still allows: with a limit of 10, 7 already
                // traded and 5 requested, 12 exceeds 10 so 3 are bought; with 10 already traded
                // the remainder is 0 and the limit-reached message shows the reset time.
                if (hasTradeLimit()) {
                    int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(this.id);
                    int totalLimitAfterSell = itemsTraded + inputAmount;
                    if (totalLimitAfterSell > getTradeLimit()) {
                        int leftToSell = getTradeLimit() - itemsTraded;
                        inputAmount = leftToSell;
                        if (leftToSell <= 0) {
                            //No items left to trade
                            Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                                    "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                            return;
                        }
                    }

                }

                //Check if player inventory is full
                if (dropItemOnFullInventory == false && session.getPlayer().getInventory().firstEmpty() == -1) {
                    // Reached when drop mode is off and no slot is empty; in this path the refusal
                    // comes before the funds check, and no money has moved yet.
                    Utils.sendPlayerMessage(player, "Transactions.no-inventory-space");
                    return;
                }

                //Check if player has enough money
                double price = calculatePrice(inputAmount);
                // The price for the clamped amount feeds both this check and the later charge. The
                // first enabled handler in this order is the currency used, and the charge below
                // walks the same order, so the check and the charge hit the same currency; each
                // branch formats the shortfall its own way.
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

                //Give player the items
                ItemStack itemStack = item.clone();
                // The clone keeps the template's amount intact while the handed-out stack takes
                // the requested amount.
                itemStack.setAmount(inputAmount);
                // With drop mode on and no empty slot, the whole stack drops at the player's feet
                // even if it could have merged into partial stacks.
                if (dropItemOnFullInventory && player.getInventory().firstEmpty() == -1) {
                    player.getLocation().getWorld().dropItem(player.getLocation(), itemStack);
                } else {
                    // What does not fit in the inventory is dropped rather than lost.
                    player.getInventory().addItem(itemStack).values().forEach(left -> player.getLocation().getWorld().dropItem(player.getLocation(), left));
                }
                //Take money from the player
                if (plugin.isGemsEconomyEnabled()) {
                    // Money is taken only after the items were placed or dropped; each branch
                    // sends the bought message only for a non-zero price, so free items arrive
                    // without it.
                    plugin.getGemsEconomyHandler().takeMoney(player, price);
                    if (price != 0) {
                        Utils.sendPlayerMessage(player, "Transactions.bought-item",
                                "%item%", getItemName(),
                                "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(price),
                                "%player%", player.getName());
                    }
                } else if (plugin.isBeastTokensEnabled()) {
                    plugin.getBeastTokensHandler().takeTokens(player, price);
                    if (price != 0) {
                        Utils.sendPlayerMessage(player, "Transactions.bought-item",
                                "%item%", getItemName(),
                                "%price%", Utils.formatPrice(price),
                                "%player%", player.getName());
                    }
                } else if (plugin.isOptEcoEnabled()) {
                    plugin.getOptEcoHandler().takePoints(player, price);
                    if (price != 0) {
                        Utils.sendPlayerMessage(player, "Transactions.bought-item",
                                "%item%", getItemName(),
                                "%price%", Utils.formatPrice(price) + " " + plugin.getOptEcoHandler().getSymbol(player),
                                "%player%", player.getName());
                    }
                } else {
                    plugin.getEconomyHandler().takeMoney(player, price);
                    if (price != 0) {
                        Utils.sendPlayerMessage(player, "Transactions.bought-item",
                                "%item%", getItemName(),
                                "%price%", Utils.formatPrice(price),
                                "%player%", player.getName());
                    }
                }
                // Placeholders are replaced before '&' codes are translated, so '&' codes inside
                // the item or player name are translated too.
                if (broadcastMessage) {
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast.replace("%item%", getItemName()).replace("%price%", Utils.formatPrice(price)).replace("%player%", player.getName())));
                }

                // The traded count grows only after the purchase completed, so a refused purchase
                // never uses up the limit.
                if (hasTradeLimit()) {
                    plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(this.id, inputAmount);
                }

                //Reopens the page in buy mode to refresh it
                String defaultShop = parent.getParent().getDefaultShop();
                // The GUI's default shop is set to buy only around the open call and restored
                // right after, so the page reopens at the same index while buy is set and the GUI
                // keeps its configured default afterwards.
                parent.getParent().setDefaultShop("buy");
                session.getGUI().open(session.getPlayer(), session.getPageIndex());
                parent.getParent().setDefaultShop(defaultShop);
            }).open(player);
            // Ends the click handling here; the purchase happens later in onClose, and the click
            // path below must not also run.
            return;
        }

        // Same clamp as the prompt path: a shift-click stack of 64 with limit 100 and 80 traded
        // becomes 20.
        if (hasTradeLimit()) {
            int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(this.id);
            int totalLimitAfterSell = itemsTraded + amount;
            if (totalLimitAfterSell > getTradeLimit()) {
                int leftToSell = getTradeLimit() - itemsTraded;
                amount = leftToSell;
                if (leftToSell <= 0) {
                    //No items left to trade
                    Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                            "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                    return;
                }
            }

        }

        //Check if player has enough money
        double price = calculatePrice(amount);
        // Funds are checked before the inventory check below, and neither refusal moves any money.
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

        //Give player the items
        ItemStack itemStack = item.clone();
        itemStack.setAmount(amount);
        // With drop mode off, a full inventory refuses before any money moves; with drop mode on
        // the stack drops, and otherwise addItem places it.
        if (dropItemOnFullInventory == false && session.getPlayer().getInventory().firstEmpty() == -1) {
            Utils.sendPlayerMessage(player, "Transactions.no-inventory-space");
            return;
        } else if (dropItemOnFullInventory && player.getInventory().firstEmpty() == -1) {
            player.getLocation().getWorld().dropItem(player.getLocation(), itemStack);
        } else {
            player.getInventory().addItem(itemStack);
        }
        //Take money from the player
        if (plugin.isGemsEconomyEnabled()) {
            plugin.getGemsEconomyHandler().takeMoney(player, price);
            if (price != 0) {
                Utils.sendPlayerMessage(player, "Transactions.bought-item",
                        "%item%", getItemName(),
                        "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(price),
                        "%player%", player.getName());
            }
        } else if (plugin.isBeastTokensEnabled()) {
            plugin.getBeastTokensHandler().takeTokens(player, price);
            if (price != 0) {
                Utils.sendPlayerMessage(player, "Transactions.bought-item",
                        "%item%", getItemName(),
                        "%price%", Utils.formatPrice(price),
                        "%player%", player.getName());
            }
        } else if (plugin.isOptEcoEnabled()) {
            plugin.getOptEcoHandler().takePoints(player, price);
            if (price != 0) {
                Utils.sendPlayerMessage(player, "Transactions.bought-item",
                        "%item%", getItemName(),
                        "%price%", Utils.formatPrice(price) + " " + plugin.getOptEcoHandler().getSymbol(player),
                        "%player%", player.getName());
            }
        } else {
            plugin.getEconomyHandler().takeMoney(player, price);
            if (price != 0) {
                Utils.sendPlayerMessage(player, "Transactions.bought-item",
                        "%item%", getItemName(),
                        "%price%", Utils.formatPrice(price),
                        "%player%", player.getName());
            }
        }
        if (broadcastMessage) {
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast.replace("%item%", getItemName()).replace("%price%", Utils.formatPrice(price)).replace("%player%", player.getName())));
        }

        // Recorded only after a completed purchase, with the clamped amount.
        if (hasTradeLimit()) {
            plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(this.id, amount);
        }

        //Reopens the page in buy mode to refresh it
        String defaultShop = parent.getParent().getDefaultShop();
        parent.getParent().setDefaultShop("buy");
        session.getGUI().open(session.getPlayer(), session.getPageIndex());
        parent.getParent().setDefaultShop(defaultShop);
    }

    /**
     * Sells by walking the first 36 inventory slots, which in a Bukkit player inventory are the
     * hotbar and main storage, and planning the new amount for each matching slot before setting
     * any. Payment goes only through the default economy handler.
     */
    private void sellItem(TradeGUISession session, int slot, ClickMethod clickMethod) {
        Player player = session.getPlayer();

        int amount;

        // Stack sale sells a fixed 64 here.
        if (stackSale == true && clickMethod.equals(ClickMethod.SHIFT_CLICK)) {
            amount = 64;
        } else if ((clickMethod.equals(ClickMethod.RIGHT)) && !customInput || clickMethod.equals(ClickMethod.LEFT)) {
            amount = item.getAmount();
        } else {
            // The prompt text again travels through a one-element array, and the sale runs in
            // onClose after the prompt closes.
            String[] response = new String[1];
            plugin.getTextInputService().openTextGUI(player, "").onComplete((p, text) -> {
                response[0] = text;
                return AnvilGUI.Response.close();
            }).onClose(p -> {

                //Player has not entered a value
                if (response[0] == null) {
                    return;
                }
                int inputAmount = 1;
                Pattern decimalPattern = Pattern.compile("-?\\d+(\\.\\d+)?");
                if (decimalPattern.matcher(response[0]).matches()) {
                    inputAmount = (int) Double.parseDouble(response[0]);
                } else {
                    Utils.sendPlayerMessage(player, "Errors.not-a-number", "%input%", response[0]);
                    inputAmount = 1;
                }
                if (inputAmount < 0) {
                    player.sendMessage(ChatColor.RED + "The value can't be negative!");
                    return;
                }


                //-----------------------------------------
                //Check if player has enough items
                Inventory inv = p.getInventory();
                ItemStack[] invContents = inv.getContents();

                // Maps a slot index, stored as a string, to the amount that slot keeps after the
                // sale. No stack amount is set until the walk ends and the sale is approved, so a
                // refused sale sets none.
                HashMap<String, Integer> slotsItemRation = new HashMap<>();

                if (hasTradeLimit()) {
                    int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(this.id);
                    if (getTradeLimit() < itemsTraded + inputAmount) {
                        Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                                "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                        return;
                    }
                    int left = getTradeLimit() - itemsTraded;
                    inputAmount = left;
                }

                // With sell-all off, the player must hold at least the requested amount across
                // stacks that containsAtLeast counts as the item before any slot is planned.
                if (sellAllWhenNotEnoughItems == false && session.getPlayer().getInventory().containsAtLeast(item.clone(), inputAmount) == false) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
                    return;
                }
                int presentAmount;
                boolean sellCanGoThrough = sellAllWhenNotEnoughItems;
                int takenAmount = 0;
                // A slot planned to keep 0 is emptied; the loop stops at the first slot that
                // covers what is still wanted.
                for (int i = 0; i < 36; i++) {
                    ItemStack inventoryItem = invContents[i];
                    if (inventoryItem != null && !slotsItemRation.containsKey(String.valueOf(i))) {

                        if (Utils.isSimilar(item.clone(), inventoryItem, SELL_ITEM_CHECK_ATTRIBUTES)) {
                            presentAmount = inventoryItem.getAmount();
                            if (presentAmount == inputAmount) {
                                slotsItemRation.put(String.valueOf(i), 0);
                                takenAmount = inputAmount;
                                sellCanGoThrough = true;
                                break;
                            } else if (presentAmount > inputAmount) {
                                slotsItemRation.put(String.valueOf(i), presentAmount - inputAmount);
                                takenAmount = inputAmount;
                                sellCanGoThrough = true;
                                break;
                            } else if (presentAmount < inputAmount) {
                                slotsItemRation.put(String.valueOf(i), 0);
                                inputAmount = inputAmount - presentAmount;
                                takenAmount += presentAmount;
                            }
                        }
                    }
                }

                // A walk that matched nothing cannot go through, even with sell-all on.
                if (takenAmount == 0) {
                    sellCanGoThrough = false;
                }
                if (!sellCanGoThrough) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
                    return;
                }
                // Applies the planned amounts to the stacks in the contents array.
                for (String key : slotsItemRation.keySet()) {
                    invContents[Integer.parseInt(key)].setAmount(slotsItemRation.get(key));
                }
                //-----------------------------------------

                //Sell the items
                double price = calculatePrice(takenAmount);
                // Paid through the default economy handler only.
                plugin.getEconomyHandler().giveMoney(player, price);
                if (broadcastMessage) {
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast));
                }
                Utils.sendPlayerMessage(player, "Transactions.sold-item",
                        "%item%", getItemName(),
                        "%price%", String.valueOf(price));

                if (hasTradeLimit()) {
                    plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(this.id, takenAmount);
                }

                //Reopens the GUI in sell mode to refresh it
                String defaultShop = parent.getParent().getDefaultShop();
                parent.getParent().setDefaultShop("sell");
                session.getGUI().open(session.getPlayer());
                parent.getParent().setDefaultShop(defaultShop);

            }).open(player);
            return;
        }

        //-----------------------------------------
        //Check if player has enough items
        Inventory inv = player.getInventory();
        ItemStack[] invContents = inv.getContents();

        HashMap<String, Integer> slotsItemRation = new HashMap<>();
        if (hasTradeLimit()) {
            int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(this.id);
            if (getTradeLimit() < itemsTraded + amount) {
                Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                        "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                return;
            }
            int left = getTradeLimit() - itemsTraded;
            amount = left;
        }
        if (sellAllWhenNotEnoughItems == false && session.getPlayer().getInventory().containsAtLeast(item.clone(), amount) == false) {
            Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                    "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
            return;
        }
        int presentAmount;
        // Unlike the prompt path, this starts false, so the sale is approved only when some slot
        // covers the whole remaining amount.
        boolean sellCanGoThrough = false;
        int takenAmount = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack inventoryItem = invContents[i];
            if (inventoryItem != null && !slotsItemRation.containsKey(String.valueOf(i))) {

                if (Utils.isSimilar(item.clone(), inventoryItem, SELL_ITEM_CHECK_ATTRIBUTES)) {
                    presentAmount = inventoryItem.getAmount();
                    if (presentAmount == amount) {
                        slotsItemRation.put(String.valueOf(i), 0);
                        takenAmount = amount;
                        sellCanGoThrough = true;
                        break;
                    } else if (presentAmount > amount) {
                        slotsItemRation.put(String.valueOf(i), presentAmount - amount);
                        takenAmount = amount;
                        sellCanGoThrough = true;
                        break;
                    } else if (presentAmount < amount) {
                        slotsItemRation.put(String.valueOf(i), 0);
                        amount = amount - presentAmount;
                        takenAmount += presentAmount;
                    }
                }
            }
        }

        if (takenAmount == 0) {
            sellCanGoThrough = false;
        }
        if (!sellCanGoThrough) {
            Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                    "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
            return;
        }
        for (String key : slotsItemRation.keySet()) {
            invContents[Integer.parseInt(key)].setAmount(slotsItemRation.get(key));
        }
        //-----------------------------------------

        //Sell the items
        double price = calculatePrice(takenAmount);
        plugin.getEconomyHandler().giveMoney(player, price);
        if (broadcastMessage) {
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast));
        }
        Utils.sendPlayerMessage(player, "Transactions.sold-item",
                "%item%", getItemName(),
                "%price%", String.valueOf(price));

        if (hasTradeLimit()) {
            plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(this.id, takenAmount);
        }

        //Reopens the GUI in sell mode to refresh it
        String defaultShop = parent.getParent().getDefaultShop();
        parent.getParent().setDefaultShop("sell");
        session.getGUI().open(session.getPlayer());
        parent.getParent().setDefaultShop(defaultShop);
    }

    /**
     * Sells for the sell mode along three click paths: shift-click with stack sale offers 64,
     * right-click with custom input asks for a number, and left-click or right-click without
     * custom input offers the item's own amount. Each path clamps to the trade limit, counts
     * matching stacks, refuses when short unless sell-all is on, removes stacks in slot order and
     * pays only for what was removed. Any other click, such as shift-click without stack sale,
     * reaches the last branch, matches none of its cases and sells nothing.
     */
    private void sellTest(TradeGUISession session, int slot, ClickMethod clickMethod) {

        Player player = session.getPlayer();
        int amount;

        if (stackSale && clickMethod.equals(ClickMethod.SHIFT_CLICK)) {
            // A fixed 64, not the item's max stack size as in buyItem.
            amount = 64;
            // Clamps before counting: with limit 50 and 30 traded, the 64 becomes 20; with 50
            // traded the limit-reached message ends the click.
            if (hasTradeLimit()) {
                int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(this.id);
                int totalLimitAfterSell = itemsTraded + amount;
                if (totalLimitAfterSell > getTradeLimit()) {
                    int leftToSell = getTradeLimit() - itemsTraded;
                    amount = leftToSell;
                    if (leftToSell <= 0) {
                        //No items left to trade
                        Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                                "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                        return;
                    }
                }

            }
            // Counts matching items over every slot the inventory iterator yields; empty slots and
            // zero amounts are skipped.
            int totalStackSizeInInventory = 0;
            for (ItemStack is : session.getPlayer().getInventory()) {
                if (is != null) {
                    if (is.getAmount() > 0) {
                        if (Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
                            totalStackSizeInInventory += is.getAmount();
                        }
                    }
                }
            }
            // With sell-all on, a short inventory still sells what is there: asking 64 while
            // holding 20 sells 20.
            if (sellAllWhenNotEnoughItems == false && totalStackSizeInInventory < amount) {
                Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                        "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
                return;
            }

            // Removes in slot order until the request is met: asking 64 with matching stacks of 20
            // and 50, the first is cleared (44 still wanted, 20 taken) and the second drops to 6
            // (44 more taken, 64 in all). The first branch adds amountToRemove itself, since a
            // minus (a minus r) equals r.
            int amountToRemove = amount;
            int taken = 0;
            for (int i = 0; i < session.getPlayer().getInventory().getSize(); i++) {
                ItemStack is = session.getPlayer().getInventory().getItem(i);
                if (is != null) {
                    if (is.getAmount() > 0) {
                        if (Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {

                            if (is.getAmount() > amountToRemove) {
                                taken += is.getAmount() - (is.getAmount() - amountToRemove);
                                is.setAmount(is.getAmount() - amountToRemove);
                                amountToRemove = 0;
                            } else {
                                amountToRemove -= is.getAmount();
                                session.getPlayer().getInventory().setItem(i, null);
                                taken += is.getAmount();
                            }
                            if (amountToRemove <= 0) {
                                break;
                            }
                        }
                    }
                }
            }
            // From here on the amount is what was really removed, so the price and the limit count
            // match the items taken.
            amount = taken;
            // Nothing similar was found, so nothing is paid.
            if (taken == 0) {
                Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                        "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
                return;
            }

            //Sell the items
            double price = calculatePrice(amount);
            // Payout uses the same handler order as buyItem, and the sold message is sent only for
            // a non-zero price.
            if (plugin.isGemsEconomyEnabled()) {
                plugin.getGemsEconomyHandler().giveMoney(session.getPlayer(), price);
                if (price != 0) {
                    Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                            "%item%", getItemName(),
                            "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(price),
                            "%player%", player.getName());
                }
            } else if (plugin.isBeastTokensEnabled()) {
                plugin.getBeastTokensHandler().giveTokens(session.getPlayer(), price);
                if (price != 0) {
                    Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                            "%item%", getItemName(),
                            "%price%", Utils.formatPrice(price),
                            "%player%", player.getName());
                }
            } else if (plugin.isOptEcoEnabled()) {
                plugin.getOptEcoHandler().givePoints(session.getPlayer(), price);
                if (price != 0) {
                    Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                            "%item%", getItemName(),
                            "%price%", Utils.formatPrice(price) + " " + plugin.getOptEcoHandler().getSymbol(player),
                            "%player%", player.getName());
                }
            } else {
                plugin.getEconomyHandler().giveMoney(session.getPlayer(), price);
                if (price != 0) {
                    Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                            "%item%", getItemName(),
                            "%price%", Utils.formatPrice(price),
                            "%player%", player.getName());
                }
            }

            // Placeholders are filled before colour codes are translated, as in buyItem.
            if (broadcastMessage) {
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast.replace("%item%", getItemName()).replace("%price%", Utils.formatPrice(price)).replace("%player%", player.getName())));
            }

            // Counts the removed amount, which may be below the request when sell-all let a short
            // sale through.
            if (hasTradeLimit()) {
                plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(this.id, amount);
            }

            //Reopens the page in sell mode to refresh it
            String defaultShop = parent.getParent().getDefaultShop();
            // Same temporary switch as buyItem, to sell instead of buy, so the page reopens at its
            // index in sell mode.
            parent.getParent().setDefaultShop("sell");
            session.getGUI().open(session.getPlayer(), session.getPageIndex());
            parent.getParent().setDefaultShop(defaultShop);

            // Ends the stack-sale path so the click cases below are not also checked.
            return;
        } else {
            int totalStackSizeInInventory = 0;
            for (ItemStack is : session.getPlayer().getInventory()) {
                if (is != null) {
                    if (is.getAmount() > 0) {
                        if (Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
                            totalStackSizeInInventory += is.getAmount();
                        }
                    }
                }
            }
            // Copied into an effectively final local so the anvil lambda can read it. It is
            // counted at click time, before the prompt opens, while the removal loop later reads
            // the live inventory.
            int total = totalStackSizeInInventory;
            // Only right-click with custom input opens the prompt; the whole sale then runs in its
            // close handler.
            if (clickMethod.equals(ClickMethod.RIGHT) && customInput) {
                String[] response = new String[1];
                // The prompt text reaches onClose through a one-element array, since a lambda can
                // only capture effectively final locals.
                plugin.getTextInputService().openTextGUI(session.getPlayer(), "").onComplete((p, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                }).onClose(p -> {

                    //Player has not entered a value
                    if (response[0] == null) {
                        return;
                    }
                    response[0].replace(",", "\\.");
                    int value = 0;
                    try {
                        // Integer.parseInt takes only whole numbers: 2.5 or abc get the
                        // invalid-value message and close the inventory, unlike buyItem, which
                        // truncates decimals and falls back to 1.
                        value = Integer.parseInt(response[0]);
                        if (value < 0) {
                            session.getPlayer().sendMessage(ChatColor.RED + "The value can't be negative!");
                            session.getPlayer().closeInventory();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        session.getPlayer().sendMessage(ChatColor.RED + "Invalid value!");
                        session.getPlayer().closeInventory();
                        return;
                    }

                    // Same clamp as the other paths: limit 10, 4 traded and 9 requested gives 6;
                    // with 10 traded the click ends with the limit-reached message.
                    if (hasTradeLimit()) {
                        int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(this.id);
                        int totalLimitAfterSell = itemsTraded + value;
                        if (totalLimitAfterSell > getTradeLimit()) {
                            int leftToSell = getTradeLimit() - itemsTraded;
                            value = leftToSell;
                            if (leftToSell <= 0) {
                                //No items left to trade
                                Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                                        "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                                return;
                            }
                        }

                    }
                    // Compares against the total counted before the prompt opened; with sell-all
                    // on a short inventory still goes through.
                    if (sellAllWhenNotEnoughItems == false && total < value) {
                        Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                                "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
                        return;
                    }

                    // Same slot-order removal as the stack-sale path, with taken ending as the
                    // number actually removed.
                    int amountToRemove = value;
                    int taken = 0;
                    for (int i = 0; i < session.getPlayer().getInventory().getSize(); i++) {
                        ItemStack is = session.getPlayer().getInventory().getItem(i);
                        if (is != null) {
                            if (is.getAmount() > 0) {
                                if (Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {

                                    if (is.getAmount() > amountToRemove) {
                                        taken += is.getAmount() - (is.getAmount() - amountToRemove);
                                        is.setAmount(is.getAmount() - amountToRemove);
                                        amountToRemove = 0;
                                    } else {
                                        amountToRemove -= is.getAmount();
                                        session.getPlayer().getInventory().setItem(i, null);
                                        taken += is.getAmount();
                                    }
                                    if (amountToRemove <= 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Price and limit count use what was removed, not what was typed.
                    value = taken;
                    if (taken == 0) {
                        Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                                "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
                        return;
                    }

                    //Sell the items
                    double price = calculatePrice(value);
                    if (plugin.isGemsEconomyEnabled()) {
                        plugin.getGemsEconomyHandler().giveMoney(session.getPlayer(), price);
                        if (price != 0) {
                            Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                                    "%item%", getItemName(),
                                    "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(price),
                                    "%player%", player.getName());
                        }
                    } else if (plugin.isBeastTokensEnabled()) {
                        plugin.getBeastTokensHandler().giveTokens(session.getPlayer(), price);
                        if (price != 0) {
                            Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                                    "%item%", getItemName(),
                                    "%price%", Utils.formatPrice(price),
                                    "%player%", player.getName());
                        }
                    } else if (plugin.isOptEcoEnabled()) {
                        plugin.getOptEcoHandler().givePoints(session.getPlayer(), price);
                        if (price != 0) {
                            Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                                    "%item%", getItemName(),
                                    "%price%", Utils.formatPrice(price) + " " + plugin.getOptEcoHandler().getSymbol(player),
                                    "%player%", player.getName());
                        }
                    } else {
                        plugin.getEconomyHandler().giveMoney(session.getPlayer(), price);
                        if (price != 0) {
                            Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                                    "%item%", getItemName(),
                                    "%price%", Utils.formatPrice(price),
                                    "%player%", player.getName());
                        }
                    }

                    if (broadcastMessage) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast.replace("%item%", getItemName()).replace("%price%", Utils.formatPrice(price)).replace("%player%", player.getName())));
                    }

                    if (hasTradeLimit()) {
                        plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(this.id, value);
                    }

                    //Reopens the page in sell mode to refresh it
                    String defaultShop = parent.getParent().getDefaultShop();
                    parent.getParent().setDefaultShop("sell");
                    session.getGUI().open(session.getPlayer(), session.getPageIndex());
                    parent.getParent().setDefaultShop(defaultShop);
                }).open(session.getPlayer());
                return;

            } else if ((clickMethod.equals(ClickMethod.RIGHT)) && !customInput || clickMethod.equals(ClickMethod.LEFT)) {

                // The item's own amount is the request, such as 8 for a template stack of 8.
                amount = item.getAmount();
                // Checks the remainder before assigning it, so a limit already used up ends the
                // click without changing the amount.
                if (hasTradeLimit()) {
                    int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(this.id);
                    int totalLimitAfterSell = itemsTraded + amount;
                    if (totalLimitAfterSell > getTradeLimit()) {
                        int leftToSell = getTradeLimit() - itemsTraded;
                        if (leftToSell <= 0) {
                            //No items left to trade
                            Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached",
                                    "%time%", TimeUtils.secondsToString(getSecondsLeft()));
                            return;
                        }
                        amount = leftToSell;
                    }

                }
                // Refuses when the counted total is below the request, unless sell-all is on.
                if (sellAllWhenNotEnoughItems == false && total < amount) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
                    return;
                }

                // Removes in slot order as the other paths do; here taken is added before the slot
                // is cleared.
                int amountToRemove = amount;
                int taken = 0;
                for (int i = 0; i < session.getPlayer().getInventory().getSize(); i++) {
                    ItemStack is = session.getPlayer().getInventory().getItem(i);
                    if (is != null) {
                        if (is.getAmount() > 0) {
                            if (Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {

                                if (is.getAmount() > amountToRemove) {
                                    taken += is.getAmount() - (is.getAmount() - amountToRemove);
                                    is.setAmount(is.getAmount() - amountToRemove);
                                    amountToRemove = 0;
                                } else {
                                    amountToRemove -= is.getAmount();
                                    taken += is.getAmount();
                                    session.getPlayer().getInventory().setItem(i, null);
                                }
                                if (amountToRemove <= 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // The removed count, not the request, drives the price and the limit record below.
                amount = taken;
                if (taken == 0) {
                    Utils.sendPlayerMessage(player, "Transactions.insufficient-items",
                            "%action%", Main.getInstance().getMessagesConfig().getMessage("General.sell-action"));
                    return;
                }

                //Sell the items
                double price = calculatePrice(amount);
                if (plugin.isGemsEconomyEnabled()) {
                    plugin.getGemsEconomyHandler().giveMoney(session.getPlayer(), price);
                    if (price != 0) {
                        Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                                "%item%", getItemName(),
                                "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(price),
                                "%player%", player.getName());
                    }
                } else if (plugin.isBeastTokensEnabled()) {
                    plugin.getBeastTokensHandler().giveTokens(session.getPlayer(), price);
                    if (price != 0) {
                        Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                                "%item%", getItemName(),
                                "%price%", Utils.formatPrice(price),
                                "%player%", player.getName());
                    }
                } else if (plugin.isOptEcoEnabled()) {
                    plugin.getOptEcoHandler().givePoints(session.getPlayer(), price);
                    if (price != 0) {
                        Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                                "%item%", getItemName(),
                                "%price%", Utils.formatPrice(price) + " " + plugin.getOptEcoHandler().getSymbol(player),
                                "%player%", player.getName());
                    }
                } else {
                    plugin.getEconomyHandler().giveMoney(session.getPlayer(), price);
                    if (price != 0) {
                        Utils.sendPlayerMessage(session.getPlayer(), "Transactions.sold-item",
                                "%item%", getItemName(),
                                "%price%", Utils.formatPrice(price),
                                "%player%", player.getName());
                    }
                }

                if (broadcastMessage) {
                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast.replace("%item%", getItemName()).replace("%price%", Utils.formatPrice(price)).replace("%player%", player.getName())));
                }

                // Only a completed sale adds to the player's traded count.
                if (hasTradeLimit()) {
                    plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(this.id, amount);
                }
                //Reopens the page in sell mode to refresh it
                String defaultShop = parent.getParent().getDefaultShop();
                // Reopens the current page with sell set as the default shop, then restores the
                // previous default.
                parent.getParent().setDefaultShop("sell");
                session.getGUI().open(session.getPlayer(), session.getPageIndex());
                parent.getParent().setDefaultShop(defaultShop);
                return;

            }
        }
    }

    /**
     * Picks the name used in messages and broadcasts: a non-empty display name on the item's meta
     * wins, then this slot's display name, and Utils.getItemName of the item when both are empty.
     * For an item with no meta and no slot name, the Utils name is used.
     */
    private String getItemName() {
        if (item.hasItemMeta()) {
            if (item.getItemMeta().getDisplayName() == null) {
                return getDisplayName().isEmpty() ? Utils.getItemName(item.clone()) : getDisplayName();
            } else if (item.getItemMeta().getDisplayName().isEmpty()) {
                return getDisplayName().isEmpty() ? Utils.getItemName(item.clone()) : getDisplayName();
            }
            return item.getItemMeta().getDisplayName();
        } else {
            return getDisplayName().isEmpty() ? Utils.getItemName(item.clone()) : getDisplayName();
        }
    }

    /**
     * Scales tradePrice by the traded amount over the template's stack size: tradePrice 10 for a
     * stack of 4, traded 6 at a time, gives 10 / 4 * 6 = 15.0.
     */
    private double calculatePrice(int amount) {
        return isDiscountEnabled() ? ((this.discountPrice != 0 ? this.discountPrice : this.tradePrice) / item.getAmount()) * amount : (this.tradePrice / item.getAmount()) * amount;
    }

    /**
     * Writes every setting in the layout fromConfig_tradable reads, turning colour codes back into
     * their '&' form. A null display name or description is left out instead of written.
     */
    @Override
    public void toConfig(ConfigurationSection conf) {
        conf.set("id", id);
        conf.set("type", "tradable");
        // Saved as a serialized ItemStack, so the loaders take their isItemStack branch next time.
        conf.set("item", item.clone());
        if (displayName != null) {
            // Reverses the colour translation done on load, turning the section sign back into '&'
            // so the file holds the form fromConfig_tradable translates.
            conf.set("display-name", this.displayName.replace("§", "&"));
        }
        conf.set("show-lore", showLore);
        if (displayLore != null) {
            // Edits a copy so the in-memory lore keeps its translated colour codes.
            List<String> confDisplayLore = new ArrayList<>(this.displayLore);
            confDisplayLore.replaceAll(s -> s.replace("§", "&"));
            conf.set("display-lore", confDisplayLore);
        }
        conf.set("show-description", showDescription);
        if (description != null) {
            conf.set("description", description);
        }
        ConfigurationSection discountConf;
        // Reuses an existing Discount section, so keys in it that this method does not write stay
        // in place.
        if (conf.getConfigurationSection("Discount") != null) {
            discountConf = conf.getConfigurationSection("Discount");
        } else {
            conf.createSection("Discount");
            discountConf = conf.getConfigurationSection("Discount");
        }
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
        conf.set("show-price", showPrice);
        conf.set("trade-price", tradePrice);
        conf.set("custom-input-enabled", customInput);
        conf.set("stack-sale-enabled", stackSale);
        conf.set("show-trade-limit", showLimitLeft);
        conf.set("trade-limit", tradeLimit);
        conf.set("show-limit-time", showLimitTime);
        conf.set("limit-reset-seconds", limitResetSeconds);
        conf.set("show-broadcast-message", broadcastMessage);
        // messageToBroadcast must not be null here, since replace is always called on it; the
        // loaders and createNew supply at least an empty string.
        conf.set("broadcast-message", messageToBroadcast.replace("§", "&"));
        conf.set("drop-item-on-full-inventory", dropItemOnFullInventory);
        conf.set("sell-all-when-not-enough-items", sellAllWhenNotEnoughItems);
        conf.set("custom-display-text-enabled", customDisplayText);
        conf.set("custom-display-text", customDisplayTextKeys);
        conf.set("permission", permission);
        conf.set("logging-enabled", loggingEnabled);
        // Each command goes under its list index, a layout fromConfig_tradable reads back by
        // walking the child keys.
        for (int i = 0; i < onBuyOrSellCommands.size(); i++) {
            ItemCommand cmd = onBuyOrSellCommands.get(i);
            conf.set("on-buy-sell-commands." + i + ".executor", cmd.getExecutor().toString());
            conf.set("on-buy-sell-commands." + i + ".command", cmd.getCommand());
        }
    }

    /**
     * Hands out a clone, so changes made to the returned stack do not reach the template.
     */
    @Override
    public ItemStack getMainItem() {
        return item.clone();
    }

    /**
     * Stores the given stack itself rather than a clone, and displayLore is not recomputed from
     * its lore.
     */
    @Override
    public void setMainItem(ItemStack item) {
        this.item = item;
    }

    /**
     * Never returns null: a missing name reads as an empty string, which hasDisplayName and
     * getItemName treat as no name.
     */
    @Override
    public String getDisplayName() {
        if (displayName != null) {
            return this.displayName;
        } else {
            return "";
        }
    }

    @Override
    public boolean hasDisplayName() {
        return !getDisplayName().isEmpty();
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Fixed label for this item kind; toConfig writes the type as tradable instead.
     */
    @Override
    public String getType() {
        return "Tradable item";
    }

    /**
     * Returns the stored list itself, so a caller's edits change the description; when none is set
     * each call hands out a new empty list and edits to it are lost.
     */
    @Override
    public List<String> getItemDescription() {
        if (description == null) {
            return new ArrayList<>();
        } else {
            return this.description;
        }
    }

    @Override
    public void setItemDescription(List<String> itemDescription) {
        this.description = itemDescription;
    }

    @Override
    public boolean isShowDescription() {
        return showDescription;
    }

    public void setShowDescriptionEnabled(boolean showDescriptionEnabled) {
        this.showDescription = showDescriptionEnabled;
    }

    /**
     * Changing the price leaves discountPrice and discountPercentage as they were; they follow the
     * price only when one of their setters runs again.
     */
    public void setTradePrice(double tradePrice) {
        this.tradePrice = tradePrice;
    }

    public double getTradePrice() {
        return tradePrice;
    }

    public boolean isShowPriceEnabled() {
        return showPrice;
    }

    public void setShowPriceEnabled(boolean showPriceEnabled) {
        this.showPrice = showPriceEnabled;
    }

    public boolean isCustomInputEnabled() {
        return customInput;
    }

    public void setCustomInputEnabled(boolean customInputEnabled) {
        this.customInput = customInputEnabled;
    }

    public boolean isStackSaleEnabled() {
        return stackSale;
    }

    public void setStackSaleEnabled(boolean stackSaleEnabled) {
        this.stackSale = stackSaleEnabled;
    }

    public int getDiscountDurationSeconds() {
        return discountDurationSeconds;
    }

    public void setDiscountDurationSeconds(int discountDurationSeconds) {
        this.discountDurationSeconds = discountDurationSeconds;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    /**
     * Keeps the discount price in step with the new percentage, computed from the current
     * tradePrice.
     */
    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
        calculateDiscountPrice(discountPercentage);
    }

    /**
     * Price after taking the percentage off tradePrice: tradePrice 40 at 25 percent gives 40 / 100
     * * 75 = 30.
     */
    public void calculateDiscountPrice(double discountPercentage) {
        this.discountPrice = (this.tradePrice / 100) * (100 - discountPercentage);
    }

    /**
     * Inverse of calculateDiscountPrice: tradePrice 40 and discountPrice 30 give (10 / 40) * 100 =
     * 25. With tradePrice 0 the double division gives an infinity, or NaN when discountPrice is
     * also 0.
     */
    public void calculateDiscountPercentage(double discountPrice) {
        this.discountPercentage = ((tradePrice - discountPrice) / tradePrice) * 100;
    }

    /**
     * Sets start, duration and end together so the three agree; the end string comes from
     * TimeUtils.getEnd for the same start and seconds.
     */
    public void calculateEndTime(LocalDateTime start, int seconds) {
        discountStart = TimeUtils.serialize(start);
        discountDurationSeconds = seconds;
        discountEnd = TimeUtils.getEnd(start, seconds);
    }


    public double getDiscountPrice() {
        return discountPrice;
    }

    /**
     * Keeps the percentage in step with the new discount price, computed from the current
     * tradePrice.
     */
    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
        calculateDiscountPercentage(discountPrice);
    }

    public String getDiscountStart() {
        return discountStart;
    }

    public String getDiscountEnd() {
        return discountEnd;
    }

    /**
     * Reports the no-limit marker -1 as 0 so display lines show a number; other negative values
     * are returned unchanged, and every trade path consults hasTradeLimit before using this.
     */
    public int getTradeLimit() {
        if (tradeLimit != -1) {
            return tradeLimit;
        }
        return 0;
    }

    public void setTradeLimit(int tradeLimit) {
        this.tradeLimit = tradeLimit;
    }

    /**
     * Zero counts as a limit here, so a limit of 0 blocks every trade rather than meaning
     * unlimited.
     */
    public boolean hasTradeLimit() {
        return tradeLimit >= 0;
    }

    public int getLimitResetSeconds() {
        return limitResetSeconds;
    }

    /**
     * Registers the slot with the trade limit service for a positive period and unregisters it for
     * 0 or a negative value.
     */
    public void setLimitResetSeconds(int limitResetSeconds) {
        this.limitResetSeconds = limitResetSeconds;
        if (this.limitResetSeconds > 0) {
            plugin.getTradeLimitService().registerLimitResetItem(this);
        } else {
            plugin.getTradeLimitService().unregisterLimitResetItem(this);
        }
    }

    public boolean hasLimitResetSeconds() {
        return limitResetSeconds > 0;
    }

    /**
     * Delegates to the trade limit service by slot id alone, so every player sees the same time
     * left.
     */
    public int getSecondsLeft() {
        return plugin.getTradeLimitService().getTimeLeft(this.id);
    }

    public void setDiscountEnabled(boolean discountEnabled) {
        this.discountEnabled = false;
    }

    public boolean isDiscountEnabled() {
        discountEnabled = false;
        return false;
    }

    public void setShowDiscountPrice(boolean showDiscountPrice) {
        this.showDiscountPrice = showDiscountPrice;
    }

    public boolean isShowDiscountPriceEnabled() {
        return showDiscountPrice;
    }

    public void setShowDiscountStart(boolean showDiscountStart) {
        this.showDiscountStart = showDiscountStart;
    }

    public boolean isShowDiscountStartEnabled() {
        return showDiscountStart;
    }

    public void setShowDiscountEnd(boolean showDiscountEnd) {
        this.showDiscountEnd = showDiscountEnd;
    }

    public boolean isShowDiscountEndEnabled() {
        return showDiscountEnd;
    }

    public void setShowDiscountDuration(boolean showDiscountDuration) {
        this.showDiscountDuration = showDiscountDuration;
    }

    public boolean isShowDiscountDurationEnabled() {
        return showDiscountDuration;
    }

    public void setShowLore(boolean showLore) {
        this.showLore = showLore;
    }

    public boolean isShowLoreEnabled() {
        return showLore;
    }

    public void setShowLimitLeft(boolean showLimitLeft) {
        this.showLimitLeft = showLimitLeft;
    }

    public boolean isShowLimitLeftEnabled() {
        return showLimitLeft;
    }

    public void setShowLimitTime(boolean showLimitTime) {
        this.showLimitTime = showLimitTime;
    }

    public boolean isShowLimitTimeEnabled() {
        return showLimitTime;
    }

    public void setBroadcastMessage(boolean broadcastMessage) {
        this.broadcastMessage = broadcastMessage;
    }

    public boolean isBroadcastMessageEnabled() {
        return broadcastMessage;
    }

    /**
     * A null message would make toConfig throw, because it always calls replace on the message; an
     * empty string is the neutral value the loaders use.
     */
    public void setMessageToBroadcast(String messageToBroadcast) {
        this.messageToBroadcast = messageToBroadcast;
    }

    public String getMessageToBroadcast() {
        return messageToBroadcast;
    }

    public boolean isSellAllWhenNotEnoughItemsEnabled() {
        return sellAllWhenNotEnoughItems;
    }

    public void setSellAllWhenNotEnoughItems(boolean sellAllWhenNotEnoughItems) {
        this.sellAllWhenNotEnoughItems = sellAllWhenNotEnoughItems;
    }

    public void setDropItemOnFullInventory(boolean dropItemOnFullInventory) {
        this.dropItemOnFullInventory = dropItemOnFullInventory;
    }

    public boolean isDropItemOnFullInventoryEnabled() {
        return dropItemOnFullInventory;
    }

    public void setCustomDisplayTextEnabled(boolean customDisplayText) {
        this.customDisplayText = customDisplayText;
    }

    public boolean isCustomDisplayTextEnabled() {
        return customDisplayText;
    }

    /**
     * Returns the stored list, so edits by the caller change the keys getCustomLore walks.
     */
    public List<String> getCustomDisplayTextKeys() {
        return customDisplayTextKeys;
    }

    public void setCustomDisplayTextKeys(List<String> customDisplayTextKeys) {
        this.customDisplayTextKeys = customDisplayTextKeys;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * An empty string disables the gate; null would make onClick and getDisplayItem throw on their
     * isEmpty call.
     */
    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean isLoggingEnabled() {
        return false;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = false;
    }

    public List<ItemCommand> getOnBuyOrSellCommands() {
        return new ArrayList<>();
    }

    public void setOnBuyOrSellCommands(List<ItemCommand> onBuyOrSellCommands) {
        this.onBuyOrSellCommands = new ArrayList<>();
    }
}
