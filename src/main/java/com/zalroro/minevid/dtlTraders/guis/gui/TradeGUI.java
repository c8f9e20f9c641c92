/*
 * Builds and runs a multi-mode shop inventory whose modes are buy, sell and trade, backed by a
 * list of pages that each render their own slots. A shop is made with createNew for editing or
 * rebuilt with fromConfig, and toConfig writes the keys that fromConfig reads back. For a player,
 * generateSession starts a session in the default mode, and generateInventory renders the
 * session's page with the exit selector and, when two or more modes are enabled, the shop-mode
 * selector. onClick handles the exit and mode selectors itself and passes every other click to the
 * current page. Logging is reported as off, and both the page count and the shop command are held
 * fixed here.
 */
package com.zalroro.minevid.dtlTraders.guis.gui;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.GUISession;
import com.zalroro.minevid.dtlTraders.guis.Selector;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.utils.TimeUtils;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Represents a trade GUI with multiple pages.
 */
public class TradeGUI extends AGUI {
    private String shopName;
    private String shopTitle;
    private List<TradeGUIPage> pages;
    /**
     * Default used when the configuration has no "command" key; getShopCommand still reports
     * "none" whatever is stored here.
     */
    private String shopCommand = "none";
    private String shopPermission = "none";
    private String defaultShop = "buy";
    /**
     * The three mode flags are copied both here and into the superclass, and the overridden
     * getters and setters below read and write only these copies.
     */
    private boolean buyShopEnabled = true;
    private boolean sellShopEnabled = true;
    private boolean tradeShopEnabled = true;
    private Selector backSelector;
    private Selector nextSelector;
    private Selector exitSelector;
    private Selector shopSelector;
    private String buyPriceFormat;
    private String sellPriceFormat;
    /**
     * Static, so one map is shared by every TradeGUI instance; getPageWithNames replaces it on
     * each call.
     */
    static private Map<String, TradeGUIPage> pageWithNames = new HashMap<>();

    //Discount
    private boolean discountEnabled;
    private int discountDurationSeconds;
    private double discountPercentage;
    private double discountPrice;
    /**
     * Set to the current time, serialized, when the instance is created.
     */
    private String discountStart = TimeUtils.serialize(LocalDateTime.now());
    private String discountEnd;


    //Logging
    private boolean loggingEnabled;

    /**
     * Creates a trade GUI
     *
     * @param plugin           - the plugin
     * @param shopName         - the name of the shop
     * @param title            - the title of the GUI (not the pages)
     * @param pages            - Pages this shop has
     * @param permission       - Permission to access the shop or "none" if no permission is needed
     * @param defaultShop      - The shop mode a session starts in
     * @param buyShopEnabled   - Is it possible to buy from this shop
     * @param sellShopEnabled  - Is it possible to sell to this shop
     * @param tradeShopEnabled - Is it possible to trade with this shop
     * @param loggingEnabled   - Is logging enabled for this shop
     */

    public TradeGUI(Main plugin, String shopName, String title, List<TradeGUIPage> pages,
                    String permission, String defaultShop, boolean buyShopEnabled,
                    boolean sellShopEnabled, boolean tradeShopEnabled, boolean loggingEnabled) {
        // Passes the permission and the mode flags up first, because loadDefaults below reads
        // plugin, which the superclass provides.
        super(plugin, permission, buyShopEnabled, sellShopEnabled, tradeShopEnabled);
        this.shopName = shopName;
        this.shopTitle = title;
        this.pages = pages;
        this.shopPermission = permission;
        this.defaultShop = defaultShop;
        this.buyShopEnabled = buyShopEnabled;
        this.sellShopEnabled = sellShopEnabled;
        this.tradeShopEnabled = tradeShopEnabled;
        this.loggingEnabled = loggingEnabled;
        // Selectors and price formats come from plugin-wide configuration, so each constructor has
        // to call this after the fields are set.
        loadDefaults();
    }

    /**
     * An empty TradeGUI
     */
    private TradeGUI(Main plugin) {
        // Starts with no permission and all modes on; fromConfig overwrites whatever its section
        // contains.
        super(plugin, "none", true, true, true);
        loadDefaults();
    }

