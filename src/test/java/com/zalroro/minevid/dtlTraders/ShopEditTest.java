/*
 * Tests the shop editor from end to end. Each test starts a Host on a fresh folder and drives
 * players with console lines: a first click picks an item up and a second puts it down, using raw
 * slot numbers. It then checks what the console printed and what the shop file holds, read back
 * through page. The file is only read after the editor was closed, exited through the selector, or
 * the server was restarted, since those are the points at which the tests expect the plug-in to
 * have saved.
 */
package com.zalroro.minevid.dtlTraders;

import static com.zalroro.minevid.dtlTraders.CommandTest.FARM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shop editor. In a new 54-slot shop raw slot 54 is the editor's own inventory slot 0,
 * 48 the exit selector and 50 the mode selector.
 */
class ShopEditTest {

    /** Bread at 7 in buy slot 0 (id 1001) and apples at 3 in buy slot 1 (id 1002). */
    private static final String BREAD_AND_APPLES = FARM.replace("trade-price: 10", "trade-price: 7") + """
              1:
                id: 1002
                type: tradable
                item: {type: APPLE, amount: 2}
                trade-price: 3
                trade-limit: -1
                permission: ''
        """;

    /**
     * JUnit gives each test its own new directory, so a Host starts with no shops unless writeShop
     * put one there first.
     */
    @TempDir
    Path dir;

    /** The page as the shop file holds it. */
    private static ConfigurationSection page(Host host, String shop) {
        // Loads the file from disk on each call, so it sees only what the plug-in has saved so
        // far. A missing file loads as an empty configuration and gives null here instead of an
        // exception.
        return YamlConfiguration.loadConfiguration(host.dataFolder().resolve("shops/" + shop + ".yml").toFile())
                .getConfigurationSection("pages.page-0");
    }

    @Test
    void anItemPutInTheEditorIsSoldAtTheDefaultPrice() {
        // Closing the Host stops the server if it is still running, so each test leaves nothing
        // behind.
        try (Host host = new Host(dir)) {
            // Bob, an operator, holds five bread in his own slot 0 (raw 54 in the 54-slot editor)
            // and drops them on shop slot 0, and closing the editor saves. Alice only has the open
            // permission and 25 money.
            String out = host.run("join bob op", "join alice", "perm alice dtltraders.open", "money alice 25",
                    "give bob BREAD 5", "bob: /dtltraders create farm", "bob: /dtltraders edit farm",
                    "click bob 54", "click bob 0", "close bob", "alice: /dtltraders open farm", "show alice");
            assertTrue(out.contains("bob closed \"New Shop\""), out);
            // No price was ever set, so the new item takes the default of 10.00.
            assertTrue(out.contains("  0: BREAD x5 \"\" | Buy price: $10.00"), out);

            out = host.run("click alice 0", "money alice");
            assertTrue(out.contains("[alice] dtlTraders > You bought Bread for 10.00."), out);
            // 25 less the 10.00 price leaves 15.00.
            assertTrue(out.contains("alice has 15.00"), out);

            // The item lands under buy-items because a new editor starts in buy mode.
            ConfigurationSection item = page(host, "farm").getConfigurationSection("buy-items.0");
            assertEquals("tradable", item.getString("type"));
            assertEquals(Material.BREAD, item.getItemStack("item").getType());
            assertEquals(10.0, item.getDouble("trade-price"));
        }
    }

    @Test
    void theModeSelectorSwitchesTheEditorAndAnItemPlacedGoesToThatModeOnly() {
        try (Host host = new Host(dir)) {
            // Each click on the mode selector moves one step, buy to sell to trade, and each show
            // captures the selector item at that point.
            String out = host.run("join bob op", "give bob COAL 2", "bob: /dtltraders create farm",
                    "bob: /dtltraders edit farm", "click bob 50", "show bob", "click bob 50", "show bob");
            // The selector item names the mode now being edited: a gold ingot for sell, then a
            // diamond for trade.
            assertTrue(out.contains("  50: GOLD_INGOT x1 \"Sell shop\""), out);
            assertTrue(out.contains("  50: DIAMOND x1 \"Trade shop\""), out);

            // The editor is still in trade mode, so the coal placed on slot 0 is stored under
            // trade-items.
            host.run("click bob 54", "click bob 0", "close bob");
            ConfigurationSection page = page(host, "farm");
            assertEquals("trade", page.getString("trade-items.0.type"));
            assertEquals(Material.COAL, page.getItemStack("trade-items.0.item").getType());
            // Neither other mode gets a section, so a placed item belongs to one mode only.
            assertNull(page.getConfigurationSection("buy-items"));
            assertNull(page.getConfigurationSection("sell-items"));

            // A shop opens in its buy view, where slot 0 stays empty.
            out = host.run("bob: /dtltraders open farm", "show bob");
            assertFalse(out.contains("  0: COAL"), out);
            // Two selector clicks take the buy view to trade, where the coal shows.
            out = host.run("click bob 50", "click bob 50", "show bob");
            assertTrue(out.contains("bob opened \"New Shop - trade\" (54)"), out);
            assertTrue(out.contains("  0: COAL x2"), out);
        }
    }

