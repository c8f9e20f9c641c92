/*
 * Models one trade button on a trader GUI page. It holds a displayed item, up to 54 needed items
 * taken from the player and up to 54 obtainable items given back, plus display flags, an optional
 * price, a permission and a per-player trade limit. Instances come from a config section (old
 * layouts are converted and written back), from createNew, or from the constructor, and toConfig
 * writes them back. getDisplayItem and getCustomLore build the lore for each session. onClick
 * checks permission, limit, inventory contents, space and funds, and only then removes items,
 * gives items, records the trade and reopens the page.
 */
package com.zalroro.minevid.dtlTraders.guis.items;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUISession;
import com.zalroro.minevid.dtlTraders.utils.TimeUtils;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommandExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * One configured trade: the shared id from the base class keys both its config section and the
 * per-player trade counts.
 */
public class TradeGUIItem extends AGUIItem {

	/**
	 * Attributes compared when matching a needed item against an inventory stack and when grouping
	 * equal items for the lore. No amount check is listed, and onClick compares stack amounts
	 * itself.
	 */
	public static final Integer[] TRADE_ITEM_CHECK_ATTRIBUTES = new Integer[]{Utils.CHECK_MATERIAL, Utils.CHECK_DURABILITY,
			Utils.CHECK_NAME, Utils.CHECK_LORE, Utils.CHECK_ENCHANTS, Utils.CHECK_ENCHANT_LEVELS, Utils.CHECK_POTION_TYPE,
			Utils.CHECK_HEAD_OWNER, Utils.CHECK_WRITTEN_BOOK};
	
	/**
	 * Owning plugin, used to reach the messages config, the trade-limit service and the economy
	 * handlers.
	 */
	private Main plugin;
	/**
	 * Page holding this item; its parent supplies the logging flag and the default shop that
	 * onClick swaps while reopening the GUI.
	 */
	private TradeGUIPage parent;
	
	/**
	 * Displayed item; its amount is what each completed trade adds to the player's trade count.
	 */
	private ItemStack item; 
	private String displayName;
	private List<String> displayLore;
	/**
	 * Indexed by config slot 0 to 53; null entries are empty slots and are skipped everywhere.
	 */
	private ItemStack[] obtainableItems;
	private ItemStack[] neededItems; 
	private boolean showObtainableItems;
	private boolean showNeededItems;
	/**
	 * -1 means no limit, as hasTradeLimit tests for 0 and above; a limit of 0 refuses every click
	 * because any count is at least 0.
	 */
	private int tradeLimit;
	/**
	 * Only a value above 0 makes the constructor register this item with the trade-limit service.
	 */
	private int limitResetSeconds;

	/**
	 * Cached counts of non-null entries, used by onClick to decide quickly whether a trade can
	 * happen; setObtainableItems and setNeededItems keep them current.
	 */
	private int amountObtainableItems;
	private int amountNeededItems;
	
	private List<String> description;
	private boolean showDescription;
	private boolean showLore;
	private boolean showLimitLeft;
	private boolean showLimitTime;
	private boolean broadcastMessage;
	private String messageToBroadcast;
	private boolean dropItemOnFullInventory;
	private boolean sellAllWhenNotEnoughItems;
	private String permission;
	private boolean loggingEnabled;
	/**
	 * Commands tied to a trade, as loaded from the on-trade-commands section and saved back by
	 * toConfig.
	 */
	List<ItemCommand> onBuyOrSellCommands;
	
	private boolean customDisplayText;
	/**
	 * Ordered section names such as lore, description, obtainable-items, needed-items,
	 * trade-limit, trade-limit-seconds and trade-price; getCustomLore emits sections in this order
	 * when custom display text is on.
	 */
	private List<String> customDisplayTextKeys;

	/**
	 * Price charged per trade; 0 means no payment step.
	 */
	private double tradePrice;
	
