/*
 * Plays shops through console lines. Each test writes shop YAML into a temporary folder, usually
 * FARM or a copy changed by text replacement. It then starts a Host on that folder and checks the
 * printed output and files. FARM's items cover bundle prices, shift and typed amounts, trade
 * limits, permissions and trades with needed and obtainable items. OLD_FARM serves the upgrade
 * test. In the 27-slot views raw 21 is the exit, 23 the mode selector, and 27 onward the player's
 * inventory. tail, modes and count pick apart the collected output.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shops and OptEco selling, played through the stand-in server's console. */
class ShopTest {

    /**
     * Buy: bread (stack sale, custom input), apples (limit 3, reset 60 s), cake (item permission), a
     * head with a skin, a sign. Trade: wheat for an emerald and a diamond, a plain head for an
     * emerald, wheat and a price for a command.
     */
    static final String FARM = """
            title: '&2Farm Shop'
            permission: none
            default-shop: buy
            buy-shop-enabled: true
            sell-shop-enabled: true
            trade-shop-enabled: true
            pages:
              page-0:
                size: 27
                name: Farm
                permission: ''
                buy-items:
                  0:
                    id: 1001
                    type: tradable
                    item: {type: BREAD, amount: 4}
                    trade-price: 10
                    show-price: true
                    trade-limit: -1
                    permission: ''
                    custom-input-enabled: true
                    stack-sale-enabled: true
                  1:
                    id: 1002
                    type: tradable
                    item: {type: APPLE, amount: 2}
                    trade-price: 3
                    trade-limit: 3
                    limit-reset-seconds: 60
                    show-limit-time: true
                    permission: ''
                  2:
                    id: 1003
                    type: tradable
                    item: {type: CAKE}
                    trade-price: 1
                    trade-limit: -1
                    permission: farm.cake
                  3:
                    id: 1007
                    type: tradable
                    item: {==: org.bukkit.inventory.ItemStack, type: PLAYER_HEAD, meta: {skull-owner: bob, textures: skin-of-bob}}
                    trade-price: 1
                    trade-limit: -1
                    permission: ''
                  8:
                    id: 1004
                    type: static
                    item: {type: OAK_SIGN, name: '&eWelcome!'}
                sell-items:
                  0:
                    id: 1005
                    type: tradable
                    item: {type: WHEAT, amount: 8}
                    trade-price: 5
                    show-price: true
                    trade-limit: -1
                    permission: ''
                    custom-input-enabled: true
                    stack-sale-enabled: true
                trade-items:
                  4:
                    id: 1006
                    type: trade
                    item: {type: EMERALD, name: '&aEmerald for wheat'}
                    show-needed-items: true
                    show-obtainable-items: true
                    trade-price: 2
                    needed-items:
                      trade-item-0:
                        item: {==: org.bukkit.inventory.ItemStack, type: WHEAT, amount: 32}
                    obtainable-items:
                      obtainable-item-0:
                        item: {==: org.bukkit.inventory.ItemStack, type: EMERALD, amount: 1}
                      obtainable-item-1:
                        item: {==: org.bukkit.inventory.ItemStack, type: DIAMOND, amount: 1}
                    trade-limit: -1
                    broadcast-message: ''
                    permission: ''
                  5:
                    id: 1008
                    type: trade
                    item: {type: PAPER}
                    trade-price: 2
                    needed-items:
                      trade-item-0:
                        item: {==: org.bukkit.inventory.ItemStack, type: WHEAT, amount: 8}
                    on-trade-commands:
                      0: {executor: CONSOLE, command: 'say traded'}
                    trade-limit: -1
                    permission: ''
                  6:
                    id: 1009
                    type: trade
                    item: {type: EMERALD}
                    needed-items:
                      trade-item-0:
                        item: {==: org.bukkit.inventory.ItemStack, type: PLAYER_HEAD}
                    obtainable-items:
                      obtainable-item-0:
                        item: {==: org.bukkit.inventory.ItemStack, type: EMERALD, amount: 1}
                    trade-limit: -1
                    permission: ''
            """;

