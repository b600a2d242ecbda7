package com.dt11.minecraft.ipuseraccess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server, loaded from the test classpath into a temporary folder,
 * and types console lines at it.
 */
abstract class ServerTest {

    /**
     * Each test gets a new folder, so no file carries over.
     */
    @TempDir
    File folder;

    StandInServer server;

    /** Starts the server; a config, when given, is written to config.yml before it starts. */
    void start(String config) throws Exception {
        if (config != null) {
            // The data folder exists before start, so the plugin finds this config.yml and keeps
            // it.
            Files.createDirectories(dataFile("config.yml").getParent());
            Files.writeString(dataFile("config.yml"), config);
        }
        server = new StandInServer(folder, getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        // This is null when a test failed before starting.
        if (server != null)
            server.stop();
    }

    /** What the console printed for the lines, one line each. */
    String run(String... lines) throws Exception {
        List<String> printed = new ArrayList<>();
        for (String line : lines)
            printed.addAll(server.run(line));
        return String.join("\n", printed);
    }

    Path dataFile(String name) {
        return folder.toPath().resolve("plugins/IPUserAccess/" + name);
    }

    String read(String name) throws Exception {
        return Files.readString(dataFile(name));
    }

    void edit(String name, String from, String to) throws Exception {
        Files.writeString(dataFile(name), read(name).replace(from, to));
    }

    static String uuidOf(String name) {
        // This is the name-based UUID of "OfflinePlayer:" plus the name, the one the lists are
        // expected to hold.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Each case is "mode name ip result": the result of that login in that plugin_mode. */
    void assertLogins(String... cases) throws Exception {
        for (String line : cases) {
            // Names and IPs in a case must hold no spaces.
            String[] c = line.split(" ");
            run("ipua mode " + c[0]);
            String login = run("login " + c[1] + " " + c[2]);
            // The output is reduced to its result word; the case and the full output go into the
            // failure message.
            assertEquals(c[3], login.replaceFirst(".*(ALLOWED|KICK_\\w+).*", "$1"), line + ": " + login);
        }
    }
}