	/**
	 * Stores the settings, then derives the cached counts and, when a reset period is set,
	 * registers with the limit service. The item must have item meta, because its lore is read
	 * here.
	 */
	public TradeGUIItem(int id, Main plugin, TradeGUIPage parent, ItemStack item, String displayName, List<String> displayLore, ItemStack[] obtainableItems, ItemStack[] neededItems, boolean showObtainableItems, boolean showNeededItems, int tradeLimit, int limitResetSeconds, List<String> description, boolean showDescription, 
			boolean showLore, boolean showLimitLeft, boolean showLimitTime, boolean broadcastMessage, String messageToBroadcast, boolean sellAllWhenNotEnoughItems, boolean dropItemOnFullInventory, boolean customDisplayText, List<String> customDisplayTextKeys, String permission, boolean loggingEnabled, List<ItemCommand> onBuyOrSellCommands, double tradePrice) {
		super(id);
		this.amountObtainableItems = 0;
		this.amountNeededItems = 0;
		
		this.plugin = plugin;
		this.parent = parent;
		this.item = item;
		this.displayName = displayName;
		this.displayLore = displayLore;
		// Lore already on the item replaces the displayLore argument, so a display lore passed in
		// only survives when the item has none.
		if (item.clone().getItemMeta().hasLore()) {
			this.displayLore = item.clone().getItemMeta().getLore();
		}
		this.obtainableItems = obtainableItems;
		this.neededItems = neededItems;
		this.showObtainableItems = showObtainableItems;
		this.showNeededItems = showNeededItems;
		this.tradeLimit = tradeLimit;
		this.limitResetSeconds = limitResetSeconds;
		this.description = description;
		this.showDescription = showDescription;
		this.showLore = showLore;
		this.showLimitLeft = showLimitLeft;
		this.showLimitTime = showLimitTime;
		this.broadcastMessage = broadcastMessage;
		this.messageToBroadcast = messageToBroadcast;
		this.sellAllWhenNotEnoughItems = sellAllWhenNotEnoughItems;
		this.dropItemOnFullInventory = dropItemOnFullInventory;
		this.permission = permission;
		this.loggingEnabled = loggingEnabled;
		// Logging on the page's parent turns it on here too, whatever the argument said.
		if(parent.getParent().isLoggingEnabled())
			setLoggingEnabled(true);
		this.customDisplayText = customDisplayText;
		this.customDisplayTextKeys = customDisplayTextKeys;
		this.onBuyOrSellCommands = onBuyOrSellCommands;
		// Counts go through the getters, so null arrays count as a fresh 54-slot empty array,
		// giving 0.
		this.amountNeededItems = Utils.countRealItems(getNeededItems());
		this.amountObtainableItems = Utils.countRealItems(getObtainableItems());
		this.tradePrice = tradePrice;
		// Registration happens only here, so a reset period set later through setLimitResetSeconds
		// does not register the item.
		if(hasLimitResetSeconds())
			plugin.getTradeLimitService().registerLimitResetItem(this);
	}

	/**
	 * Builds a trade item from its config section. Old-format sections go through
	 * loadFromOldVersion and are then rewritten in the current layout by toConfig on the same
	 * section.
	 */
	public static TradeGUIItem fromConfig_trade(Main plugin, TradeGUIPage parent, ConfigurationSection conf, boolean isOldVersion) {

		if(isOldVersion) {
			TradeGUIItem tradeGUIItem = loadFromOldVersion(plugin, parent, conf);
			tradeGUIItem.toConfig(conf);
			return tradeGUIItem;
		}			

		int id = conf.getInt("id");
		ItemStack item;
		// The item is stored either as a serialized ItemStack or as a section that Utils parses
		// with the id.
		if(conf.isItemStack("item")) {
			item = conf.getItemStack("item");
		} else {
			item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"), id);
		}

		String displayName = conf.getString("display-name");
		// Ampersand colour codes become section-sign codes; toConfig turns them back so the file
		// stays editable.
		if(displayName != null)
			displayName = ChatColor.translateAlternateColorCodes('&', displayName);

		List<String> displayLore = conf.getStringList("display-lore");
		if(displayLore != null)
			displayLore.replaceAll(s1 -> ChatColor.translateAlternateColorCodes('&', s1));

		// Price defaults to 0 when the key is absent, which skips the payment step in onClick.
		double tradePrice = 0.0;
		if(conf.contains("trade-price"))
			tradePrice = conf.getDouble("trade-price");

		boolean showObtainableItems = conf.getBoolean("show-obtainable-items");
		// Always a 54-entry array; entries are read from keys obtainable-item-0 to
		// obtainable-item-53 and absent indices stay null.
		ItemStack[] obtainableItems = new ItemStack[54];
		if(conf.contains("obtainable-items")) {
			for(int i = 0; i < 54; i++) {
				if(conf.contains("obtainable-items.obtainable-item-" + i + ".item")) {
					obtainableItems[i] = conf.getItemStack("obtainable-items.obtainable-item-" + i + ".item");
				}
			}
		}

		boolean showNeededItems = conf.getBoolean("show-needed-items");
		// Needed items use the key prefix trade-item-, not needed-item-, matching what toConfig
		// writes.
		ItemStack[] neededItems = new ItemStack[54];
		if(conf.contains("needed-items")) {
			for(int i = 0; i < 54; i++) {
				if(conf.contains("needed-items.trade-item-" + i + ".item")) {
					neededItems[i] = conf.getItemStack("needed-items.trade-item-" + i + ".item");
				}
			}
		}
		
		// A missing trade-limit key reads as 0, and a missing reset key reads as 0, which means no
		// reset registration.
		int tradeLimit = conf.getInt("trade-limit");
		int limitResetSeconds = conf.getInt("limit-reset-seconds");
		
		List<String> description = new ArrayList<String>();
		if(conf.contains("description")) {
			for(String s : conf.getStringList("description")){
				description.add(s);
			}
		}		
		boolean showDescription = conf.getBoolean("show-description");
		// Show-lore has no config key, so loaded items always show the item's own lore.
		boolean showLore = true;
		boolean showLimitLeft = conf.getBoolean("show-trade-limit");
		boolean showLimitTime = conf.getBoolean("show-limit-time");
		boolean broadcastMessage = conf.getBoolean("show-broadcast-message");
		String messageToBroadcast = conf.getString("broadcast-message", "");
		// An empty or absent broadcast text turns broadcasting off even when the flag is set.
		if(messageToBroadcast != null && !messageToBroadcast.isEmpty())
			messageToBroadcast = ChatColor.translateAlternateColorCodes('&', messageToBroadcast);
		else broadcastMessage = false;
		boolean sellAllWhenNotEnoughItems = conf.getBoolean("sell-all-when-not-enough-items");
		boolean dropItemOnFullInventory = conf.getBoolean("drop-item-on-full-inventory");
		boolean customDisplayText = conf.getBoolean("custom-display-text-enabled");
		List<String> customDisplayTextKeys = conf.getStringList("custom-display-text");
		String permission = conf.getString("permission", "");
		boolean loggingEnabled = conf.getBoolean("logging-enabled");

		List<ItemCommand> onBuyOrSellCommands = new ArrayList<>();
		if (conf.contains("on-trade-commands")) {
			// Each child key is one command; the executor string must name an ItemCommandExecutor
			// constant, or valueOf throws IllegalArgumentException and loading stops.
			for(String key : conf.getConfigurationSection("on-trade-commands").getKeys(false)) {
				ItemCommandExecutor executor = ItemCommandExecutor.valueOf(conf.getString("on-trade-commands." + key + ".executor"));
				String command = conf.getString("on-trade-commands." + key + ".command");
				onBuyOrSellCommands.add(new ItemCommand(executor, command));
			}
		} 

		return new TradeGUIItem(id, plugin, parent, item, displayName, displayLore, obtainableItems, neededItems, showObtainableItems, showNeededItems, tradeLimit, limitResetSeconds, description, showDescription, showLore, showLimitLeft, showLimitTime, broadcastMessage, messageToBroadcast, sellAllWhenNotEnoughItems, dropItemOnFullInventory, customDisplayText, customDisplayTextKeys, permission, loggingEnabled, onBuyOrSellCommands, tradePrice);
	}