    /** The same kind of shop as written before 6.0: no item permission or broadcast keys, "custom-input". */
    static final String OLD_FARM = """
            title: '&2Farm Shop'
            pages:
              page-0:
                size: 27
                buy-items:
                  0:
                    id: 1001
                    type: tradable
                    item: {type: BREAD, amount: 4}
                    trade-price: 10
                    show-price: true
                    custom-input: true
                    trade-limit: -1
                trade-items:
                  4:
                    id: 1006
                    type: trade
                    item: {type: EMERALD}
                    show-needed-items: true
                    needed-items:
                      trade-item-0:
                        item: {==: org.bukkit.inventory.ItemStack, type: WHEAT, amount: 32}
                    obtainable-items:
                      obtainable-item-0:
                        item: {==: org.bukkit.inventory.ItemStack, type: EMERALD, amount: 1}
                    trade-limit: -1
            """;

    /**
     * Lines most tests share: alice joins, gets the open permission and opens the shop named farm.
     */
    static final String JOIN = "join alice", OPEN_PERM = "perm alice dtltraders.open", OPEN = "alice: /dtltraders open farm";

    /**
     * Each test gets a new empty folder, so shops, config and saved limit counts never carry over
     * between tests.
     */
    @TempDir
    Path dir;

    /**
     * Writes FARM as farm.yml before the start and passes the options on to the Host, such as
     * "--with", "OptEco". Tests that need another shop beside it write that shop before calling
     * this.
     */
    private Host farm(String... options) {
        Host.writeShop(dir, "farm", FARM);
        return new Host(dir, options);
    }

    @Test
    void openShowsDefaultModeItemsWithPricesAndBothSelectors() {
        try (Host host = farm()) {
            // FARM's default-shop is buy, so only buy items appear: wheat (sell) and slot 4
            // (trade) are absent. The sign's "&eWelcome!" shows as "Welcome!" with the colour code
            // stripped.
            String out = host.run(JOIN, OPEN_PERM, OPEN, "show alice");
            assertTrue(out.contains("alice opened \"Farm Shop - buy\" (27)"), out);
            assertTrue(out.contains("  0: BREAD x4 \"\" | Buy price: $10.00\n"), out);
            assertTrue(out.contains("  8: OAK_SIGN x1 \"Welcome!\"\n"), out);
            assertTrue(out.contains("  21: BARRIER x1 \"Exit\"\n"), out);
            assertTrue(out.contains("  23: EMERALD x1 \"Buy shop\"\n"), out);
            assertFalse(out.contains("WHEAT") || out.contains("  4: "), "sell and trade items stay hidden\n" + out);
        }
    }

    @Test
    void buyWithLeftShiftAndTypedAmount() {
        try (Host host = farm()) {
            // Trace from 200: a left click buys one bundle of 4 bread for 10, leaving 190. Shift
            // buys 64 bread, 16 bundles at 10, for 160, leaving 30. Right click opens the "Repair
            // & Name" input, and typing 2 buys 2 bread at 10/4 each, 5.00, leaving 25. That is 4 +
            // 64 + 2 = 70 bread, which shows as 64 and 6.
            String out = host.run(JOIN, OPEN_PERM, "money alice 200", OPEN, "click alice 0", "money alice",
                    "click alice 0 shift", "money alice", "click alice 0 right", "type alice 2", "money alice", "show alice");
            assertTrue(out.contains("[alice] dtlTraders > You bought Bread for 10.00.\nalice closed"), out);
            assertTrue(out.contains("alice has 190.00 (Vault)"), out);
            assertTrue(out.contains("[alice] dtlTraders > You bought Bread for 160.00."), out);
            assertTrue(out.contains("alice has 30.00 (Vault)"), out);
            assertTrue(out.contains("alice opened \"Repair & Name\" (3)"), out);
            assertTrue(out.contains("[alice] dtlTraders > You bought Bread for 5.00."), out);
            assertTrue(out.contains("alice has 25.00 (Vault)"), out);
            assertTrue(out.contains("  27: BREAD x64 \"\"\n  28: BREAD x6 \"\"\n"), out);

            // with one slot free, the bread that does not fit is dropped, not lost
            out = host.run("money alice 1000", "give alice STONE 2112", "click alice 0 right", "type alice 200");
            // 2112 stone fills 33 slots and the bread fills 2, leaving one of the 36 slots free.
            // 200 bread at 2.50 costs 500.00; 58 top up the 6-bread stack and 64 fill the free
            // slot, so 200 - 122 = 78 are dropped.
            assertTrue(out.contains("dropped BREAD x78") && out.contains("You bought Bread for 500.00."), out);
        }
    }