    /**
     * Creates a new TradeGUI for editing
     */
    public static TradeGUI createNew(Main plugin) {
        // Empty shop name, "New Shop" title, "buy" as the starting mode, logging off, and a
        // mutable list so that addPage can append.
        TradeGUI tradeGui = new TradeGUI(plugin, "", "New Shop", new ArrayList<>(), "none", "buy", true, true,
                true, false);
        // 54 slots, six rows of nine, gives the new shop its single starting page.
        tradeGui.addPage(54);

        return tradeGui;
    }

    /**
     * Creates a new TradeGUI from a configuration section
     */
    public static TradeGUI fromConfig(Main plugin, ConfigurationSection conf, boolean isOldVersion) {
        TradeGUI gui = new TradeGUI(plugin);
        // Turns '&' colour codes into section-sign codes; toConfig converts them back.
        gui.shopTitle = ChatColor.translateAlternateColorCodes('&', conf.getString("title"));

        if (conf.contains("command")) gui.shopCommand = conf.getString("command");
        if (conf.contains("permission")) {
            gui.shopPermission = conf.getString("permission");
            // Each key found is applied both to the local field and through the setter, so the
            // superclass and this class agree.
            gui.setPermission(gui.shopPermission);
        }
        if (conf.contains("default-shop")) gui.defaultShop = conf.getString("default-shop");
        if (conf.contains("buy-shop-enabled")) {
            gui.buyShopEnabled = conf.getBoolean("buy-shop-enabled");
            gui.setBuyShopEnabled(gui.buyShopEnabled);
        }
        if (conf.contains("sell-shop-enabled")) {
            gui.sellShopEnabled = conf.getBoolean("sell-shop-enabled");
            gui.setSellShopEnabled(gui.sellShopEnabled);
        }
        if (conf.contains("trade-shop-enabled")) {
            gui.tradeShopEnabled = conf.getBoolean("trade-shop-enabled");
            gui.setTradeShopEnabled(gui.tradeShopEnabled);
        }
        if (conf.contains("logging-enabled")) {
            gui.loggingEnabled = conf.getBoolean("logging-enabled");
            gui.setLoggingEnabled(gui.loggingEnabled);
        }

        // Whatever the configuration says, the shop ends up with logging off.
        if (gui.loggingEnabled) {
            gui.loggingEnabled = false;
            gui.setLoggingEnabled(false);
        }

        // Maps each loaded page to the number parsed from its key, used both to reject duplicates
        // and to sort.
        Map<TradeGUIPage, Integer> indexedPages = new HashMap<>();
        for (String pageStr : conf.getConfigurationSection("pages").getKeys(false)) {
            try {
                // Keys are expected as "page-N": the substring after the five characters of
                // "page-" is parsed, so "page-3" gives 3 and "page-x" throws
                // NumberFormatException.
                int pageIndex = Integer
                        .parseInt(pageStr.substring("page-".length(), pageStr.length()));
                // containsValue scans all values, which is fine for the small number of pages in a
                // shop. A second "page-3" (or "page-03", which also parses to 3) is rejected.
                if (indexedPages.containsValue(pageIndex)) throw new IllegalStateException(
                        "Duplicate index " + pageIndex);
                if (pageIndex < 0) throw new IllegalStateException("Negative index " + pageIndex);

                // Built with isOldVersion passed through, so the page parser can handle the older
                // layout.
                TradeGUIPage page = TradeGUIPage.fromConfig(plugin, gui,
                        conf.getConfigurationSection("pages." + pageStr), isOldVersion);

                if (page.getPageName() == null || page.getPageName().isEmpty()) {
                    Random random = new Random();
                    // A page with no name gets the key plus a random number from 0 to 9999, for
                    // example "page-2_481"; names are not checked for uniqueness.
                    page.setPageName(pageStr + "_" + random.nextInt(10000));
                }
                // An empty permission is what the permission checks below treat as "no permission
                // needed".
                if (page.getPagePermission() == null) {
                    page.setPagePermission("");
                }

                indexedPages.put(page, pageIndex);
            } catch (Exception e) {
                // Any failure on one page is logged with its key and that page is skipped, so the
                // remaining pages still load.
                plugin.getLogger().warning("Invalid page format '" + pageStr + "': " + e);
                e.printStackTrace();
            }
        }

        List<TradeGUIPage> pages = new ArrayList<>(indexedPages.keySet());
        // Orders pages by their parsed number, for example keys page-5, page-0, page-2 give the
        // order 0, 2, 5. Subtraction cannot overflow because all numbers are non-negative ints.
        pages.sort(new Comparator<TradeGUIPage>() {
            @Override
            public int compare(TradeGUIPage o1, TradeGUIPage o2) {
                return indexedPages.get(o1) - indexedPages.get(o2);
            }
        });

        while(pages.size() > 1) pages.remove(1);

        // After sorting, every page but the first is removed, so only the page with the lowest
        // number is kept.
        gui.pages = pages;

        // If every page failed or the section was empty, a blank 54-slot page is added so that
        // index 0 is always valid.
        if (gui.pages.isEmpty()) {
            gui.addPage(54);
        }

        return gui;
    }