	/**
	 * New items take the next free id, have no limit (-1), no reset (-1), no permission and no
	 * price. With null item arrays both counts are 0, so clicks do nothing until needed and
	 * obtainable items are set through the setters.
	 */
	public static TradeGUIItem createNew(Main plugin, TradeGUIPage parent, ItemStack item) {
		return new TradeGUIItem(generateNextItemID(plugin), plugin, parent, item, null, null, null, null, true, true, -1, -1, null, true, true, false, 
				false, false, "", true, false, false,  new ArrayList<String>(), "", true, new ArrayList<ItemCommand>(), 0.0d);
	}

	/**
	 * Reads the older layout: item, names, item arrays, limits and description. Price, permission,
	 * broadcast, custom text and commands get defaults, and lore, limit and limit-time display are
	 * switched on.
	 */
	private static TradeGUIItem loadFromOldVersion(Main plugin, TradeGUIPage parent, ConfigurationSection conf) {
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
			displayLore.replaceAll(s1 -> ChatColor.translateAlternateColorCodes('&', s1));

		ItemStack[] obtainableItems = new ItemStack[54];
		if(conf.contains("obtainable-items")) {
			for(int i = 0; i < 54; i++) {
				if(conf.contains("obtainable-items.obtainable-item-" + i + ".item")) {
					obtainableItems[i] = conf.getItemStack("obtainable-items.obtainable-item-" + i + ".item");
				}
			}
		}

		ItemStack[] neededItems = new ItemStack[54];
		if(conf.contains("needed-items")) {
			for(int i = 0; i < 54; i++) {
				if(conf.contains("needed-items.trade-item-" + i + ".item")) {
					neededItems[i] = conf.getItemStack("needed-items.trade-item-" + i + ".item");
				}
			}
		}

		boolean showObtainableItems = conf.getBoolean("show-obtainable-items");
		boolean showNeededItems = conf.getBoolean("show-needed-items");

		int tradeLimit = conf.getInt("trade-limit");
		int limitResetSeconds = conf.getInt("limit-reset-seconds");
		
		List<String> description = new ArrayList<String>();
		if(conf.contains("description")) {
			for(String s : conf.getStringList("description")){
				description.add(s);
			}
		}		
		boolean showDescription = conf.getBoolean("show-description");

		return new TradeGUIItem(id, plugin, parent, item, displayName, displayLore, obtainableItems, neededItems, showObtainableItems, showNeededItems, tradeLimit, limitResetSeconds, description, showDescription, true, true, true, 
				false, "", true, false, false, new ArrayList<String>(), "", true, new ArrayList<ItemCommand>(), 0.0d);
	}