    @Test
    void buyRefusalsLeaveMoneyAndInventory() {
        try (Host host = farm()) {
            // With no money the left click is refused 10.00 short, and a typed amount that is not
            // a number is refused too.
            String out = host.run(JOIN, OPEN_PERM, "money alice 0", OPEN, "click alice 0", "click alice 0 right",
                    "type alice lots", "money alice", "show alice");
            assertTrue(out.contains("[alice] dtlTraders > You need 10.00 more to buy this!"), out);
            assertTrue(out.contains("[alice] dtlTraders > lots is not a number!"), out);
            assertTrue(out.contains("alice has 0.00 (Vault)"), out);
            // tail limits the check to alice's inventory, since the shop's own bread line also
            // says BREAD.
            assertFalse(tail(out).contains("BREAD"), out);
        }
    }

    @Test
    void sellWithLeftShiftAndTypedAmountThenTooFewItems() {
        try (Host host = farm()) {
            // Trace with 80 wheat in the sell view: a left click sells 8 for 5. Shift sells 64 as
            // 8 bundles for 40, making 45. Typing 4 sells half a bundle for 2.50, making 47.50.
            // That leaves 80 - 76 = 4 wheat.
            String out = host.run(JOIN, OPEN_PERM, "money alice 0", "give alice WHEAT 80", OPEN, "click alice 23",
                    "show alice", "click alice 0", "money alice", "click alice 0 shift", "money alice",
                    "click alice 0 right", "type alice 4", "money alice");
            assertTrue(out.contains("  0: WHEAT x8 \"\" | Sell reward: $5.00\n"), out);
            assertTrue(out.contains("[alice] dtlTraders > You sold Wheat for 5.00.\n"), out);
            assertTrue(out.contains("alice has 5.00 (Vault)"), out);
            assertTrue(out.contains("[alice] dtlTraders > You sold Wheat for 40.00.\n"), out);
            assertTrue(out.contains("alice has 45.00 (Vault)"), out);
            assertTrue(out.contains("[alice] dtlTraders > You sold Wheat for 2.50.\n"), out);
            assertTrue(out.endsWith("alice has 47.50 (Vault)\n"), out);

            out = host.run("click alice 0", "money alice", "show alice");
            // Four wheat is below the 8-wheat bundle, so the sale is refused and the balance stays
            // 47.50.
            assertTrue(out.startsWith("[alice] dtlTraders > You don't have enough items to sell!\n"
                    + "alice has 47.50 (Vault)\n"), out);
            assertTrue(tail(out).endsWith(": WHEAT x4 \"\"\n"), out);
        }
    }

