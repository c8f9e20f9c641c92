/*
 * Static helpers for the shop code. They send prefixed, color-translated messages from the
 * messages config, build and compare Bukkit item stacks, and lay out a confirmation inventory.
 * They also parse durations and version strings and append transaction lines to per-day shop log
 * files. Version-specific branches depend on VERSION, read from the CraftBukkit package name, and
 * the reflective lookups of server internals are built from it. The logging methods build one text
 * line, name items through getItemName and pass the line to logToFile; trade logs first merge
 * repeated stacks with getListWithNoDoubles and countItem, which compare items through isSimilar.
 */
package com.zalroro.minevid.dtlTraders.utils;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionType;

/**
 * Every member is static. Loading the class runs the static initializers below in text order, so
 * Main's instance and the running server must already exist.
 */
public class Utils {

    /*Check which item attributes are required*/
    public static final int CHECK_MATERIAL = 0;
    public static final int CHECK_DURABILITY = 1;
    public static final int CHECK_AMOUNT = 2;
    public static final int CHECK_NAME = 3;
    public static final int CHECK_LORE = 4;
    public static final int CHECK_ENCHANTS = 5;
    /**
     * Only read inside the CHECK_ENCHANTS branch of isSimilar, so passing it without
     * CHECK_ENCHANTS compares nothing.
     */
    public static final int CHECK_ENCHANT_LEVELS = 6;
    public static final int CHECK_POTION_TYPE = 7;
    public static final int CHECK_HEAD_OWNER = 8;
    public static final int CHECK_WRITTEN_BOOK = 9;

    /**
     * Takes the fourth dot-separated segment of the server implementation's package name. Later
     * checks match substrings such as "1_13" against it, and the NMS and CraftBukkit class names
     * below are built from it, so it must stay declared before them.
     */
    public static final String VERSION = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    /**
     * Fixed fallback prefix, used when the messages config has no "General.prefix" entry.
     */
    public static final String PREFIX = ChatColor.AQUA + Main.getInstance().getVersionName() + "> ";

    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");
    /**
     * Resolved once at class load. If the class does not exist for this server, the stack trace is
     * printed and null is stored.
     */
    private static final Class<?> NMS_ITEMSTACK = getNMSClass("ItemStack");
    private static Class<?> NMS_ITEM = getNMSClass("Item");
    private static Class<?> CRAFT_ITEMSTACK = getCBClass("inventory.CraftItemStack");