	@Override
	public ItemStack getDisplayItem(TradeGUISession session) {
		ItemStack itemStack = item.clone();
		ItemMeta im = itemStack.getItemMeta();
		List<String> customLore = new ArrayList<>();
		if(!permission.isEmpty()) {
			if(!session.getPlayer().hasPermission(permission)) {
				customLore.add(ChatColor.RED + "You don't have permission");
				customLore.add(ChatColor.RED + "to use this item!");
			} else {
				customLore = getCustomLore(session.getPlayer(), session.isEditing);
			}
		} else {
			customLore = getCustomLore(session.getPlayer(), session.isEditing);
		}
		im.setLore(customLore);
		itemStack.setItemMeta(im);
		return itemStack;
	}

	/**
	 * Builds the lore lines below the item name. With custom display text, each configured key
	 * adds its section in list order, so a duplicate key repeats its section and an unknown key
	 * adds nothing. Otherwise a fixed order is used: lore, price, obtainable items, needed items,
	 * description, limit, time left. In editing mode every section shows regardless of its show
	 * flag.
	 */
	public List<String> getCustomLore(Player player, boolean isEditting) {
		ItemStack is = item.clone();
		List<String> customLore = new ArrayList<String>();

		if(isCustomDisplayTextEnabled()) {
			for(String s : customDisplayTextKeys) {
				// Keys match case-insensitively, but the message lookups below append the key
				// exactly as written in the config.
				if(s.equalsIgnoreCase("lore")) {
					if(showLore || isEditting) {
						if(is.getItemMeta().hasLore())
							customLore.addAll(is.getItemMeta().getLore());
					}
				}
				if(s.equalsIgnoreCase("description")) {
					if(showDescription || isEditting) {
						for(String desc : description)
							customLore.add(ChatColor.translateAlternateColorCodes('&', desc));
					}
				}
				if(s.equalsIgnoreCase("obtainable-items")) {
					if(showObtainableItems || isEditting) {
						customLore.add(plugin.getMessagesConfig().getMessage("Display-items." + s));
						customLore.addAll(getTradedItemsLore(getObtainableItems()));
					}
				} 
				if(s.equalsIgnoreCase("needed-items")) {
					if(showNeededItems || isEditting) {
						customLore.add(plugin.getMessagesConfig().getMessage("Display-items." + s));
						customLore.addAll(getTradedItemsLore(getNeededItems()));
					}
				} 
				if(s.equalsIgnoreCase("trade-limit")) {
					if(showLimitLeft || isEditting) {
						// Shows the player's count for this item id against getTradeLimit, which
						// reports an unlimited -1 as 0.
						customLore.add(plugin.getMessagesConfig().getMessage("Display-items." + s, "%trade_player%", String.valueOf(plugin.getTradeLimitService().getLimits(player.getUniqueId()).getItemTradeAmount(id)), "%trade_limit_max%", String.valueOf(getTradeLimit())));
					}
				} 
				if(s.equalsIgnoreCase("trade-limit-seconds")) {
					if(showLimitTime || isEditting) {
						customLore.add(plugin.getMessagesConfig().getMessage("Display-items." + s, "%trade_limit_time_left%", TimeUtils.secondsToString(getSecondsLeft())));
					}
				}
				if(s.equalsIgnoreCase("trade-price")) {
					// In custom mode the price line needs at least 1.0, so a price of 0.5 is
					// hidden there but shown in the default mode, which only needs it above 0.
					if(!(tradePrice < 1.0d) || isEditting) {
						customLore.add(plugin.getMessagesConfig().getMessage("Display-items." + s, "%trade-price%", Utils.formatPrice(tradePrice)));
					}
				}
			}
		} else {
			if(isShowLoreEnabled() || isEditting) {
				if(item.getItemMeta().hasLore())
					customLore.addAll(item.getItemMeta().getLore());
			}
			if(tradePrice > 0.0d) {
				customLore.add(plugin.getMessagesConfig().getMessage("Display-items.trade-price", "%trade-price%", Utils.formatPrice(tradePrice)));
			}
			if(showObtainableItems || isEditting) {
				customLore.add(plugin.getMessagesConfig().getMessage("Display-items.obtainable-items"));
				customLore.addAll(getTradedItemsLore(getObtainableItems()));
			}
			if(showNeededItems || isEditting) {
				customLore.add(plugin.getMessagesConfig().getMessage("Display-items.needed-items"));
				customLore.addAll(getTradedItemsLore(getNeededItems()));
			}

			if(showDescription || isEditting) {
				for(String s : getItemDescription()) {
					customLore.add(ChatColor.translateAlternateColorCodes('&', s));
				}
			}
			if(isShowLimitLeftEnabled() || isEditting) {
				customLore.add(plugin.getMessagesConfig().getMessage("Display-items.trade-limit", "%trade_player%", String.valueOf(plugin.getTradeLimitService().getLimits(player.getUniqueId()).getItemTradeAmount(id)), "%trade_limit_max%", String.valueOf(getTradeLimit())));
			}
			if(isShowLimitTimeEnabled() || isEditting) {
				customLore.add(plugin.getMessagesConfig().getMessage("Display-items.trade-limit-seconds", "%trade_limit_time_left%", TimeUtils.secondsToString(getSecondsLeft())));
			}
		}

		return customLore;
	}