    @Test
    void tradeTakesNeededItemsGivesObtainableAndChargesPrice() {
        // The eight-space prefix matches only the item-level lines, so the page's four-space
        // permission line stays, and "permission: farm.cake" is not matched.
        Host.writeShop(dir, "farm", FARM.replace("        broadcast-message: ''\n", "").replace("        permission: ''\n", ""));
        try (Host host = new Host(dir)) {
            // hand-written items without broadcast-message or permission save, reload and show
            String out = host.run("console dtltraders save", "console dtltraders loadconfig", "console dtltraders info");
            assertTrue(out.contains("Done reloading!") && out.contains("dtlTraders v"), out);
            // The item saved back gains broadcast-message even though the hand-written file left
            // it out.
            assertTrue(host.read("shops/farm.yml").contains("broadcast-message: ''"), host.read("shops/farm.yml"));

            // Right-clicking the selector steps backward, buy to trade. The trade takes 32 of the
            // 40 wheat and the price of 2 from 3, leaving 1.00, 8 wheat, an emerald and a diamond.
            out = host.run(JOIN, OPEN_PERM, "money alice 3", "give alice WHEAT 40", OPEN, "click alice 23 right",
                    "click alice 4", "money alice", "show alice");
            assertTrue(out.contains("alice opened \"Farm Shop - trade\" (27)"), out);
            assertTrue(out.contains("[alice] dtlTraders > Trade completed."), out);
            assertTrue(out.contains("alice has 1.00 (Vault)"), out);
            assertTrue(out.contains("  27: WHEAT x8 \"\"\n  28: EMERALD x1 \"\"\n  29: DIAMOND x1 \"\"\n"), out);

            // The first click fails with only 8 wheat. After 32 more wheat the second click fails
            // on money: it needs 2 and alice has 1.
            out = host.run("click alice 4", "give alice WHEAT 32", "click alice 4", "money alice", "show alice");
            assertTrue(out.startsWith("[alice] dtlTraders > You don't have enough items to trade!\n"), out);
            assertTrue(out.contains("[alice] dtlTraders > You need 1.00 more to trade this!"), out);
            assertFalse(out.contains("Trade completed"), out);
            assertTrue(out.contains("alice has 1.00 (Vault)"), out);
            assertTrue(out.contains("  27: WHEAT x40 \"\"\n  28: EMERALD x1 \"\"\n"), "nothing taken while the price is short\n" + out);

            // stored on-trade commands never run, so that item gives nothing and takes nothing
            out = host.run("money alice 5", "click alice 5", "money alice", "show alice");
            assertFalse(out.contains("Trade completed") || out.contains("traded"), out);
            assertTrue(out.contains("alice has 5.00 (Vault)") && out.contains("  27: WHEAT x40 \"\"\n"), out);

            // a plain head is needed: a head with a skin bought from the shop is not taken for it
            out = host.run("click alice 23", "click alice 3", "click alice 23 right", "click alice 6", "show alice");
            assertTrue(out.contains("You don't have enough items to trade!"), out);
            assertTrue(out.contains(": PLAYER_HEAD x1 \"\"\n"), out);

            // with one slot free, the second stack obtained is dropped, not lost
            out = host.run("join bob", "perm bob dtltraders.open", "money bob 2", "give bob WHEAT 40", "give bob STONE 2176",
                    "bob: /dtltraders open farm", "click bob 23 right", "click bob 4");
            assertTrue(out.contains("dropped DIAMOND x1") && out.contains("[bob] dtlTraders > Trade completed."), out);

            // Restarted with GemsEconomy and its Valis currency, so the shortfall message names
            // the currency. Alice has to join again, with 1 money against a price of 2.
            host.restart("--with", "GemsEconomy=Valis");
            out = host.run(JOIN, OPEN_PERM, "money alice 1", "give alice WHEAT 32", OPEN, "click alice 23 right",
                    "click alice 4");
            assertTrue(out.contains("[alice] dtlTraders > You need 1.00 Valis more to trade this!"), out);
        }
    }

    @Test
    void modeSelectorCyclesBothWaysExitClosesAndStaticItemDoesNothing() {
        try (Host host = farm()) {
            host.run(JOIN, OPEN_PERM, OPEN);
            // Left clicks go forward, sell, trade, buy; right clicks go back, trade, sell, buy.
            // modes lists the view title opened after each click.
            String out = host.run("click alice 23", "click alice 23", "click alice 23",
                    "click alice 23 right", "click alice 23 right", "click alice 23 right");
            assertEquals(List.of("sell", "trade", "buy", "trade", "sell", "buy"), modes(out), out);
            // Clicking the static sign prints nothing at all.
            assertEquals("", host.run("click alice 8"));
            // Raw 21 is the exit, and it closes the view.
            assertEquals("alice closed \"Farm Shop - buy\"\n", host.run("click alice 21"));
            assertTrue(host.run("show alice").startsWith("alice has no view open"));
        }
    }

    @Test
    void modeSelectorClickDoesNotReachTheItemUnderIt() {
        // The "hidden" shop moves the sell wheat to slot 23, the mode selector's slot.
        Host.writeShop(dir, "hidden", FARM.replace("sell-items:\n      0:", "sell-items:\n      23:"));
        // farm() writes farm.yml too, though this test opens hidden.
        try (Host host = farm()) {
            String out = host.run(JOIN, OPEN_PERM, "give alice WHEAT 8", "alice: /dtltraders open hidden", "click alice 23", "money alice");
            // The click only switches to sell: no wheat is sold and alice stays at 0.00.
            assertEquals(List.of("buy", "sell"), modes(out), out);
            assertFalse(out.contains("You sold"), out);
            assertTrue(out.contains("alice has 0.00 (Vault)"), out);
        }
    }

