/*
 * Serves message text from the messages YAML file and keeps a cache of formatted strings keyed by
 * config path. The one-argument constructor first adds any missing message keys to the file on
 * disk. When saving one of those keys fails, it keeps that key's default text in the cache
 * instead. getMessage reads from the cache or the config, translates '&' color codes, stores the
 * result and then fills placeholders from name/value pairs. reload empties the cache so edited
 * text is read again.
 */
package com.zalroro.minevid.dtlTraders.data.configs;

import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MessagesConfig extends Config {

    /**
     * Maps a path to its message text. Entries hold color-translated text, except fallbacks put
     * here by checkChanges, which hold raw '&' codes.
     */
    private Map<String, String> cache = new HashMap<>();


    /**
     * Skips checkChanges, so a file loaded through this constructor gets no missing keys added.
     */
    public MessagesConfig(JavaPlugin plugin, String name) {
        super(plugin, name, false);
    }

    public MessagesConfig(JavaPlugin plugin) {
        this(plugin, "messages.yml");
        // Runs after the superclass constructor has copied the default file, so the keys are
        // checked against the real file.
        checkChanges();
    }

    @Override
    public void reload() {
        super.reload();
        // Also drops the fallbacks placed by checkChanges, so after a reload such a key is read
        // from the config and its bundled defaults.
        cache.clear();
    }

    private void checkChanges() {
        // Uses its own copy from disk. The constructors have not called get() yet, so the first
        // get() loads the file with these additions.
        FileConfiguration c = YamlConfiguration.loadConfiguration(getFile());
        if(c == null)return;

        // Each missing key is set and the file is saved right away. If the save fails, the key
        // exists only in this local copy, so its default is put in the cache instead.
        if (c.get("General.prefix") == null) {
            c.set("General.prefix", "&bdtlTraders > ");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                // getMessage finds this entry before it looks at the config.
                cache.put("General.prefix", "&bdtlTraders > ");
            }
        }
        if (c.get("Shop.shop-title") == null) {
            // Placeholders stay in the text; callers fill them through the replace pairs of
            // getMessage.
            c.set("Shop.shop-title", "%shop-name% - %page-name% - %shop-mode%");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("Shop.shop-title", "%shop-name% - %page-name% - %shop-mode%");
            }
        }
        if (c.get("Shop.shop-mode-buy") == null) {
            c.set("Shop.shop-mode-buy", "buy");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("Shop.shop-mode-buy", "buy");
            }
        }
        if (c.get("Shop.shop-mode-sell") == null) {
            c.set("Shop.shop-mode-sell", "sell");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("Shop.shop-mode-sell", "sell");
            }
        }
        if (c.get("Shop.shop-mode-trade") == null) {
            c.set("Shop.shop-mode-trade", "trade");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("Shop.shop-mode-trade", "trade");
            }
        }
        if (c.get("Display-items.trade-price") == null) {
            c.set("Display-items.trade-price", "&aTrade Price: %trade-price%");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("Display-items.trade-price", "&aTrade Price: %trade-price%");
            }
        }
        // %input% and %id% in these NPC texts are filled by the caller through getMessage.
        if (c.get("NPC.invalid-npc-id") == null) {
            c.set("NPC.invalid-npc-id", "&c%input% is not a valid npc id!");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("NPC.invalid-npc-id", "&c%input% is not a valid npc id!");
            }
        }
        if (c.get("NPC.invalid-npc-id") == null) {
            c.set("NPC.invalid-npc-id", "&c%input% is not a valid npc id!");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("NPC.invalid-npc-id", "&c%input% is not a valid npc id!");
            }
        }
        if (c.get("NPC.trait-added") == null) {
            c.set("NPC.trait-added", "&aTrait added successfully to npc %id%");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("NPC.trait-added", "&aTrait added successfully to npc %id%");
            }
        }
        if (c.get("General.buy-price-format") == null) {
            // %price% is a placeholder, while the $ before it is literal text.
            c.set("General.buy-price-format", "&7Buy price: &a$%price%");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("General.buy-price-format", "&7Buy price: &a$%price%");
            }
        }
        if (c.get("General.sell-price-format") == null) {
            c.set("General.sell-price-format", "&7Sell reward: &a$%price%");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("General.sell-price-format", "&7Sell reward: &a$%price%");
            }
        }
        if (c.get("General.price-format") == null) {
            // Stored as a plain string; this class does not apply it as a number pattern.
            c.set("General.price-format", "#0.00");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("General.price-format", "#0.00");
            }
        }
        if (c.get("General.buy-action") == null) {
            c.set("General.buy-action", "buy");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("General.buy-action", "buy");
            }
        }
        if (c.get("General.sell-action") == null) {
            c.set("General.sell-action", "sell");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("General.sell-action", "sell");
            }
        }
        if (c.get("General.trade-action") == null) {
            c.set("General.trade-action", "trade");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("General.trade-action", "trade");
            }
        }
        // The leading &c is turned into a color code by getMessage like any other '&' code.
        if (c.get("Errors.not-holding-item") == null) {
            c.set("Errors.not-holding-item", "&cYou must hold an item in your hand!");
            try {
                c.save(getFile());
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED + "Something went wrong while adding something to the messages config!");
                e.printStackTrace();
                cache.put("Errors.not-holding-item", "&cYou must hold an item in your hand!");
            }
        }
    }

    /**
     * replace holds pairs of placeholder and value, so its length must be even; an odd length
     * throws ArrayIndexOutOfBoundsException at replace[i + 1].
     */
    public String getMessage(String path, String... replace) {
        String s;
        // Cached text still contains its placeholders, because replacements are applied after
        // caching. One cached entry therefore serves every set of values.
        // Fallbacks from checkChanges are cached raw, so cached text is translated again.
        if (cache.containsKey(path)) s = ChatColor.translateAlternateColorCodes('&', cache.get(path));
        else {
            // A list value becomes one string with a line break between items; for example the two
            // items a and b give a, a line break, then b.
            if (get().isList(path)) {
                s = "";
                for (String str : get().getStringList(path))
                    s += str + '\n';
                // Drop the trailing line break
                if (!s.isEmpty()) s = s.substring(0, s.length() - 1);
            } else s = get().getString(path);

            // Color codes are translated, and the two-character sequence backslash-n written
            // inside a single string becomes a real line break.
            s = ChatColor.translateAlternateColorCodes('&', s).replace("\\n", "\n");
            cache.put(path, s);
        }
        // Example: getMessage("NPC.trait-added", "%id%", "5") with the default text gives the
        // green line ending in npc 5.
        for (int i = 0; i < replace.length; i += 2) {
            // A null value replaces its placeholder with one space instead of the word null; other
            // values get their own '&' codes translated.
            if (replace[i + 1] != null)
                s = s.replace(replace[i], ChatColor.translateAlternateColorCodes('&', replace[i + 1]));
            else
                s = s.replace(replace[i], " ");
        }
        return s;
    }
}