	/**
	 * Produces one gray line per distinct item with its total amount. Items are compared as
	 * amount-1 clones, because ItemStack equality also compares amounts. For example, diamond
	 * stacks of 64 and 10 both clone to one diamond, so the second stack is skipped and the first
	 * line carries the total that Utils.countItem finds across the whole array. Label priority is
	 * head owner, the item's own display name, this trade's display name, then the Utils item
	 * name.
	 */
	private List<String> getTradedItemsLore(ItemStack[] items) {
		List<String> tradeItemsLore = new ArrayList<>();
		List<ItemStack> alreadyShownItems = new ArrayList<>();
		for(ItemStack is : items) {
			if(is != null) {
				ItemStack cloned = is.clone();
				cloned.setAmount(1);
				if(alreadyShownItems.contains(cloned))
					continue;
				int amount = Utils.countItem(Arrays.asList(items), is, TRADE_ITEM_CHECK_ATTRIBUTES);
				// Versions 1.13 to 1.16 use PLAYER_HEAD. Older versions look the material up by the
				// name "SKULL".
				if(!Utils.VERSION.contains("1_13") && !Utils.VERSION.contains("1_14") && !Utils.VERSION.contains("1_15") && !Utils.VERSION.contains("1_16")) {
					if(is.getType().equals(Material.getMaterial("SKULL"))) {
						String owner = ((SkullMeta) is.getItemMeta()).getOwner();
						if(owner != null) {
							tradeItemsLore.add(ChatColor.GRAY + "- " + owner + "'s head x" + amount);
						} else if(is.getItemMeta().hasDisplayName()) {
							tradeItemsLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
						} else {
							tradeItemsLore.add(ChatColor.GRAY + "- " + (getDisplayName().isEmpty() ? Utils.getItemName(is) : getDisplayName()) + " x" + amount);
						}
					} else {
						if(is.getItemMeta().hasDisplayName()) {
							tradeItemsLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
						} else {
							tradeItemsLore.add(ChatColor.GRAY + "- " + (getDisplayName().isEmpty() ? Utils.getItemName(is) : getDisplayName()) + " x" + amount);
						}
					}	
				} else {
					if(is.getType().equals(Material.PLAYER_HEAD)) {
						String owner = ((SkullMeta) is.getItemMeta()).getOwner();
						if(owner != null) {
							tradeItemsLore.add(ChatColor.GRAY + "- " + owner + "'s head x" + amount);
						} else if(is.getItemMeta().hasDisplayName()) {
							tradeItemsLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
						} else {
							tradeItemsLore.add(ChatColor.GRAY + "- " + (getDisplayName().isEmpty() ? Utils.getItemName(is) : getDisplayName()) + " x" + amount);
						}
					} else {
						if(is.getItemMeta().hasDisplayName()) {
							tradeItemsLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
						} else {
							tradeItemsLore.add(ChatColor.GRAY + "- " + (getDisplayName().isEmpty() ? Utils.getItemName(is) : getDisplayName()) + " x" + amount);
						}
					}	
				}
				// Recorded only after its line is added, so later equal stacks in the array are
				// skipped.
				alreadyShownItems.add(cloned);
			}
		}
		return tradeItemsLore;
	}

	@Override
	public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
		if(!permission.isEmpty()) {
			if(!session.getPlayer().hasPermission(permission)) {
				Utils.sendPlayerMessage(session.getPlayer(), "Transactions.no-permission", "%action%", "trade");
				return;
			}
		}

		Player player = session.getPlayer();

		//Checking if trade is possible. Commands are read through getOnBuyOrSellCommands, which holds
		//none here, so stored ones never stand in for items to give.
		if(getOnBuyOrSellCommands().isEmpty() && tradePrice == 0.0d) {
			// Needed items are always required; obtainable items are also required except when
			// commands are present and a price is set.
			if (amountNeededItems == 0 || amountObtainableItems == 0)
				return;
		} else if(!getOnBuyOrSellCommands().isEmpty() && tradePrice != 0.0d) {
			if (amountNeededItems == 0)
				return;			
		} else {
			if (amountNeededItems == 0 || amountObtainableItems == 0)
				return;			
		}

		// Example: with a limit of 3 and 3 trades recorded for this id, the click is refused and
		// the reset time left is shown.
		if(hasTradeLimit()) {
			int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(id);
			if(itemsTraded >= tradeLimit) {
				Utils.sendPlayerMessage(player, "Transactions.trade-limit-reached", "%time%", TimeUtils.secondsToString(getSecondsLeft()));
				return;
			}
		}

		Inventory inv = player.getInventory();
		ItemStack[] invContents = inv.getContents();
		int amountItemsNeeded = 0;
		int amountTradesSucces = 0;
		// Planned removals: the slot index as a string mapped to the amount left in that slot
		// after the trade, where 0 means the slot is cleared.
		HashMap<String, Integer> slotsItemRation = new HashMap<>();
		