    @Test
    void tradeLimitStopsBuyingResetsOnTheClockAndSurvivesRestart() {
        try (Host host = farm()) {
            // a countdown that passed its reset with no count held starts again
            String out = host.run(JOIN, OPEN_PERM, "money alice 100", "tick 1300", OPEN, "show alice");
            assertTrue(Pattern.compile("1: APPLE x2 \"\" \\| Limit resets in: \\d+ seconds").matcher(out).find(), out);

            // The apples come in bundles of 2 at 3.00 under a limit of 3. The first buy takes 2,
            // and the second is cut to the 1 left for 1.50. The third click and the one after 200
            // ticks are both refused, hence two refusals.
            out = host.run("click alice 1", "click alice 1", "click alice 1", "tick 200", "click alice 1");
            assertTrue(out.contains("You bought Apple for 3.00."), out);
            assertTrue(out.contains("You bought Apple for 1.50."), "the last buy is cut to the one apple left\n" + out);
            assertEquals(2, count(out, "You reached the trade limit of this item."), out);

            // The server restarts, so the count must come back from disk.
            host.restart();
            out = host.run(JOIN, OPEN_PERM, "money alice 100", OPEN, "click alice 1");
            assertTrue(out.contains("You reached the trade limit of this item."), "count kept in data.dat\n" + out);
            // After the clock passes the reset, a full bundle sells again at 3.00.
            out = host.run("tick 1300", "click alice 1");
            assertTrue(out.contains("You bought Apple for 3.00."), out);
            // Stopped here so that the next Host can start on the same folder. This Host's close
            // then sees the server is no longer running.
            host.run("stop");
        }
        // a limit lowered below what was traded refuses, and charges or pays nothing
        Host.writeShop(dir, "farm", FARM.replace("trade-limit: 3", "trade-limit: 1"));
        // With 2 apples counted since the reset and the limit now 1, the click is refused and the
        // balance stays exactly 100.00.
        try (Host host = new Host(dir)) {
            String out = host.run(JOIN, OPEN_PERM, "money alice 100", OPEN, "click alice 1", "money alice");
            assertTrue(out.contains("You reached the trade limit of this item."), out);
            assertTrue(out.endsWith("alice has 100.00 (Vault)\n"), out);
        }
    }

    @Test
    void shopPermissionDisabledShopAndItemPermission() {
        // vip needs farm.vip, and closed turns off all three modes because replace changes every
        // "-shop-enabled: true".
        Host.writeShop(dir, "vip", FARM.replace("permission: none", "permission: farm.vip"));
        Host.writeShop(dir, "closed", FARM.replace("-shop-enabled: true", "-shop-enabled: false"));
        try (Host host = farm()) {
            String out = host.run(JOIN, OPEN_PERM, "alice: /dtltraders open vip");
            assertTrue(out.endsWith("[alice] dtlTraders > You don't have permission to do that!\n"), out);
            assertFalse(out.contains("opened"), out);
            assertTrue(host.run("perm alice farm.vip", "alice: /dtltraders open vip").contains("alice opened \"Farm Shop - buy\""));
            // The cake on slot 2 needs farm.cake, which alice lacks, so her 10 money stays.
            out = host.run("money alice 10", "click alice 2", "money alice");
            assertTrue(out.contains("[alice] dtlTraders > You don't have permission to buy this item!"), out);
            assertTrue(out.contains("alice has 10.00 (Vault)"), out);

            out = host.run("close alice", "alice: /dtltraders open closed");
            assertTrue(out.endsWith("[alice] dtlTraders > This shop is disabled!\n"), out);
            assertFalse(out.contains("opened"), out);
        }
    }

    @Test
    void modeSelectorSkipsDisabledModesAndIsHiddenWithOneMode() throws IOException {
        Host.writeShop(dir, "nosell", FARM.replace("sell-shop-enabled: true", "sell-shop-enabled: false"));
        Host.writeShop(dir, "buyonly", FARM.replace("sell-shop-enabled: true", "sell-shop-enabled: false")
                .replace("trade-shop-enabled: true", "trade-shop-enabled: false"));
        try (Host host = farm()) {
            // one serialized buy item in config.yml serves both shops, and each names its own next mode
            Path config = host.dataFolder().resolve("config.yml");
            Files.writeString(config, Files.readString(config).replace("  buy:\n    item:\n",
                    "  buy:\n    name: 'Next: %next_page%'\n    item:\n      ==: org.bukkit.inventory.ItemStack\n"));
            host.run("console dtltraders loadconfig");
            // In farm the mode after buy is sell.
            assertTrue(host.run(JOIN, OPEN_PERM, OPEN, "show alice").contains("  23: EMERALD x1 \"Next: sell\"\n"));
            // With sell off, nosell names trade as next and cycles only between buy and trade,
            // both ways: buy, trade, buy, then trade, buy backward.
            String out = host.run("close alice", "alice: /dtltraders open nosell", "show alice", "click alice 23", "click alice 23",
                    "click alice 23 right", "click alice 23 right");
            assertTrue(out.contains("  23: EMERALD x1 \"Next: trade\"\n"), out);
            assertEquals(List.of("buy", "trade", "buy", "trade", "buy"), modes(out), out);
            // With one mode left no selector is shown, but the exit stays at 21.
            out = host.run("close alice", "alice: /dtltraders open buyonly", "show alice");
            assertTrue(out.contains("  21: BARRIER x1 \"Exit\"\n"), out);
            assertFalse(out.contains("  23: "), out);
        }
    }