    private void loadDefaults() {
        // The back, exit and next selectors are loaded without an active state, while the shop
        // selector is given the three mode names and this GUI so it can render per-mode items.
        this.backSelector = Selector.getByConfigWithoutActive(plugin,
                plugin.getConfig().getConfigurationSection("page-selectors.back"));
        this.exitSelector = Selector.getByConfigWithoutActive(plugin,
                plugin.getConfig().getConfigurationSection("page-selectors.exit"));
        this.nextSelector = Selector.getByConfigWithoutActive(plugin,
                plugin.getConfig().getConfigurationSection("page-selectors.next"));
        this.shopSelector = Selector.getByConfig(plugin,
                plugin.getConfig().getConfigurationSection("shop-selectors"), "buy", "sell", "trade", this);
        // Price formats are colour-translated once here and then handed out by getPriceFormat.
        this.buyPriceFormat = ChatColor.translateAlternateColorCodes('&',
                plugin.getMessagesConfig().getMessage("General.buy-price-format"));
        this.sellPriceFormat = ChatColor.translateAlternateColorCodes('&',
                plugin.getMessagesConfig().getMessage("General.sell-price-format"));
    }

    public ItemStack[] generateInventoryForEditing(Player player, int pageIndex, String shopMode) {
        // Throws IllegalArgumentException for an index outside 0 to size-1 before any session is
        // built.
        checkPageIndex(pageIndex); //Get inventory for editing, always insert the shop selector
        // This session is never stored; it only lets the page render in edit mode for the
        // requested shopMode.
        TradeGUISession dummySession = new TradeGUISession(player, this, pageIndex, shopMode);
        dummySession.isEditing = true;
        dummySession.shopMode = shopMode;
        Inventory inv = pages.get(pageIndex).generateInventory(dummySession, shopTitle);
        // Next is shown on every page except the last; back is shown on any page after the first.
        if (pageIndex < pages.size() - 1) nextSelector.insert(inv, true);
        if (pageIndex == pages.size() || pageIndex > 0) backSelector.insert(inv, true);
        exitSelector.insert(inv, true);
        // Unlike generateInventory, the shop selector is inserted whatever modes are enabled, so
        // an editor can switch among all three.
        shopSelector.insert(inv, shopMode, this);
        // Returns a snapshot of the slot contents rather than the Inventory itself.
        return inv.getContents();
    }