		// For each needed entry, scans storage slots 0 to 35 and takes from similar stacks until
		// the amount is covered. A slot already claimed is skipped, so one slot serves at most one
		// needed entry. Example: needing 20 with slots holding 16 and 10, the first slot is
		// planned to be cleared, 4 remain, the second slot keeps 6, and the entry succeeds.
		itemChecks:
		for(ItemStack neededItem : getNeededItems()) {			
			if(neededItem != null) {
				int neededAmount = neededItem.getAmount();
				amountItemsNeeded++;
				for(int i = 0; i < 36; i++ ) {
					ItemStack inventoryItem = invContents[i];
					if(inventoryItem != null){
						if(slotsItemRation.containsKey(String.valueOf(i)))
							continue;
						if(Utils.isSimilar(neededItem, inventoryItem, TRADE_ITEM_CHECK_ATTRIBUTES)) {
							int presentAmount = inventoryItem.getAmount();
							if(presentAmount == neededAmount) {
								slotsItemRation.put(String.valueOf(i), 0);
								amountTradesSucces++;
								continue itemChecks;
							} else if (presentAmount > neededAmount) {
								slotsItemRation.put(String.valueOf(i), presentAmount - neededAmount);
								amountTradesSucces++;
								continue itemChecks;
							} else if (presentAmount < neededAmount) {
								// A partly covering slot is fully claimed and the scan goes on
								// with the rest; if the scan ends short, no success is counted for
								// this entry.
								slotsItemRation.put(String.valueOf(i), 0);
								neededAmount = neededAmount - presentAmount;
							}
						}
					}
				}
			}
		}
		// Any entry not fully covered aborts here, before the planned removals are applied, so the
		// map is simply discarded.
		if(amountItemsNeeded > amountTradesSucces) {
			Utils.sendPlayerMessage(player, "Transactions.insufficient-items", "%action%", "trade");
			return;
		}

		// Without dropping, at least one empty slot is required up front.
		if(!dropItemOnFullInventory) {
			if(player.getInventory().firstEmpty() == -1) {
				Utils.sendPlayerMessage(player, "Transactions.no-inventory-space");
				return;
			}	
		}
		
		// Charges through the first enabled economy handler in the order checked, else the default
		// handler. Each branch checks the balance, reports the shortfall on failure, then takes
		// the price and sends the bought-item message with its own price format.
		if(tradePrice > 0.0d) {
			//Economy Handling
			if(plugin.isGemsEconomyEnabled()) {
				if(!plugin.getGemsEconomyHandler().hasEnoughMoney(player, tradePrice)) {
					Utils.sendPlayerMessage(player, "Transactions.insufficient-funds", "%needed%", plugin.getGemsEconomyHandler().getFormatedAmount(plugin.getGemsEconomyHandler().getNotEnoughAmount(player, tradePrice)), "%action%", Main.getInstance().getMessagesConfig().getMessage("General.trade-action"));
					return;
				}
				plugin.getGemsEconomyHandler().takeMoney(player, tradePrice);
				Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", plugin.getGemsEconomyHandler().getFormatedAmount(tradePrice), "%player%", player.getName());
			} else if(plugin.isBeastTokensEnabled()) {
				if(!plugin.getBeastTokensHandler().hasEnoughTokens(player, tradePrice)) {
					Utils.sendPlayerMessage(player, "Transactions.insufficient-funds", "%needed%", String.valueOf(plugin.getBeastTokensHandler().getNotEnoughAmount(player, tradePrice)), "%action%", Main.getInstance().getMessagesConfig().getMessage("General.trade-action"));
					return;
				}
				plugin.getBeastTokensHandler().takeTokens(player, tradePrice);
				Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", Utils.formatPrice(tradePrice), "%player%", player.getName());
			} else if(plugin.isOptEcoEnabled()) {
				if(!plugin.getOptEcoHandler().hasEnoughPoints(player, tradePrice)) {
					Utils.sendPlayerMessage(player, "Transactions.insufficient-funds", "%needed%", String.valueOf(plugin.getOptEcoHandler().getNotEnoughAmount(player, tradePrice)) + " " + plugin.getOptEcoHandler().getSymbol(player), "%action%", Main.getInstance().getMessagesConfig().getMessage("General.trade-action"));
					return;
				}
				plugin.getOptEcoHandler().takePoints(player, tradePrice);
				Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", Utils.formatPrice(tradePrice) + " " + plugin.getOptEcoHandler().getSymbol(player), "%player%", player.getName());
			} else {
				if(!plugin.getEconomyHandler().hasEnoughMoney(player, tradePrice)) {
					Utils.sendPlayerMessage(player, "Transactions.insufficient-funds", "%needed%", Utils.formatPrice(plugin.getEconomyHandler().getNotEnoughAmount(player, tradePrice)), "%action%", Main.getInstance().getMessagesConfig().getMessage("General.trade-action"));
					return;
				}
				plugin.getEconomyHandler().takeMoney(player, tradePrice);
				Utils.sendPlayerMessage(player, "Transactions.bought-item", "%item%", getItemName(), "%price%", Utils.formatPrice(tradePrice), "%player%", player.getName());
			}
			//\Economy Handling
		}		
		