    @Test
    void pre6DataFolderIsBackedUpAndItsShopUpgraded() throws Exception {
        Files.createDirectories(dir.resolve("plugins/dtlTraders"));
        // Version 5.5.0 in config.yml makes the plug-in treat the folder as pre-6.0.
        Files.writeString(dir.resolve("plugins/dtlTraders/config.yml"), "version: 5.5.0\n");
        Host.writeShop(dir, "farm", OLD_FARM);
        try (Host host = new Host(dir)) {
            assertTrue(host.startOutput().contains("Found an old version dtlTraders"), host.startOutput());
            Path backup = dir.resolve("plugins/dtlTraders (pre-v6.0.0 backup)");
            // The backup holds the old shop exactly as written.
            assertEquals(OLD_FARM, Files.readString(backup.resolve("shops/farm.yml")));
            String shop = host.read("shops/farm.yml");
            // The upgrade renames custom-input to custom-input-enabled, adds broadcast-message and
            // rewrites config.yml with version 6.2.5.
            assertTrue(shop.contains("custom-input-enabled: true") && !shop.contains("custom-input:"), shop);
            assertTrue(shop.contains("broadcast-message: ''"), shop);
            assertTrue(host.read("config.yml").startsWith("version: 6.2.5"));

            // Typing 2 buys 2 bread at 10/4, 5.00 from 50. The upgraded trade still lists what it
            // needs in its lore.
            String out = host.run(JOIN, OPEN_PERM, "money alice 50", OPEN, "click alice 0 right", "type alice 2",
                    "money alice", "click alice 23 right", "show alice");
            assertTrue(out.contains("[alice] dtlTraders > You bought Bread for 5.00."), out);
            assertTrue(out.contains("alice has 45.00 (Vault)"), out);
            assertTrue(out.contains("  4: EMERALD x1 \"\" | You need: | - Wheat x32"), out);
        }
    }

    @Test
    void optEcoSalePaysPointsAndNamesTheSymbol() {
        // Started with OptEco, so the sale pays points, the message adds "points" and the balance
        // reports OptEco.
        try (Host host = farm("--with", "OptEco")) {
            String out = host.run(JOIN, OPEN_PERM, "money alice 0", "give alice WHEAT 8", OPEN, "click alice 23",
                    "click alice 0", "money alice");
            assertTrue(out.contains("[alice] dtlTraders > You sold Wheat for 5.00 points."), out);
            assertTrue(out.endsWith("alice has 5.00 (OptEco)\n"), out);
        }
    }

    /** The player's inventory part of the last show. */
    private static String tail(String out) {
        // Takes the text from the last "alice inventory" on. If that text is absent, lastIndexOf
        // gives -1 and substring throws.
        return out.substring(out.lastIndexOf("alice inventory"));
    }

    /** The modes of the views opened, in order. */
    private static List<String> modes(String out) {
        // Only views titled "Farm Shop" count; the other shops written here keep that title. \w+
        // stops at the closing quote.
        return Pattern.compile("opened \"Farm Shop - (\\w+)\"").matcher(out).results().map(m -> m.group(1)).toList();
    }

    private static int count(String out, String part) {
        // Pattern.quote makes the dot in the messages literal, and limit -1 keeps trailing empty
        // parts so a match at the very end still counts. For example, "x.a.x" split on "x" gives
        // three parts, so two matches.
        return out.split(Pattern.quote(part), -1).length - 1;
    }
}
