package com.zalroro.minevid.dtlTraders;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;

/**
 * The stand-in server started in a test's folder, driven by the console lines a person types. The
 * plug-in is loaded from the plugin.yml on the class path.
 */
final class Host implements AutoCloseable {
    private final Path folder;
    private CraftServer server;
    private String startOutput;

    Host(Path folder, String... options) {
        this.folder = folder;
        start(options);
    }

    private void start(String... options) {
        server = CraftServer.start(folder.toFile(), options);
        startOutput = server.output();
    }

    /** What the server printed while it started. */
    String startOutput() {
        return startOutput;
    }

    /** Runs the console lines and returns all they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(server.run(line));
        }
        return out.toString();
    }

    /** Stops this server and starts a new one on the same folder. */
    String restart(String... options) {
        run("stop");
        start(options);
        return startOutput;
    }

    Path dataFolder() {
        return folder.resolve("plugins/dtlTraders");
    }

    /** Writes a shop file into a folder's data folder, as a user does before the start. */
    static void writeShop(Path folder, String name, String yaml) {
        try {
            Path shops = folder.resolve("plugins/dtlTraders/shops");
            Files.createDirectories(shops);
            Files.write(shops.resolve(name + ".yml"), yaml.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String read(String relativeToDataFolder) {
        try {
            return new String(Files.readAllBytes(dataFolder().resolve(relativeToDataFolder)), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        if (server.isRunning()) {
            server.run("stop");
        }
    }
}
