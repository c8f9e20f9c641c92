/*
 * Tests the /dtltraders commands end to end by running scripts on a Host and checking its captured
 * output and the shop files it writes. FARM is the shared shop file, and CitizensTest uses it too.
 * opened builds the line printed when the farm shop opens in buy mode, and slots keeps only the
 * filled-slot lines of a "show". Each test gets a fresh temporary folder.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /dtltraders info, loadconfig, save, open, create and the usage lines. */
class CommandTest {

    /** A 27-slot shop selling 4 bread for 10 at slot 0 (exit selector at 21, mode selector at 23). */
    static final String FARM = """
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
                    trade-limit: -1
                    permission: ''
            """;

    /**
     * The line format is the player, the title and mode in quotes, then the size, for example
     * alice opened "Farm Shop - buy" (27).
     */
    static String opened(String player) {
        return player + " opened \"Farm Shop - buy\" (27)";
    }

    /** The filled slots that a "show" printed. */
    static List<String> slots(String out) {
        // Keeps lines made of two spaces, a slot number and a colon, which is how "show" prints a
        // filled slot.
        return out.lines().filter(line -> line.matches("  \\d+: .*")).toList();
    }

    @TempDir
    Path dir;

    @Test
    void infoAnswersAPlayerWithThePermissionAndTheConsole() {
        // alice has only the info permission. The console needs none.
        try (Host host = new Host(dir)) {
            String out = host.run("join alice", "perm alice dtltraders.info", "alice: /dtltraders info",
                    "console dtltraders info");
            assertTrue(out.contains("[alice] dtlTraders > dtlTraders v6.2.5"), out);
            assertTrue(out.contains("[console] dtlTraders > dtlTraders v6.2.5"), out);
        }
    }

    @Test
    void loadconfigReadsChangedMessagesAndShopsKeepWhatTheyHeld() throws IOException {
        // The extra line gives farm's bread custom-input-enabled, which the later right clicks
        // rely on to open the "Repair & Name" prompt.
        Host.writeShop(dir, "farm", FARM.replace("permission: ''", "permission: ''\n        custom-input-enabled: true"));
        Host.writeShop(dir, "mine", FARM.replace("BREAD", "COAL"));
        try (Host host = new Host(dir)) {
            Path messages = host.dataFolder().resolve("messages.yml");
            Files.writeString(messages, Files.readString(messages)
                    .replace("Done reloading!", "Reloaded anew!")
                    .replace("Buy price: &a$%price%", "Costs &a%price%"));
            // the reload writes the shops before it reads them back
            Files.delete(host.dataFolder().resolve("shops/mine.yml"));
            // and bob's open editor holds an unsaved diamond
            String out = host.run("join bob op", "give bob DIAMOND 3", "bob: /dtltraders edit farm",
                    "click bob 27", "click bob 1", "console dtltraders loadconfig");
            assertTrue(out.contains("[console] dtlTraders > Reloaded anew!"), out);
            // The reload closes bob's editor, which applies the diamond edit before the shops are
            // written.
            assertTrue(out.contains("bob closed \"Farm Shop\""), out);

            out = host.run("bob: /dtltraders open farm", "show bob", "close bob", "bob: /dtltraders open mine", "show bob");
            // "Costs" in place of "Buy price: $" shows that the changed messages file was read.
            assertTrue(out.contains("  0: BREAD x4 \"\" | Costs 10.00"), out);
            assertTrue(out.contains("  1: DIAMOND x3 \"\" | Costs 10.00"), out);
            assertTrue(out.contains("  0: COAL x4 \"\" | Costs 10.00"), out);

            // amount prompts open, one and then two, are all closed and the plug-in goes on
            String reloaded = "[console] dtlTraders > Reloaded anew!\n[console] dtlTraders > dtlTraders v6.2.5\n";
            // Right-clicking the bread opens an amount prompt, and the reload must close it.
            out = host.run("close bob", "bob: /dtltraders open farm", "click bob 0 right", "console dtltraders loadconfig",
                    "console dtltraders info");
            assertTrue(out.contains("bob closed \"Repair & Name\""), out);
            // endsWith checks that nothing is printed after the reload and info replies, so the
            // plug-in keeps answering.
            assertTrue(out.endsWith(reloaded), out);
            out = host.run("join alice op", "alice: /dtltraders open farm", "click alice 0 right",
                    "bob: /dtltraders open farm", "click bob 0 right", "console dtltraders loadconfig", "console dtltraders info");
            assertTrue(out.contains("alice closed \"Repair & Name\"") && out.contains("bob closed \"Repair & Name\""), out);
            assertTrue(out.endsWith(reloaded), out);
        }
    }

    @Test
    void saveWritesEveryShopFile() throws IOException {
        Host.writeShop(dir, "farm", FARM);
        Host.writeShop(dir, "mine", FARM.replace("BREAD", "COAL"));
        try (Host host = new Host(dir)) {
            // Both files are deleted, so the save below must rewrite them from the shops held in
            // memory.
            Files.delete(host.dataFolder().resolve("shops/farm.yml"));
            Files.delete(host.dataFolder().resolve("shops/mine.yml"));

            String out = host.run("console dtltraders save");
            assertTrue(out.contains("[console] dtlTraders > All shops saved!"), out);
            assertTrue(host.read("shops/farm.yml").contains("type: BREAD"));
            assertTrue(host.read("shops/mine.yml").contains("type: COAL"));
        }
    }