    /**
     * Shared instances: getConfirmationInventory puts these same objects into many slots rather
     * than copies.
     */
    private static final ItemStack CREATE_INFO = Utils.createItem(Material.PAPER, 1, 0, "Do you want to remove this?", Arrays.asList(ChatColor.GRAY + "This will delete a page/shop"));
    /**
     * Looked up by its name string with damage 7. If this server has no material of that name,
     * createItem falls back to STONE.
     */
    private static final ItemStack CREATE_BORDER = Utils.createItem("STAINED_GLASS_PANE", 1, 7, "", null);
    private static final ItemStack CREATE_YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<String>());
    private static final ItemStack CREATE_NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<String>());

    public static void sendConsoleMessage(String message) {
        // Color codes written with '&' are translated before the fixed PREFIX is prepended.
        Bukkit.getConsoleSender().sendMessage(PREFIX + ChatColor.translateAlternateColorCodes('&', message));
    }

    /**
     * Despite the name, this sends to any CommandSender. Replacements are read as (search,
     * replacement) pairs applied in order: ("%a%", "1", "%b%", "2") replaces every "%a%" with "1",
     * then every "%b%" with "2" in that result.
     */
    public static void sendConsoleMessage(CommandSender sender, String messageKey, String... replacements) {
        String prefix;
        // A configured "General.prefix" overrides PREFIX and is color-translated. Otherwise PREFIX
        // is used unchanged.
        if (Main.getInstance().getMessagesConfig().getMessage("General.prefix") == null) {
            prefix = PREFIX;
        } else {
            prefix = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getMessagesConfig().getMessage("General.prefix"));
        }

        // An empty configured message means nothing is sent at all, not even the prefix.
        if (Main.getInstance().getMessagesConfig().getMessage(messageKey).isEmpty()) {
            return;
        }
        // With zero or one replacement argument the message is sent unchanged, so a single
        // unpaired argument is ignored.
        if (replacements.length < 2) {
            sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.getInstance().getMessagesConfig().getMessage(messageKey)));
        } else {
            // With an odd count the console gets three warning lines, then sending continues. The
            // loop below stops at the last full pair, so the trailing argument is dropped.
            if (replacements.length % 2 != 0) {
                sendConsoleMessage(ChatColor.RED + "I made a mistake with my messages! Report this:");
                sendConsoleMessage(ChatColor.RED + "Mistake for key: " + messageKey);
                sendConsoleMessage(ChatColor.RED + "For replace messages: " + Arrays.toString(replacements));
            }

            String message = Main.getInstance().getMessagesConfig().getMessage(messageKey);
            for (int i = 0; i + 1 < replacements.length; i += 2) {
                message = message.replace(replacements[i], replacements[i + 1]);
            }

            sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /**
     * Same prefix, empty-message and pair-replacement rules as the CommandSender overload, but
     * addressed to a Player.
     */
    public static void sendPlayerMessage(Player player, String messageKey, String... replacements) {
        String prefix;
        if (Main.getInstance().getMessagesConfig().getMessage("General.prefix") == null) {
            prefix = PREFIX;
        } else {
            prefix = ChatColor.translateAlternateColorCodes('&', Main.getInstance().getMessagesConfig().getMessage("General.prefix"));
        }

        if (Main.getInstance().getMessagesConfig().getMessage(messageKey).isEmpty()) {
            return;
        }
        if (replacements.length < 2) {
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.getInstance().getMessagesConfig().getMessage(messageKey)));
        } else {
            if (replacements.length % 2 != 0) {
                sendConsoleMessage(ChatColor.RED + "I made a mistake with my messages! Report this:");
                sendConsoleMessage(ChatColor.RED + "Mistake for key: " + messageKey);
                sendConsoleMessage(ChatColor.RED + "For replace messages: " + Arrays.toString(replacements));
            }

            String message = Main.getInstance().getMessagesConfig().getMessage(messageKey);
            for (int i = 0; i + 1 < replacements.length; i += 2) {
                message = message.replace(replacements[i], replacements[i + 1]);
            }

            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /**
     * Builds a stack from a config section's "type", "amount", "damage", "name" and "lore" keys. A
     * missing or unresolvable type becomes STONE. itemID is only used in console error text, and
     * -2 adds a line naming the section.
     */
    public static ItemStack itemstackFromConfig(ConfigurationSection conf, int itemID) {
        Material type = Material.STONE;
        if (conf.contains("type")) {
            // On 1_13 servers the second argument true asks Bukkit to look the name up among
            // legacy material names.
            if (VERSION.contains("1_13")) {
                try {
                    type = Material.getMaterial(conf.getString("type").toUpperCase(), true);
                } catch (IllegalArgumentException ex) {
                    if (itemID == -2) {
                        sendConsoleMessage("An error occurred while loading in itemstack with selector using conf key: " + conf.toString());
                    }
                    sendConsoleMessage("An error occurred while loading in itemstack with ID: " + itemID);
                }
            } else {
                try {
                    type = Material.getMaterial(conf.getString("type").toUpperCase());
                } catch (IllegalArgumentException ex) {
                    if (itemID == -2) {
                        sendConsoleMessage("An error occurred while loading in itemstack with selector using conf key: " + conf.toString());
                    }
                    sendConsoleMessage("An error occurred while loading in itemstack with ID: " + itemID);
                }
            }
            // getMaterial returns null for an unknown name instead of throwing, so this covers
            // typos as well as the caught exception.
            if (type == null) {
                type = Material.STONE;
            }
        }

        int amount = 1;
        if (conf.contains("amount")) {
            // Clamped to 1..max stack size of the resolved type. For example, 100 on a type that
            // stacks to 64 becomes 64, and 0 becomes 1.
            amount = conf.getInt("amount");
            if (amount < 1) amount = 1;
            if (amount > type.getMaxStackSize()) amount = type.getMaxStackSize();
        }

        short damage = 0;
        if (conf.contains("damage")) {
            // Cast to short first, then clamped to 0..the type's max durability.
            damage = (short) conf.getInt("damage");
            if (damage < 0) damage = 0;
            if (damage > type.getMaxDurability()) damage = type.getMaxDurability();
        }

        ItemStack is = new ItemStack(type, amount, damage);
        ItemMeta im = is.getItemMeta();

        if (conf.contains("name")) {
            String name = conf.getString("name");
            name = ChatColor.translateAlternateColorCodes('&', name);
            // RESET is prepended so the display name starts without the default item-name
            // formatting.
            im.setDisplayName(ChatColor.RESET + name);
        }

        if (conf.contains("lore")) {
            List<String> lore = conf.getStringList("lore");
            // Each lore line is color-translated in place before being set on the meta.
            lore.replaceAll(str -> ChatColor.translateAlternateColorCodes('&', str));
            im.setLore(lore);
        }

        is.setItemMeta(im);

        return is;
    }

    public static ItemStack getItemStack(ConfigurationSection conf) {
        // Reads the nested "item.type" key, unlike itemstackFromConfig which reads "type". Only
        // the material is taken, with amount 1.
        return new ItemStack(Material.getMaterial(conf.getString("item.type").toUpperCase()));
    }

    /**
     * Copies every slot, including empty ones, so slots empty in updateFrom are cleared in
     * toUpdate.
     */
    public static void updateInventory(Inventory toUpdate, Inventory updateFrom) {
        if (toUpdate.getSize() != updateFrom.getSize()) {
            throw new IllegalArgumentException("Inventory size mismatch!");
        }
        for (int i = 0; i < toUpdate.getSize(); i++) {
            toUpdate.setItem(i, updateFrom.getItem(i));
        }
    }

    /**
     * Re-resolves the given material by its own name (with legacy lookup on 1_13) and uses STONE
     * when that yields null. Lore is set exactly as given, without color translation, while the
     * name is translated.
     */
    public static ItemStack createItem(Material type, int amount, int damage, String name, List<String> lore) {
        if (VERSION.contains("1_13")) {
            type = Material.getMaterial(type.toString().toUpperCase(), true);
        } else {
            type = Material.getMaterial(type.toString().toUpperCase());
        }
        if (type == null) {
            type = Material.STONE;
        }

        ItemStack is = new ItemStack(type, amount, (short) damage);
        ItemMeta im = is.getItemMeta();

        if (name != null) {
            im.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }

        if (lore != null) {
            im.setLore(lore);
        }

        is.setItemMeta(im);
        return is;
    }

    /**
     * Varargs variant: each lore line is color-translated, and a lore list is always set, empty
     * when no lines are passed.
     */
    public static ItemStack createItem(Material type, int amount, int damage, String name, String... lore) {
        if (VERSION.contains("1_13")) {
            type = Material.getMaterial(type.toString().toUpperCase(), true);
        } else {
            type = Material.getMaterial(type.toString().toUpperCase());
        }
        if (type == null) {
            type = Material.STONE;
        }

        ItemStack is = new ItemStack(type, amount, (short) damage);
        ItemMeta im = is.getItemMeta();

        if (name != null) {
            im.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }

        List<String> itemLore = new ArrayList<>();
        if (lore.length != 0) {
            for (String s : lore) {
                itemLore.add(ChatColor.translateAlternateColorCodes('&', s));
            }
        }

        im.setLore(itemLore);

        is.setItemMeta(im);
        return is;
    }

    /**
     * Looks the material up by name without the legacy flag, falls back to STONE, then delegates
     * to the List overload.
     */
    public static ItemStack createItem(String typeName, int amount, int damage, String name, List<String> lore) {
        Material type = Material.getMaterial(typeName.toUpperCase());
        if (type == null) {
            type = Material.STONE;
        }
        return createItem(type, amount, damage, name, lore);
    }

    /**
     * Keeps characters inside the inclusive range and replaces each character outside it with the
     * whole replace string. For example, ("aB1", 'a', 'z', "_") gives "a__".
     */
    public static String replaceCharacters(String s, char beginRange, char endRange, String replace) {
        StringBuilder res = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= beginRange && c <= endRange) {
                res.append(c);
            } else {
                res.append(replace);
            }
        }
        return res.toString();
    }

    /**
     * Drops the dots, pads to three digits, and puts a decimal point after the third digit if more
     * remain. For example, "1.8" becomes "180" and then 180.0, and "1.16.5" becomes "1165" and
     * then 116.5, so later releases compare as larger.
     */
    public static double versionToDouble(String version) {
        version = version.replace(".", "");
        while (version.length() < 3) {
            version = version + "0";
        }
        if (version.length() > 3) {
            String trailingVersion = version.substring(3);
            version = version.substring(0, 3) + "." + trailingVersion;
        }
        return Double.parseDouble(version);
    }

    /**
     * Only the attributes listed in checkAttributes are compared; with none listed, two non-null
     * stacks that both have meta always match. The head-owner and written-book checks return their
     * own result directly, so any check after them is skipped for those item types.
     */
    public static boolean isSimilar(ItemStack a, ItemStack b, Integer... checkAttributes) {
        if (a == null || b == null) {
            // Two nulls are similar, and one null is not.
            return a == b;
        }
        if (contains(checkAttributes, Utils.CHECK_MATERIAL) && a.getType() != b.getType()) {
            return false;
        }
        if (contains(checkAttributes, Utils.CHECK_DURABILITY) && a.getDurability() != b.getDurability()) {
            return false;
        }
        if (contains(checkAttributes, Utils.CHECK_AMOUNT) && a.getAmount() != b.getAmount()) {
            return false;
        }
        ItemMeta im_a = a.getItemMeta();
        ItemMeta im_b = b.getItemMeta();
        if (im_a == null || im_b == null) {
            // Reached even when no meta-based attribute is requested, so a stack with meta never
            // matches one without.
            return im_a == im_b;
        }
        if (contains(checkAttributes, Utils.CHECK_NAME)) {
            String dis_a = im_a.getDisplayName();
            String dis_b = im_b.getDisplayName();
            if (dis_a != null && dis_b != null) {
                if (!dis_a.equals(dis_b)) {
                    return false;
                }
            } else if (dis_a != dis_b) { // only one of them is null
                return false;
            }
        }
        if (contains(checkAttributes, Utils.CHECK_LORE)) {
            List<String> lore_a = im_a.getLore();
            List<String> lore_b = im_b.getLore();
            if (lore_a != null && lore_b != null) {
                if (lore_a.size() != lore_b.size()) {
                    return false;
                }
                for (int i = 0; i < lore_a.size(); i++) {
                    if (!lore_a.get(i).equals(lore_b.get(i))) {
                        return false;
                    }
                }
            } else if (lore_a != lore_b) { // only one of them is null
                return false;
            }
        }
        if (contains(checkAttributes, Utils.CHECK_ENCHANTS)) {
            Map<Enchantment, Integer> ench_a = im_a.getEnchants();
            Map<Enchantment, Integer> ench_b = im_b.getEnchants();
            if (ench_a != null && ench_b != null) {
                // Equal sizes plus every key of a present in b means both hold the same
                // enchantment set.
                if (ench_a.size() != ench_b.size()) {
                    return false;
                }
                boolean checkLevels = contains(checkAttributes, Utils.CHECK_ENCHANT_LEVELS);
                for (Enchantment ench : ench_a.keySet()) {
                    if (!ench_b.containsKey(ench)) {
                        return false;
                    } else if (checkLevels) {
                        int lvl_a = ench_a.get(ench);
                        int lvl_b = ench_b.get(ench);
                        if (lvl_a != lvl_b) {
                            return false;
                        }
                    }
                }
            } else if (ench_a != ench_b) { // only one of them is null
                return false;
            }
        }
        if (contains(checkAttributes, Utils.CHECK_POTION_TYPE)) {
            // Only a's type is checked, so b's meta is cast as PotionMeta on the assumption that
            // it is the same kind of item, which CHECK_MATERIAL normally ensures.
            if (a.getType().equals(Material.POTION)) {
                PotionType pt_a = ((PotionMeta) im_a).getBasePotionData().getType();
                PotionType pt_b = ((PotionMeta) im_b).getBasePotionData().getType();
                if (pt_a != null && pt_b != null) {
                    if (pt_a != pt_b) {
                        return false;
                    }
                } else if (pt_a != pt_b) {
                    return false;
                }
            }
            // Lingering and splash potions are compared the same way on servers other than 1_8.
            if (!VERSION.contains("1_8")) {
                if (a.getType().equals(Material.LINGERING_POTION) || a.getType().equals(Material.SPLASH_POTION)) {
                    PotionType pt_a = ((PotionMeta) im_a).getBasePotionData().getType();
                    PotionType pt_b = ((PotionMeta) im_b).getBasePotionData().getType();
                    if (pt_a != null && pt_b != null) {
                        if (pt_a != pt_b) {
                            return false;
                        }
                    } else if (pt_a != pt_b) {
                        return false;
                    }
                }
            }
        }
        if (contains(checkAttributes, Utils.CHECK_HEAD_OWNER)) {
            // Newer servers have PLAYER_HEAD. Otherwise "SKULL" is looked up by name so this code
            // still loads where that constant is absent.
            if (VERSION.contains("1_13") || VERSION.contains("1_14") || VERSION.contains("1_15") || VERSION.contains("1_16")) {
                if (a.getType().equals(Material.PLAYER_HEAD)) {
                    // For heads the result is just the equality of the two texture strings, and
                    // two heads without textures (both null) count as similar.
                    return Objects.equals(getEncodedTexture(a), getEncodedTexture(b));
                }
            } else {
                // The material is looked up by name on these older versions.
                if (a.getType().equals(Material.getMaterial("SKULL"))) {
                    return Objects.equals(getEncodedTexture(a), getEncodedTexture(b));
                }
            }
        }
        if (contains(checkAttributes, Utils.CHECK_WRITTEN_BOOK)) {
            if (a.getType().equals(Material.WRITTEN_BOOK)) {
                BookMeta bookMetaA = (BookMeta) im_a;
                BookMeta bookMetaB = (BookMeta) im_b;
                // For written books author, title and page list must all be equal, and this
                // decides the result.
                return bookMetaA.getAuthor().equals(bookMetaB.getAuthor()) &&
                        bookMetaA.getTitle().equals(bookMetaB.getTitle()) &&
                        bookMetaA.getPages().equals(bookMetaB.getPages());
            }
        }

        return true;
    }

    /**
     * Compares with ==, so two Integer values match only when they are the same object. Autoboxing
     * caches values from -128 to 127, which covers every CHECK_ constant passed as a literal or
     * boxed int.
     */
    public static <T> boolean contains(T[] array, T value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the private "profile" field of the skull meta's runtime class by reflection. Returns
     * the first "textures" property value, or null when there is no profile, no such value, or the
     * field cannot be read.
     */
    public static String getEncodedTexture(ItemStack item) {
        try {
            SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
            Field profileField = skullMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            GameProfile profile = (GameProfile) profileField.get(skullMeta);
            if (profile == null) {
                return null;
            }
            Iterator<Property> iterator = profile.getProperties().get("textures").iterator();
            if (!iterator.hasNext()) {
                return null;
            }
            Property property = iterator.next();
            return property.getValue();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static InventoryItem generateUtilButton(int rows, InventoryItem inventoryItem) {
        // Builds a new InventoryItem whose slot is 27 lower and whose second argument is rows - 1,
        // keeping the same item.
        return new InventoryItem(inventoryItem.slot - 27, rows - 1, inventoryItem.item);
    }

    /**
     * Returns a 9-wide layout of amountRows rows. For amountRows 3: slots 0-8 and 18-26 are
     * border, slot 9 and 17 border, 10-12 yes, 13 info, 14-16 no.
     */
    public static ItemStack[] getConfirmationInventory(int amountRows) {
        ItemStack[] invContents = new ItemStack[9 * amountRows];

        // Top and bottom rows
        for (int i = 0; i < 9; i++) {
            invContents[i + 0] = CREATE_BORDER; // Top line border
            // When amountRows is 1 the top and bottom rows are the same row, so it simply holds
            // border twice over.
            invContents[i + (amountRows - 1) * 9] = CREATE_BORDER; // Bottom line border
        }
        // First and last column of the rows in between
        for (int j = 0; j < amountRows - 2; j++) {
            // amountRows - 2 skips the top and bottom rows
            invContents[0 + (j + 1) * 9] = CREATE_BORDER;
            invContents[8 + (j + 1) * 9] = CREATE_BORDER;
        }
        // Yes buttons on the left, no buttons on the right of the inner rows
        for (int j = 1; j < amountRows - 1; j++) {
            for (int i = 1; i < 4; i++) {
                invContents[i + j * 9] = CREATE_YES;
            }
            for (int i = 5; i < 8; i++) {
                invContents[i + j * 9] = CREATE_NO;
            }
        }
        // CREATE_INFO in the middle column of the inner rows
        for (int j = 1; j < amountRows - 1; j++) {
            invContents[4 + j * 9] = CREATE_INFO;
        }
        return invContents;
    }

    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        // mkdirs creates the destination path itself as an empty directory along with its parents.
        // REPLACE_EXISTING then lets Files.copy replace that empty directory with the copied file.
        if (!destinationFile.exists()) {
            destinationFile.mkdirs();
        }
        Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.COPY_ATTRIBUTES);
    }

    public static String formatPrice(double price) {
        // The pattern is re-read from "General.price-format" on every call, so config changes
        // apply immediately.
        DecimalFormat decimalFormat = new DecimalFormat(Main.getInstance().getMessagesConfig().getMessage("General.price-format"));
        return decimalFormat.format(price);
    }

    /**
     * Counts non-null slots; null entries stand for empty positions.
     */
    public static int countRealItems(AGUIItem[] itemStacks) {
        int realAmount = 0;
        for (int i = 0; i < itemStacks.length; i++) {
            if (itemStacks[i] != null) realAmount++;
        }
        return realAmount;
    }

    public static int countRealItems(ItemStack[] itemsToCheck) {
        int counter = 0;
        for (ItemStack is : itemsToCheck) {
            if (is != null) counter++;
        }
        return counter;
    }

    /**
     * Expects a number followed by one unit letter s, m, h or d, and returns whole seconds
     * truncated toward zero. For example, "1.5h" gives 1.5 * 3600 = 5400, and "90s" gives 90.
     */
    public static int parseTime(String s) {
        double time;
        try {
            char timeUnit = s.charAt(s.length() - 1);
            time = Double.parseDouble(s.substring(0, s.length() - 1));

            switch (timeUnit) {
                case 's': // Seconds
                    return (int) time;
                case 'm':
                    return (int) (time * 60);
                case 'h':
                    return (int) (time * 60 * 60);
                case 'd':
                    return (int) (time * 60 * 60 * 24);
                // An unknown unit returns -1, the same value used for unparsable or empty input,
                // which fails in charAt or parseDouble.
                default:
                    return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the item's display name from server internals by reflection, choosing method names by
     * server version. The string "null" is returned when an invoke fails.
     */
    public static String getItemName(ItemStack is) {
        if (VERSION.contains("1_14") || VERSION.contains("1_15") || VERSION.contains("1_16")) {
            try {
                Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                Object nmsItem = getMethod(NMS_ITEMSTACK, "getItem").invoke(nmsItemStack);
                // On 1_14 to 1_16 the name comes from the internal Item rather than the stack and
                // is reshaped by transformName.
                String name = String.valueOf(getMethod(NMS_ITEM, "getName").invoke(nmsItem));
                return transformName(name);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (VERSION.contains("1_13")) {
            try {
                Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                // On 1_13 the internal stack method is the one named "j" by this code, and its
                // result is also reshaped by transformName.
                String item = String.valueOf(getMethod(NMS_ITEMSTACK, "j").invoke(nmsItemStack));
                return transformName(item);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                String item = String.valueOf(getMethod(NMS_ITEMSTACK, "getName").invoke(nmsItemStack));
                // Older servers return the internal stack name as is, without transformName.
                return item;
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return "null";
    }

    /**
     * getDeclaredMethod finds only methods declared on holder itself, not inherited ones. A
     * missing method yields null instead of an exception.
     */
    private static Method getMethod(Class<?> holder, String method, Class<?>... parameters) {
        try {
            return holder.getDeclaredMethod(method, parameters);
        } catch (NoSuchMethodException ignored) {
        }
        return null;
    }

    private static Class getNMSClass(String name) {
        try {
            return Class.forName("net.minecraft.server." + VERSION + "." + name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Class getCBClass(String name) {
        try {
            return Class.forName("org.bukkit.craftbukkit." + VERSION + "." + name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the third dot-separated segment, splits it on underscores and capitalizes each word.
     * For example, "x.y.golden_apple" becomes "Golden Apple". The final delete removes the
     * trailing space added after the last word.
     */
    private static String transformName(String name) {
        StringBuilder goodName = new StringBuilder();
        String[] itemNameSplit = name.split("\\.")[2].split("_");
        for (String s : itemNameSplit) {
            goodName.append(s.substring(0, 1).toUpperCase()).append(s.substring(1)).append(" ");
        }
        goodName.delete(goodName.length() - 1, goodName.length());
        return goodName.toString();
    }

    public static void logTradableGUIItem(Player player, TradeGUI shop, TradeGUIPage page, TradableGUIItem tradableGUIItem, ItemStack boughtItem, String itemName, double price, int amount, String shopMode) {
        // Produces a line such as [time][BUY]<display name> bought 3x <item> for <price> in shop
        // "<shop>" on page "<page>". Any shopMode other than "buy" is written as "sold".
        String logEntry = "[" + TimeUtils.serialize(LocalDateTime.now()) + "]" +
                "[" + shopMode.toUpperCase() + "]" +
                player.getDisplayName() + " " +
                (shopMode.equals("buy") ? "bought " : "sold ") +
                amount + "x " + itemName +
                " for " + formatPrice(price) +
                " in shop \"" + shop.getShopName() + "\"" +
                " on page \"" + page.getPageName() + "\"";
        logToFile(shop, logEntry);
    }

    public static void logCommandsGUIItem(Player player, TradeGUI shop, TradeGUIPage page, CommandsGUIItem commandsGUIItem, ItemStack boughtItem, String itemName, double price, int amount) {
        StringBuilder logEntryBuilder = new StringBuilder();
        logEntryBuilder.append("[").append(TimeUtils.serialize(LocalDateTime.now())).append("]");
        // Command items are always logged as a purchase.
        logEntryBuilder.append("[").append("BUY").append("]");
        logEntryBuilder.append(player.getDisplayName()).append(" ");
        logEntryBuilder.append("bought ");
        logEntryBuilder.append(amount).append("x ").append(itemName);
        logEntryBuilder.append(" for ");
        logEntryBuilder.append(Utils.formatPrice(price));
        logEntryBuilder.append(" with ");
        //Add commands
        logEntryBuilder.append("commands info: ");
        logEntryBuilder.append("RuneMode: ").append(commandsGUIItem.getRunMode()).append(" & commands: ");
        for (ItemCommand itemCMD : commandsGUIItem.getCommands()) {
            // Each command's serialized form is appended directly, with no separator between
            // commands.
            logEntryBuilder.append(itemCMD.serialize());
        }
        logEntryBuilder.append(" in shop ");
        logEntryBuilder.append("\"").append(shop.getShopName()).append("\"");
        logEntryBuilder.append(" on page ").append("\"").append(page.getPageName()).append("\"");
        logToFile(shop, logEntryBuilder.toString());
    }

    public static void logTradeItem(Player player, TradeGUI shop, TradeGUIPage page, List<ItemStack> getItems, List<ItemStack> itemsTraded, double tradePrice) {
        StringBuilder logEntryBuilder = new StringBuilder();
        logEntryBuilder.append("[").append(TimeUtils.serialize(LocalDateTime.now())).append("]");
        logEntryBuilder.append("[").append("TRADE").append("]");
        logEntryBuilder.append(player.getDisplayName()).append(" ");
        logEntryBuilder.append("traded ");

        // Repeated stacks are merged first, so each distinct item appears once with its total
        // amount. HashMap iteration means the listed order is not fixed.
        HashMap<ItemStack, Integer> getItemsWithoutDoubles = getListWithNoDoubles(getItems);
        HashMap<ItemStack, Integer> itemsTradedWithoutDoubles = getListWithNoDoubles(itemsTraded);
        boolean isItemsEmpty = getItemsWithoutDoubles.isEmpty();
        boolean isTradedItemsEmpty = itemsTradedWithoutDoubles.isEmpty();

        for (ItemStack getItem : getItemsWithoutDoubles.keySet()) {
            logEntryBuilder.append(getItemsWithoutDoubles.get(getItem)).append("x ")
                    .append(getItemName(getItem)).append(",");
        }
        // Removes the trailing comma after the last item. An empty list gets a placeholder text
        // instead.
        if (!isItemsEmpty) logEntryBuilder.delete(logEntryBuilder.lastIndexOf(","), logEntryBuilder.length());
        else logEntryBuilder.append("- no taken items -");
        logEntryBuilder.append(" for ");
        for (ItemStack tradedItem : itemsTradedWithoutDoubles.keySet()) {
            logEntryBuilder.append(itemsTradedWithoutDoubles.get(tradedItem)).append("x ")
                    .append(getItemName(tradedItem)).append(",");
        }
        if (!isTradedItemsEmpty) logEntryBuilder.delete(logEntryBuilder.lastIndexOf(","), logEntryBuilder.length());
        else logEntryBuilder.append("- no traded items - ");
        logEntryBuilder.append(" in shop ");
        logEntryBuilder.append(shop.getShopName());
        logEntryBuilder.append(" on page ");
        logEntryBuilder.append("\"").append(page.getPageName()).append("\"");
        // A non-zero trade price is appended raw, without formatPrice.
        if (tradePrice != 0) logEntryBuilder.append(" with an extra price: ").append(tradePrice);
        logToFile(shop, logEntryBuilder.toString());
    }

    // Maps each distinct item (cloned with amount 1) to the total amount of similar items in the list
    private static HashMap<ItemStack, Integer> getListWithNoDoubles(List<ItemStack> items) {
        HashMap<ItemStack, Integer> listWithoutDoubles = new HashMap<>();
        for (ItemStack is : items) {
            if (is == null) continue;

            ItemStack itemStack = is.clone();
            itemStack.setAmount(1);
            if (!listWithoutDoubles.containsKey(itemStack)) {
                // The count is computed once per new key over the whole list, so later equal
                // stacks are skipped by containsKey rather than added again.
                listWithoutDoubles.put(itemStack, Utils.countItem(items, itemStack, TradeGUIItem.TRADE_ITEM_CHECK_ATTRIBUTES));
            }
        }
        return listWithoutDoubles;
    }

    private static void logToFile(TradeGUI shop, String textToLog) {
        LocalDate date = LocalDate.now();
        // Logs live in the data folder under shops/<shop name>/logs, with one file per day named
        // by the ISO date.
        File logsFolder = new File(Main.getInstance().getDataFolder() + "/shops", shop.getShopName() + "/logs");
        if (!logsFolder.exists()) logsFolder.mkdirs();
        File file = new File(Main.getInstance().getDataFolder() + "/shops", shop.getShopName() + "/logs/" + date.toString() + ".log");
        if (!file.exists()) {
            try {
                // A failure here is only reported. The append below still runs, and FileWriter in
                // append mode creates the file itself if it can.
                file.createNewFile();
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Couldn't create log file! Please report this error!");
                e.printStackTrace();
            }

        }
        try {
            // Opens, appends one line and closes on every call. Errors are reported to the console
            // and never thrown to the caller.
            FileWriter writer = new FileWriter(file, true);
            writer.write(textToLog + System.lineSeparator());
            writer.close();
        } catch (IOException e) {
            Utils.sendConsoleMessage(ChatColor.RED + "Couldn't log to log file! Please report this error!");
            e.printStackTrace();
        }
    }

    /**
     * Sums the amounts of all non-null stacks that isSimilar accepts against itemStack with the
     * given attributes. Returns 0 for an empty list.
     */
    public static int countItem(List<ItemStack> items, ItemStack itemStack, Integer[] attributes) {
        int amount = 0;
        for (ItemStack is : items) {
            if (is == null) continue;
            if (Utils.isSimilar(itemStack, is, attributes)) {
                amount += is.getAmount();
            }
        }
        return amount;
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete. folder must be a
     * readable directory, since listFiles returns null otherwise.
     */
    public static void deleteFolder(File folder) {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                deleteFolder(file);
            } else file.delete();
        }
        folder.delete();
    }
}