    @Override
    public void onClick(GUISession session, int slot, ClickMethod clickMethod) {
        // Sessions for this GUI are always created by generateSession as TradeGUISession, so the
        // cast holds for them.
        TradeGUISession tradeSession = (TradeGUISession) session;

        int pageIndex = tradeSession.getPageIndex();
        checkPageIndex(pageIndex);
        TradeGUIPage page = pages.get(pageIndex);

        // Selector positions are worked out from the page size, so the same selector can sit in a
        // different slot on pages of different sizes.
        if (exitSelector.isInSlot(page.getSize(), slot)) {
            session.getPlayer().closeInventory();
            return;
        }
        if (shopSelector.isInSlot(page.getSize(), slot)) {
            // The selector item in the clicked slot shows the mode currently displayed, and that
            // mode is what the switch reads.
            Inventory inv = session.getPlayer().getOpenInventory().getTopInventory();

            // Left click moves forward through buy, sell, trade and back to buy, skipping disabled
            // modes. For example, with sell disabled and trade enabled, buy goes to trade. When
            // both other modes are disabled, the mode stays the same.
            if (clickMethod.equals(ClickMethod.LEFT)) {
                switch (shopSelector.getMode(inv.getItem(slot))) {
                    case "buy":
                        if (!isSellShopEnabled() && !isTradeShopEnabled()) {
                            tradeSession.shopMode = "buy";
                            break;
                        }
                        if (isSellShopEnabled()) tradeSession.shopMode = "sell";
                        else if (isTradeShopEnabled()) tradeSession.shopMode = "trade";
                        break;
                    case "sell":
                        if (!isTradeShopEnabled() && !isBuyShopEnabled()) {
                            tradeSession.shopMode = "sell";
                            break;
                        }
                        if (isTradeShopEnabled()) tradeSession.shopMode = "trade";
                        else if (isBuyShopEnabled()) tradeSession.shopMode = "buy";
                        break;
                    case "trade":
                        if (!isBuyShopEnabled() && !isSellShopEnabled()) {
                            tradeSession.shopMode = "trade";
                            break;
                        }
                        if (isBuyShopEnabled()) tradeSession.shopMode = "buy";
                        else if (isSellShopEnabled()) tradeSession.shopMode = "sell";
                        break;
                }

            } else if (clickMethod.equals(ClickMethod.RIGHT)) {
                // Right click moves the other way, buy to trade to sell to buy, with the same
                // skipping. For example, from sell with buy disabled and trade enabled, it goes to
                // trade.
                switch (shopSelector.getMode(inv.getItem(slot))) {
                    case "buy":
                        if (!isSellShopEnabled() && !isTradeShopEnabled()) {
                            tradeSession.shopMode = "buy";
                            break;
                        }
                        if (isTradeShopEnabled()) tradeSession.shopMode = "trade";
                        else if (isSellShopEnabled()) tradeSession.shopMode = "sell";
                        break;
                    case "sell":
                        if (!isTradeShopEnabled() && !isBuyShopEnabled()) {
                            tradeSession.shopMode = "sell";
                            break;
                        }
                        if (isBuyShopEnabled()) tradeSession.shopMode = "buy";
                        else if (isTradeShopEnabled()) tradeSession.shopMode = "trade";
                        break;
                    case "trade":
                        if (!isBuyShopEnabled() && !isSellShopEnabled()) {
                            tradeSession.shopMode = "trade";
                            break;
                        }
                        if (isSellShopEnabled()) tradeSession.shopMode = "sell";
                        else if (isBuyShopEnabled()) tradeSession.shopMode = "buy";
                        break;
                }
            }
            // Update inventory to reflect the new shop mode
            Utils.updateInventory(inv, generateInventory(session));
            // Reopens at the session's stored page index, so the player stays on the same page in
            // the new mode.
            open(session.getPlayer(), pageIndex);
            return;
        }

        // Anything other than exit or shop-mode clicks belongs to the page, for example trade
        // items.
        page.onClick(tradeSession, slot, clickMethod);
    }


    //Gets the next page index the player may access, or the current page index if there is none.
    private int getNextPageIndexWithPermission(Player player, int pageIndex) {
        int nextPageIndex = pageIndex + 1;
        // Scans upward and returns the first page whose permission is empty or held by the player.
        // For example, from page 0 with page 1 locked and page 2 open, it returns 2.
        if (nextPageIndex > pages.size()) nextPageIndex = pages.size() - 1;
        for (int i = nextPageIndex; i < pages.size(); i++) {
            TradeGUIPage nextPage = pages.get(i);
            // check if page has permission
            if (nextPage.getPagePermission().isEmpty()) return i;
            if (player.hasPermission(nextPage.getPagePermission())) return i;
        }
        return pageIndex;
    }

    //Gets the previous page index the player may access, or the current page index if there is none.
    private int getPreviousPageIndexWithPermission(Player player, int pageIndex) {
        // Clamped to 0, so from page 0 the scan checks page 0 itself. From page 3 with page 2
        // locked and page 1 open, it returns 1.
        int previousPageIndex = pageIndex - 1;
        if (previousPageIndex < 0) previousPageIndex = 0;
        for (int i = previousPageIndex; i > -1; i--) {
            TradeGUIPage previousPage = pages.get(i);
            // check if page has permission
            if (previousPage.getPagePermission().isEmpty()) return i;
            if (player.hasPermission(previousPage.getPagePermission())) return i;
        }
        return pageIndex;
    }