    @Test
    void openShowsAKnownShopToAPlayerWithThePermission() {
        Host.writeShop(dir, "farm", FARM);
        Host.writeShop(dir, "mine", FARM.replace("BREAD", "COAL"));
        try (Host host = new Host(dir)) {
            // Without the open permission alice gets the refusal and nothing opens.
            String out = host.run("join alice", "alice: /dtltraders open farm");
            assertTrue(out.contains("[alice] dtlTraders > You don't have permission to do that!"), out);
            assertFalse(out.contains("opened"), out);

            // An unknown name is refused by name, and the console is refused before its shop is
            // even looked up.
            out = host.run("perm alice dtltraders.open", "alice: /dtltraders open barn", "console dtltraders open farm");
            assertTrue(out.contains("[alice] dtlTraders > There is no shop named barn!"), out);
            assertTrue(out.contains("[console] dtlTraders > Only players can use this command!"), out);
            assertFalse(out.contains("opened"), out);

            // Both the subcommand and the shop name match despite their case.
            out = host.run("alice: /dtltraders OPEN Farm", "show alice");
            assertTrue(out.contains(opened("alice")), out);
            assertTrue(out.contains("  0: BREAD x4 \"\" | Buy price: $10.00"), out);

            // another shop opened over this one shows its own items
            out = host.run("alice: /dtltraders open mine", "show alice");
            // The second open replaces the view, so the show lists coal rather than bread.
            assertTrue(out.contains("  0: COAL x4 \"\" | Buy price: $10.00"), out);
        }
    }

    @Test
    void createMakesAnEmptyShopAndRefusesATakenName() {
        Host.writeShop(dir, "farm", FARM);
        try (Host host = new Host(dir)) {
            // alice gets exactly the two permissions she needs to create the shop and open it.
            String out = host.run("join alice", "perm alice dtltraders.shop.create", "perm alice dtltraders.open",
                    "alice: /dtltraders create barn", "alice: /dtltraders open barn", "show alice");
            assertTrue(out.contains("[alice] dtlTraders > Shop barn created!"), out);
            // A new shop has the default title "New Shop" and 54 slots.
            assertTrue(out.contains("alice opened \"New Shop - buy\" (54)"), out);
            // The new shop holds no items, only the exit and mode selectors at slots 48 and 50.
            assertEquals(List.of("  48: BARRIER x1 \"Exit\"", "  50: EMERALD x1 \"Buy shop\""), slots(out));
            assertTrue(host.read("shops/barn.yml").contains("title: New Shop"));

            // names are taken whatever their case; the console may create too
            out = host.run("alice: /dtltraders create FARM", "console dtltraders create barn");
            assertTrue(out.contains("[alice] dtlTraders > A shop named FARM already exists!"), out);
            assertTrue(out.contains("[console] dtlTraders > A shop named barn already exists!"), out);
            // The refused create leaves the existing farm file unchanged.
            assertTrue(host.read("shops/farm.yml").contains("BREAD"));
            out = host.run("close alice", "alice: /dtltraders open farm");
            // farm still opens normally after the refused create.
            assertTrue(out.contains(opened("alice")), out);
        }
    }

    @Test
    void usageAnswersNoSubcommandAnUnknownOneAndAMissingShopName() {
        try (Host host = new Host(dir)) {
            // alice is an operator, so every usage reply comes from a missing or wrong argument,
            // never from permissions.
            String usage = host.run("join alice op", "alice: /dtltraders");
            assertTrue(usage.contains("[alice] dtlTraders > /dtltraders info\n"), usage);
            for (String line : List.of("loadconfig", "save", "open <shop>", "create <shop>", "edit <shop>",
                    "trait <shop>")) {
                assertTrue(usage.contains("[alice] /dtltraders " + line + "\n"), usage);
            }
            // Drops the join output, so usage holds only the usage lines.
            usage = usage.substring(usage.indexOf("[alice]"));
            // An unknown subcommand, open without a name and create without a name all print
            // exactly the same usage text.
            assertEquals(usage, host.run("alice: /dtltraders sell"));
            assertEquals(usage, host.run("alice: /dtltraders open"));
            assertEquals(usage, host.run("alice: /dtltraders create"));
            // The console gets the same usage lines, tagged [console].
            assertTrue(host.run("console dtltraders").contains("[console] /dtltraders trait <shop>"));
        }
    }

    @Test
    void wildcardsGrantTheirGroupOrEverything() {
        Host.writeShop(dir, "farm", FARM);
        try (Host host = new Host(dir)) {
            // dtltraders.shop.* covers shop.create but not open, so alice can create barn but not
            // open farm. dtltraders.admin covers everything, so bob can open it.
            String out = host.run("join alice", "join bob", "perm alice dtltraders.shop.*", "perm bob dtltraders.admin",
                    "alice: /dtltraders create barn", "alice: /dtltraders open farm", "bob: /dtltraders open farm");
            assertTrue(out.contains("[alice] dtlTraders > Shop barn created!"), out);
            assertTrue(out.contains("[alice] dtlTraders > You don't have permission to do that!"), out);
            assertFalse(out.contains(opened("alice")), out);
            assertTrue(out.contains(opened("bob")), out);
        }
    }
}
