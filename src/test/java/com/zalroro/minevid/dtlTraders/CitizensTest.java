/*
 * Tests NPC linking by scripting a Host: players join, NPCs are created, commands and prompt
 * answers are typed, and the captured output text is checked. Each test starts from the farm shop
 * in CommandTest and two NPCs, and only NPC 0 is ever linked.
 */
package com.zalroro.minevid.dtlTraders;

import static com.zalroro.minevid.dtlTraders.CommandTest.FARM;
import static com.zalroro.minevid.dtlTraders.CommandTest.opened;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NPCs linked to a shop with /dtltraders trait open it when clicked. */
class CitizensTest {

    @TempDir
    Path dir;

    /** Starts with the farm shop, operator bob, alice and NPC 0 "Trader" (and NPC 1 "Other"). */
    private Host start() {
        // The shop file is written before the host starts, so the host loads it at startup.
        Host.writeShop(dir, "farm", FARM);
        Host host = new Host(dir);
        // bob is an operator and can run /dtltraders trait. alice has no permissions at all.
        String out = host.run("join bob op", "join alice", "npc create Trader", "npc create Other");
        assertTrue(out.contains("created NPC 0\n") && out.contains("created NPC 1\n"), out);
        return host;
    }

    @Test
    void anNpcLinkedByItsIdOpensTheShopToAnyClicker() {
        try (Host host = start()) {
            // "type bob 0" answers the text prompt with the NPC id 0.
            String out = host.run("bob: /dtltraders trait farm", "type bob 0");
            assertTrue(out.contains("[bob] dtlTraders > Trait added successfully to npc 0"), out);

            // alice has no open permission, yet the click opens the shop, because clicking an NPC
            // checks no permission.
            assertTrue(host.run("npc click alice 0 right").contains(opened("alice")));
            host.run("close alice");
            assertTrue(host.run("npc click alice 0 left").contains(opened("alice")));
        }
    }

    @Test
    void thePromptRefusesAWordOrANumberThatIsNoNpc() {
        try (Host host = start()) {
            // "hello" is not a number and 7 is a number with no NPC. Both get the invalid-id
            // message quoting the raw input.
            String out = host.run("bob: /dtltraders trait farm", "type bob hello", "bob: /dtltraders trait farm",
                    "type bob 7");
            assertTrue(out.contains("[bob] dtlTraders > hello is not a valid npc id!"), out);
            assertTrue(out.contains("[bob] dtlTraders > 7 is not a valid npc id!"), out);

            // closing the prompt without an answer does nothing but close it
            host.run("bob: /dtltraders trait farm");
            out = host.run("close bob");
            // The only output is the prompt closing, with no message.
            assertTrue(out.matches("bob closed \"[^\"]*\"\n"), out);
            // No link was made, so clicking the NPC prints nothing.
            assertEquals("", host.run("npc click alice 0 right", "npc click alice 0 left"));
        }
    }

    @Test
    void rightClicksCanBeTurnedOffAndNpcsWithoutTheTraitOpenNothing() throws IOException {
        try (Host host = start()) {
            host.run("bob: /dtltraders trait farm", "type bob 0");
            // NPC 1 has no trait, so neither click opens anything.
            assertEquals("", host.run("npc click alice 1 right", "npc click alice 1 left"));

            Path config = host.dataFolder().resolve("config.yml");
            // Turns right clicks off in the file on disk, and the console loadconfig below picks
            // up the change.
            Files.writeString(config, Files.readString(config)
                    .replace("disable-npc-right-click: false", "disable-npc-right-click: true"));
            host.run("console dtltraders loadconfig");
            assertEquals("", host.run("npc click alice 0 right"));
            // Left clicks have their own flag, so they still open the shop.
            assertTrue(host.run("npc click alice 0 left").contains(opened("alice")));
        }
    }

    @Test
    void linkingAnNpcAgainMovesItToTheOtherShop() {
        Host.writeShop(dir, "mine", FARM.replace("Farm Shop", "Mine Shop"));
        try (Host host = start()) {
            // Linking the same NPC again sets a new shop name on its existing trait.
            host.run("bob: /dtltraders trait farm", "type bob 0", "bob: /dtltraders trait mine", "type bob 0");
            // The title "Mine Shop" proves the NPC now opens the mine shop.
            assertTrue(host.run("npc click alice 0 right").contains("alice opened \"Mine Shop - buy\" (27)"));
        }
    }
}