    @Override
    public Inventory generateInventory(GUISession session) {
        TradeGUISession tradeSession = (TradeGUISession) session;

        int pageIndex = tradeSession.getPageIndex(); //Get inventory normally

        checkPageIndex(pageIndex);

        // A locked page is swapped for the next page the player may open. If there is none, the
        // original index comes back and the locked page is rendered.
        if (!pages.get(pageIndex).getPagePermission().isEmpty() && !session.getPlayer()
                .hasPermission(pages.get(pageIndex).getPagePermission())) {
            pageIndex = getNextPageIndexWithPermission(session.getPlayer(),
                    pageIndex);
        }

        Inventory inv = pages.get(pageIndex)
                .generateInventory(tradeSession, getShopTitle(tradeSession, pageIndex));

        // The exit selector is always present; the mode selector appears only when at least two of
        // the three modes are enabled, since with one mode there is nothing to switch to.
        exitSelector.insert(inv, true);

        if (this.isBuyShopEnabled() && this.isSellShopEnabled()
                || this.isBuyShopEnabled() && this.isTradeShopEnabled()
                || this.isSellShopEnabled() && this.isTradeShopEnabled()
                || this.isBuyShopEnabled() && this.isSellShopEnabled() && this.isTradeShopEnabled())
            shopSelector.insert(inv, tradeSession.shopMode, this);

        return inv;
    }

    private String getShopTitle(TradeGUISession session, int pageIndex) {
        String shopTitle = "";
        // An empty "Shop.shop-title" message means the built-in form "title - page - mode" is
        // used, for example "Miner - Page 12 - buy". Otherwise the message's placeholders are
        // filled in.
        if (plugin.getMessagesConfig().getMessage("Shop.shop-title").isEmpty()) {
            shopTitle = this.shopTitle
                    + ChatColor.RESET + " - " + ChatColor
                    .translateAlternateColorCodes('&', pages.get(pageIndex).getPageName())
                    + ChatColor.RESET + " - " + session.shopMode;
        } else {
            // The mode placeholder uses the translated mode message; a shopMode other than the
            // three names leaves the title as the empty string set above.
            switch (session.shopMode) {
                case "buy":
                    shopTitle = plugin.getMessagesConfig().getMessage("Shop.shop-title",
                            "%shop-name%", this.shopTitle,
                            "%page-name%", pages.get(pageIndex).getPageName(),
                            "%shop-mode%", plugin.getMessagesConfig().getMessage("Shop.shop-mode-buy"));
                    break;
                case "sell":
                    shopTitle = plugin.getMessagesConfig().getMessage("Shop.shop-title",
                            "%shop-name%", this.shopTitle,
                            "%page-name%", pages.get(pageIndex).getPageName(),
                            "%shop-mode%", plugin.getMessagesConfig().getMessage("Shop.shop-mode-sell"));
                    break;
                case "trade":
                    shopTitle = plugin.getMessagesConfig().getMessage("Shop.shop-title",
                            "%shop-name%", this.shopTitle,
                            "%page-name%", pages.get(pageIndex).getPageName(),
                            "%shop-mode%", plugin.getMessagesConfig().getMessage("Shop.shop-mode-trade"));
                    break;
            }
        }

        return shopTitle;
    }

    @Override
    protected GUISession generateSession(Player p, int pageIndex) {
        // Each new session opens in defaultShop mode, which is "buy" unless it is configured or
        // set otherwise.
        return new TradeGUISession(p, this, pageIndex, defaultShop);
    }

    public TradeGUIPage addPage(int size) {
        // Once a page exists this always throws, so this method can only add the first page.
        if (pages.size() >= 1) {
            throw new UnsupportedOperationException(
                    "Multiple pages are only available in the premium version");
        }
        // Three item arrays of the page's size are passed, one per slot of the page, along with an
        // empty name and an empty permission that are then replaced below.
        TradeGUIPage newPage = new TradeGUIPage(this, size, new AGUIItem[size], new AGUIItem[size],
                new AGUIItem[size], "", "");

        Random random = new Random();
        // The name is "Page " plus a random number from 0 to 99999; it is not checked against
        // other page names.
        newPage.setPageName("Page " + random.nextInt(100000));
        newPage.setPagePermission("");

        pages.add(newPage);
        return newPage;
    }

    public void removePage(int pageIndex) {
        // There is no range check here, and removing the only page leaves a list that
        // checkPageIndex rejects for every index.
        pages.remove(pageIndex);
    }

