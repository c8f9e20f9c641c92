/*
 * Each test opens a Host on the temporary folder inside try-with-resources, so the host is closed
 * even when an assertion fails. Options such as --without or --with are passed to the Host, and
 * the test then checks the text printed during the start, the files in the data folder, and what
 * run returns for the console lines it is given. The expected outcomes are: the plug-in stays
 * enabled with Citizens and an economy present, a GemsEconomy currency must match the config, an
 * old data folder is moved aside, and stopping saves data and closes open text prompts.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start and the stop of the plug-in in the stand-in server. */
class StartTest {
    /**
     * This is the exact line printed when the plug-in shuts down, so its presence in the start
     * output is how the tests tell a disabled start from an enabled one.
     */
    private static final String DISABLED = "[dtlTraders] INFO: Disabling dtlTraders v6.2.5";

    /**
     * JUnit gives each test a fresh, empty folder here and deletes it afterwards, so files written
     * in one test never reach another.
     */
    @TempDir
    Path dir;

    @Test
    void startsWithBundledFilesAndAnswersTheCommand() {
        try (Host host = new Host(dir)) {
            String out = host.startOutput();
            // The whole output is passed as the failure message, so a failing check shows
            // everything that was printed.
            assertTrue(out.contains("Found economy plugin: MemoryEconomy"), out);
            assertTrue(out.contains("Hooking into Citizens!"), out);
            assertFalse(out.contains(DISABLED), out);
            for (String file : new String[]{"config.yml", "messages.yml", "permissions.yml"}) {
                assertTrue(Files.isRegularFile(host.dataFolder().resolve(file)), file);
            }
            // The bundled config carries version 6.2.5, the same version that appears in DISABLED
            // and in the info reply.
            assertTrue(host.read("config.yml").contains("version: 6.2.5"));
            String info = host.run("console dtltraders info");
            assertTrue(info.contains("[console] dtlTraders > dtlTraders v6.2.5"), info);
        }
    }

    @Test
    void withoutCitizensThePluginIsDisabled() {
        try (Host host = new Host(dir, "--without", "Citizens")) {
            String out = host.startOutput();
            assertTrue(out.contains("Citizens needs to be installed!"), out);
            assertTrue(out.contains(DISABLED), out);
            // The command still gets a reply while the plug-in is disabled, and that reply says
            // so.
            assertTrue(host.run("console dtltraders info").contains("plugin is disabled"));
        }
    }

    @Test
    void withoutAnEconomyThePluginIsDisabled() {
        try (Host host = new Host(dir, "--without", "Vault")) {
            String out = host.startOutput();
            assertTrue(out.contains("Couldn't find an economy plugin! Disabling dtlTraders"), out);
            assertTrue(out.contains(DISABLED), out);
        }
    }

    @Test
    void gemsEconomyNeedsTheCurrencyOfTheConfig() {
        try (Host host = new Host(dir, "--with", "GemsEconomy=Valis")) {
            String out = host.startOutput();
            assertTrue(out.contains("Hooked into GemsEconomy"), out);
            assertFalse(out.contains("Found economy plugin"), out);
            assertFalse(out.contains(DISABLED), out);
        }
        // The second host gets its own folder so that its start does not find the data folder the
        // first host left behind.
        try (Host host = new Host(dir.resolve("other"), "--with", "GemsEconomy=Gold")) {
            String out = host.startOutput();
            assertTrue(out.contains("Couldn't load currency!"), out);
            assertTrue(out.contains(DISABLED), out);
        }
    }

    @Test
    void anOldDataFolderIsMovedToTheBackup() throws IOException {
        Path data = dir.resolve("plugins/dtlTraders");
        // The old folder must exist before the Host is created, because the move is expected to be
        // done once the constructor returns.
        Files.createDirectories(data);
        Files.write(data.resolve("config.yml"), "version: 5.4.0\nGeneral:\n  currency: Old\n".getBytes("UTF-8"));
        try (Host host = new Host(dir)) {
            Path backup = dir.resolve("plugins/dtlTraders (pre-v6.0.0 backup)");
            assertTrue(new String(Files.readAllBytes(backup.resolve("config.yml")), "UTF-8").contains("version: 5.4.0"));
            assertTrue(host.read("config.yml").contains("version: 6.2.5"));
            assertFalse(host.startOutput().contains(DISABLED));
        }
    }

    @Test
    void stopWritesTheDataAndClosesTextPrompts() throws IOException {
        // The shop farm has one buy item in slot 0 with custom input enabled, and a right-click on
        // that slot is what opens the text prompt checked below.
        Host.writeShop(dir, "farm", "title: Farm\npages:\n  page-0:\n    size: 27\n    buy-items:\n      0:\n"
                + "        id: 1\n        type: tradable\n        item: {type: BREAD}\n        trade-price: 1\n"
                + "        custom-input-enabled: true\n        trade-limit: -1\n        permission: ''\n");
        try (Host host = new Host(dir)) {
            // Removing data.dat here means its non-zero size at the end shows that stopping wrote
            // it again.
            Files.delete(host.dataFolder().resolve("data.dat"));
            // The lines run in order: a player joins as op, opens the farm shop, and right-clicks
            // slot 0.
            String prompt = host.run("join alice op", "alice: /dtltraders open farm", "click alice 0 right");
            assertTrue(prompt.contains("alice opened \"Repair & Name\" (3)"), prompt);
            String stop = host.run("stop");
            assertTrue(stop.contains("alice closed \"Repair & Name\""), stop);
            assertTrue(Files.size(host.dataFolder().resolve("data.dat")) > 0);
        }
    }
}