		// Applies the planned removals only now, after payment succeeded.
		for(String key : slotsItemRation.keySet()) {
			if(slotsItemRation.get(key) == 0) {
				inv.setItem(Integer.parseInt(key), null);
			} else {
				inv.getItem(Integer.parseInt(key)).setAmount(slotsItemRation.get(key));
			}
		}

		// Hands out clones so the stored templates keep their amounts.
		if(obtainableItems != null && amountObtainableItems >= 1) {
			for(ItemStack is : obtainableItems) {
				if(is != null) {
					// With dropping enabled, space is checked per reward; when full, the stack is
					// dropped at the player's location instead.
					if(dropItemOnFullInventory) {
						if(player.getInventory().firstEmpty() == -1) {
							player.getLocation().getWorld().dropItem(player.getLocation(), is);
						} else {
							player.getInventory().addItem(is.clone());
						}
					} else {
						// What does not fit in the inventory is dropped rather than lost.
						player.getInventory().addItem(is.clone()).values().forEach(left -> player.getLocation().getWorld().dropItem(player.getLocation(), left));
					}	
				}
			}
		}
		
		Utils.sendPlayerMessage(player, "Transactions.traded-item", "%player%", player.getName());
		// The %player% placeholder is filled before ampersand codes are translated.
		if(broadcastMessage)
			Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messageToBroadcast.replace("%player%", player.getName())));

		// The count grows by the displayed item's amount, not by 1. Example: a displayed stack of
		// 4 against a limit of 8 reaches the limit after two trades.
		if(hasTradeLimit()) {
			plugin.getTradeLimitService().getLimits(player).addItemTradeAmount(id, item.getAmount());
		}

		// The shop mode is forced to trade only while the page is reopened, then the previous
		// value is restored, so other code keeps seeing the configured default.
		String defaultShop = parent.getParent().getDefaultShop();
		parent.getParent().setDefaultShop("trade");
		session.getGUI().open(player, session.getPageIndex());
		parent.getParent().setDefaultShop(defaultShop);
	}

	@Override
	public void toConfig(ConfigurationSection conf) {
		conf.set("id", id);
		conf.set("type", "trade");
		conf.set("item", item.clone());

		if(displayName != null) 
			conf.set("display-name", displayName.replace("§", "&"));

		if(displayLore != null) {
			List<String> confDisplayLore = new ArrayList<>(displayLore);
			confDisplayLore.replaceAll(s -> s.replace("§", "&"));
			conf.set("display-lore", confDisplayLore);
		}

		conf.set("show-description", showDescription);		
		if(description != null)
			conf.set("description", description);

		conf.set("trade-price", tradePrice);
		
		conf.set("show-obtainable-items", showObtainableItems);
		if(obtainableItems != null) {
			for(int i = 0; i < obtainableItems.length; i++) {
				if(obtainableItems[i] != null) {
					conf.createSection("obtainable-items.obtainable-item-" + i);
					conf.set("obtainable-items.obtainable-item-" + i + ".item", obtainableItems[i].clone());
				}
			}
		}
		
		conf.set("show-needed-items", showNeededItems);
		if(neededItems != null) {
			for(int i = 0; i < neededItems.length; i++) {
				if(neededItems[i] != null) {
					conf.createSection("needed-items.trade-item-" + i);
					conf.set("needed-items.trade-item-" + i + ".item", neededItems[i].clone());
				}
			}
		}
		conf.set("show-trade-limit", showLimitLeft);
		conf.set("trade-limit",tradeLimit);
		conf.set("show-limit-time", showLimitTime);
		conf.set("limit-reset-seconds", limitResetSeconds);
		conf.set("show-broadcast-message", broadcastMessage);
		conf.set("broadcast-message", messageToBroadcast.replace("§", "&"));
		conf.set("drop-item-on-full-inventory", this.dropItemOnFullInventory);
		conf.set("sell-all-when-not-enough-items", this.sellAllWhenNotEnoughItems);
		conf.set("custom-display-text-enabled", customDisplayText);
		conf.set("custom-display-text", customDisplayTextKeys);
		conf.set("permission", this.permission);
		conf.set("logging-enabled", this.loggingEnabled);
		conf.set("custom-display-text-enabled", customDisplayText);
		conf.set("custom-display-text", customDisplayTextKeys);

		for(int i = 0; i < onBuyOrSellCommands.size(); i++) {
			ItemCommand cmd = onBuyOrSellCommands.get(i);
			conf.set("on-trade-commands." + i + ".executor", cmd.getExecutor().toString());
			conf.set("on-trade-commands." + i + ".command", cmd.getCommand());	
		}
	}

	/**
	 * Uses the item's own non-empty display name, else this trade's display name, else the Utils
	 * name of the item; it is used in purchase messages.
	 */
	private String getItemName() {
		if(item.hasItemMeta()) {
			if(item.getItemMeta().getDisplayName() == null) {
				return getDisplayName().isEmpty() ? Utils.getItemName(item.clone()) : getDisplayName();
			} else {
				if(item.getItemMeta().getDisplayName().isEmpty()) {
					return getDisplayName().isEmpty() ? Utils.getItemName(item.clone()) : getDisplayName();
				} else {
					return item.getItemMeta().getDisplayName();
				}
			}
		} else {
			return getDisplayName().isEmpty() ? Utils.getItemName(item.clone()) : getDisplayName();
		}
	}

	@Override
	public ItemStack getMainItem() {
		return item.clone();
	}

	@Override
	public void setMainItem(ItemStack item) {
		this.item = item;
	}

	@Override
	public String getDisplayName() {
		if(displayName != null)
			return displayName;
		else return "";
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
		return "trade";
	}	

	@Override
	public List<String> getItemDescription() {
		// A null description reads as an empty list, so the lore loop needs no null check.
		return description != null ? description : new ArrayList<>();
	}

	@Override
	public void setItemDescription(List<String> description) {
		this.description = description;
	}

	@Override
	public boolean isShowDescription() {
		return showDescription;
	}

	public void setShowDescriptionEnabled(boolean showDescription) {
		this.showDescription = showDescription;
	}

	/**
	 * A null array yields a fresh empty 54-slot array each call, so writes into it are not kept.
	 */
	public ItemStack[] getObtainableItems() {
		if(obtainableItems != null)
			return obtainableItems;
		else return new ItemStack[54]; 
	}

	public void setObtainableItems(ItemStack[] obtainableItems) {
		// The cached count is updated with the array, because onClick relies on it to allow a
		// trade.
		this.amountObtainableItems = Utils.countRealItems(obtainableItems);
		this.obtainableItems = obtainableItems;
	}

	public ItemStack[] getNeededItems() {
		if(neededItems != null)
			return neededItems;
		else return new ItemStack[54];
	}

	public void setNeededItems(ItemStack[] neededItems) {
		// Same as for obtainable items: amountNeededItems must match the array, or onClick may
		// skip or allow trades wrongly.
		this.amountNeededItems = Utils.countRealItems(neededItems);
		this.neededItems = neededItems;
	}

	public boolean isShowObtainableItemsEnabled() {
		return showObtainableItems;
	}

	public void setShowObtainableItems(boolean showObtainableItems) {
		this.showObtainableItems = showObtainableItems;
	}

	public boolean isShowNeededItemsEnabled() {
		return showNeededItems;
	}

	public void setShowNeededItems(boolean showNeededItems) {
		this.showNeededItems = showNeededItems;
	}

	/**
	 * Reports an unlimited -1 as 0 for display; hasTradeLimit tells the two cases apart.
	 */
	public int getTradeLimit() {
		if(tradeLimit != -1)
			return tradeLimit;
		else return 0;
	}

	public void setTradeLimit(int tradeLimit) {
		this.tradeLimit = tradeLimit;
	}

	public boolean hasTradeLimit() {
		// 0 counts as a limit, so only negative values mean unlimited.
		return tradeLimit >= 0;
	}

	public boolean hasLimitResetSeconds() {
		return limitResetSeconds > 0;
	}
	
	/**
	 * The remaining reset time is looked up by item id in the limit service, not per player.
	 */
	public int getSecondsLeft() {
		return plugin.getTradeLimitService().getTimeLeft(id);
	}

	public int getLimitResetSeconds() {
		return limitResetSeconds;
	}

	public void setLimitResetSeconds(int limitResetSeconds) {
		this.limitResetSeconds = limitResetSeconds;
	}

	public List<String> getDescription() {
		return description;
	}


	public boolean isShowLoreEnabled() {
		return showLore;
	}


	public void setShowLoreEnabled(boolean showLore) {
		this.showLore = showLore;
	}


	public boolean isShowLimitLeftEnabled() {
		return showLimitLeft;
	}


	public void setShowLimitLeftEnabled(boolean showLimitLeft) {
		this.showLimitLeft = showLimitLeft;
	}


	public boolean isShowLimitTimeEnabled() {
		return showLimitTime;
	}


	public void setShowLimitTimeEnabled(boolean showLimitTime) {
		this.showLimitTime = showLimitTime;
	}


	public boolean isBroadcastMessageEnabled() {
		return broadcastMessage;
	}


	public void setBroadcastMessageEnabled(boolean broadcastMessage) {
		this.broadcastMessage = broadcastMessage;
	}


	public String getMessageToBroadcast() {
		return messageToBroadcast;
	}


	public void setMessageToBroadcast(String messageToBroadcast) {
		this.messageToBroadcast = messageToBroadcast;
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
	
	public String getPermission() {
		return permission;
	}
	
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
	
	public List<String> getCustomDisplayTextKeys() {
		return customDisplayTextKeys;
	}	
	
	public void setCustomDisplayTextKeys(List<String> customDisplayTextKeys) {
		this.customDisplayTextKeys = customDisplayTextKeys;
	}	
	
	public void setTradePrice(double tradePrice) {
		// Above 0 the price is charged in onClick; custom display text shows it only from 1.0.
		this.tradePrice = tradePrice;
	}
	
	public double getTradePrice() {
		return tradePrice;	
	}
}