    private void checkPageIndex(int pageIndex) {
        // Valid indexes run from 0 to size-1, so an empty page list rejects all of them.
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            throw new IllegalArgumentException("Page out of range! (" + pageIndex + ")");
        }
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String name) {
        this.shopName = name;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public List<TradeGUIPage> getPages() {
        // A read-only view; changes go through addPage, removePage or setPages.
        return Collections.unmodifiableList(this.pages);
    }

    public void setPages(List<TradeGUIPage> pages) {
        // Stores the given list itself, so later changes by the caller show up here. An
        // unmodifiable list also makes addPage fail.
        this.pages = pages;
    }

    public TradeGUIPage getPage(int pageIndex) {
        return this.pages.get(pageIndex);
    }

    public int getPageAmount() {
        return pages.size();
    }

    public String getShopCommand() {
        // Always "none", whatever the configuration loaded into shopCommand.
        return "none";
    }

    public void setShopCommand(String shopCommand) {
        throw new UnsupportedOperationException(
                "Shop commands are only available in the premium version");
    }

    public String getShopPermission() {
        return shopPermission;
    }

    public void setShopPermission(String shopPermission) {
        this.shopPermission = shopPermission;
        // Keeps the superclass permission in step so that the access checks there use the same
        // node.
        setPermission(shopPermission);
    }

    public String getDefaultShop() {
        return defaultShop;
    }

    public void setDefaultShop(String defaultShop) {
        this.defaultShop = defaultShop;
    }

    @Override
    public boolean isBuyShopEnabled() {
        return buyShopEnabled;
    }

    @Override
    public void setBuyShopEnabled(boolean buyShopEnabled) {
        this.buyShopEnabled = buyShopEnabled;
    }

    @Override
    public boolean isSellShopEnabled() {
        return sellShopEnabled;
    }

    @Override
    public void setSellShopEnabled(boolean sellShopEnabled) {
        this.sellShopEnabled = sellShopEnabled;
    }

    @Override
    public boolean isTradeShopEnabled() {
        return tradeShopEnabled;
    }

    @Override
    public void setTradeShopEnabled(boolean tradeShopEnabled) {
        this.tradeShopEnabled = tradeShopEnabled;
    }

    public Selector getBackSelector() {
        return backSelector;
    }

    public Selector getNextSelector() {
        return nextSelector;
    }

    public Selector getExitSelector() {
        return exitSelector;
    }

    public Selector getShopSelector() {
        return shopSelector;
    }

    public String getPriceFormat(String shopMode) {
        // Any mode other than "buy", including "trade", gets the sell format.
        return shopMode.equals("buy") ? buyPriceFormat : sellPriceFormat;
    }

    public boolean isLoggingEnabled() {
        // Always false, whatever the field holds.
        return false;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        // Ignores its argument and always stores false.
        this.loggingEnabled = false;
    }

    /**
     * Save this trade GUI to config
     *
     * @param conf - config section to save to
     */
    public void toConfig(ConfigurationSection conf) {
        // Turns section-sign colour codes back into '&' so that fromConfig's translation
        // round-trips.
        conf.set("title", this.shopTitle.replace("§", "&"));
        conf.set("command", this.shopCommand);
        conf.set("permission", this.shopPermission);
        conf.set("default-shop", this.defaultShop);
        conf.set("buy-shop-enabled", this.buyShopEnabled);
        conf.set("sell-shop-enabled", this.sellShopEnabled);
        conf.set("trade-shop-enabled", this.tradeShopEnabled);
        // Writes the field, which is false unless the public constructor was given true.
        conf.set("logging-enabled", this.loggingEnabled);

        // Pages are written as page-0, page-1 and so on in list order, the format fromConfig
        // parses and sorts by.
        for (int pageIndex = 0; pageIndex < this.pages.size(); pageIndex++) {
            this.pages.get(pageIndex)
                    .toConfig(conf.createSection("pages.page-" + pageIndex));
        }
    }

    public Map<String, TradeGUIPage> getPageWithNames() {
        // Builds the map again from the current pages. Pages with the same name collide, and the
        // later one in the list wins.
        pageWithNames = new HashMap<>();
        for (TradeGUIPage page : pages) {
            pageWithNames.put(page.getPageName(), page);
        }

        return pageWithNames;
    }
}