    @Test
    void anEmptiedSlotLosesItsItemAndAnUntouchedOneKeepsItsIdAndSettings() {
        // The file is written before the Host starts, so the plug-in loads it at start-up.
        Host.writeShop(dir, "farm", BREAD_AND_APPLES);
        try (Host host = new Host(dir)) {
            // bob takes the apple out of slot 1 into his own slot 0 (raw 27 in a 27-slot view)
            host.run("join bob op", "bob: /dtltraders edit farm", "click bob 1", "click bob 27", "close bob");

            ConfigurationSection page = page(host, "farm");
            // The untouched bread keeps its id 1001 and price 7 from the file, not the defaults.
            assertEquals(1001, page.getInt("buy-items.0.id"));
            assertEquals(7.0, page.getDouble("buy-items.0.trade-price"));
            // The emptied slot loses its whole section, not just the item.
            assertNull(page.getConfigurationSection("buy-items.1"));
            String out = host.run("bob: /dtltraders open farm", "show bob");
            assertTrue(out.contains("  0: BREAD x4 \"\" | Buy price: $7.00"), out);
            assertFalse(out.contains("  1: APPLE"), out);
        }
    }

    @Test
    void aMovedItemKeepsItsIdAndSettingsAndSwappedItemsKeepTheirOwn() {
        Host.writeShop(dir, "farm", BREAD_AND_APPLES);
        try (Host host = new Host(dir)) {
            // bob moves the bread from slot 0 to slot 5
            host.run("join bob op", "bob: /dtltraders edit farm", "click bob 0", "click bob 5", "close bob");
            ConfigurationSection page = page(host, "farm");
            // The section follows the item: slot 0 is gone and slot 5 carries the old id and
            // price.
            assertNull(page.getConfigurationSection("buy-items.0"));
            assertEquals(1001, page.getInt("buy-items.5.id"));
            assertEquals(7.0, page.getDouble("buy-items.5.trade-price"));

            // Alice has 20 money and buys one bundle at 7.
            String out = host.run("join alice", "perm alice dtltraders.open", "money alice 20",
                    "alice: /dtltraders open farm", "show alice", "click alice 5", "money alice", "show alice");
            assertTrue(out.contains("  5: BREAD x4 \"\" | Buy price: $7.00\n"), out);
            // 20 less 7 leaves 13.
            assertTrue(out.contains("alice has 13.00"), out);
            // The bought bread goes to alice's first inventory slot, raw 27 in the 27-slot view.
            // endsWith proves it is the last line shown.
            assertTrue(out.endsWith("alice inventory\n  27: BREAD x4 \"\"\n"), out);

            // then swaps the bread (slot 5) and the apples (slot 1)
            host.run("close alice", "bob: /dtltraders edit farm", "click bob 5", "click bob 1", "click bob 5", "close bob");
            // The three clicks pick up the bread, swap it for the apples on slot 1 and put the
            // apples on slot 5. Each section follows its item, so the apples keep 1002 at 3 and
            // the bread keeps 1001 at 7.
            page = page(host, "farm");
            assertEquals(1002, page.getInt("buy-items.5.id"));
            assertEquals(3.0, page.getDouble("buy-items.5.trade-price"));
            assertEquals(1001, page.getInt("buy-items.1.id"));
            assertEquals(7.0, page.getDouble("buy-items.1.trade-price"));
        }
    }

    @Test
    void stoppingTheServerSavesAnOpenEditor() {
        try (Host host = new Host(dir)) {
            // The editor is left open with coal on slot 3, and no close is sent.
            host.run("join bob op", "give bob COAL", "bob: /dtltraders create farm", "bob: /dtltraders edit farm",
                    "click bob 54", "click bob 3");
            // restart sends "stop" first; the check below shows that the open editor's contents
            // were saved during that stop.
            host.restart();
            // The new server starts without players, so bob has to join again.
            String out = host.run("join bob op", "bob: /dtltraders open farm", "show bob");
            // The coal got the default price of 10.00, like any newly placed item.
            assertTrue(out.contains("  3: COAL x1 \"\" | Buy price: $10.00"), out);
        }
    }

    @Test
    void theExitSelectorClosesTheEditorAndSavesIt() {
        try (Host host = new Host(dir)) {
            // Raw 48 in the 54-slot editor is the exit selector.
            String out = host.run("join bob op", "give bob COAL", "bob: /dtltraders create farm",
                    "bob: /dtltraders edit farm", "click bob 54", "click bob 0", "click bob 48", "show bob");
            assertTrue(out.contains("bob closed \"New Shop\""), out);
            assertTrue(out.contains("bob has no view open"), out);
            // The file is read straight after the exit click, so that click saves without a
            // separate close.
            assertEquals(Material.COAL, page(host, "farm").getItemStack("buy-items.0.item").getType());
        }
    }
}
