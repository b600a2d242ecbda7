/*
 * Runs the same list, paging and login jobs as the file tests, but with mysql storage, and checks
 * the table rows directly over JDBC. Each test drops the four prefixed tables first, so it starts
 * with empty tables whose IDs begin at 1. rows() runs any statement as root and flattens each
 * result row into one string, which the assertions compare.
 */
package com.dt11.minecraft.ipuseraccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs with storage_type: mysql, against the MySQL or MariaDB server at 127.0.0.1:3306 (user
 * root, no password), in its database ipua_test.
 */
class MySqlStorageTest extends ServerTest {

    /**
     * The URL matches the CONFIG settings, and db_prefix test makes every table name test_ plus
     * its base name.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/ipua_test";
    static final String CONFIG = "storage_type: mysql\ndb_url: 127.0.0.1\ndb_port: 3306\ndb_name: ipua_test\n"
            + "db_user: root\ndb_pass: ''\ndb_prefix: test\n";

    @BeforeEach
    void dropTables() throws Exception {
        // The drops go through rows(), which returns an empty list for a statement that yields no
        // result set.
        for (String table : new String[] {"whitelistIPData", "whitelistUserData", "blacklistIPData", "blacklistUserData"})
            rows("DROP TABLE IF EXISTS test_" + table);
    }

    /** The rows of a query, each as its columns joined by " ". */
    static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(URL, "root", ""); Statement statement = c.createStatement()) {
            // execute returns true only when the statement yields a result set, so updates and DDL
            // add no rows.
            if (statement.execute(sql)) {
                ResultSet resultSet = statement.getResultSet();
                while (resultSet.next()) {
                    List<String> columns = new ArrayList<>();
                    for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
                        columns.add(resultSet.getString(i));
                    rows.add(String.join(" ", columns));
                }
            }
        }
        return rows;
    }

    @Test
    void enableCreatesTheFourTables() throws Exception {
        start(CONFIG);
        // The escaped underscore matches only a literal underscore, and the four tables are
        // expected in name order.
        assertEquals(List.of("test_blacklistIPData", "test_blacklistUserData", "test_whitelistIPData", "test_whitelistUserData"),
                rows("SHOW TABLES LIKE 'test\\_%'"));
        assertTrue(run("ipua help").contains("/ipua reload - Reload plugin."));
    }

    @Test
    void ipListsAreRowsAndRefuseDuplicateCrossListedAndUnlisted() throws Exception {
        start(CONFIG);
        run("ipua wlipadd 10.0.0.5", "ipua wlipadd 10.0.0.6");
        assertTrue(run("ipua wlipadd 10.0.0.5").endsWith("10.0.0.5 is already whitelisted."));
        assertTrue(run("ipua blipadd 10.0.0.5").contains("Cannot blacklist 10.0.0.5 because it is whitelisted."));
        assertTrue(run("ipua blipadd 10.0.0.9").endsWith("10.0.0.9 has been blacklisted."));
        assertTrue(run("ipua wlipadd 10.0.0.9").contains("Cannot whitelist 10.0.0.9 because it is blacklisted."));
        // IDs are given in insertion order, starting at 1 in a freshly dropped table.
        assertEquals(List.of("1 10.0.0.5", "2 10.0.0.6"), rows("SELECT * FROM test_whitelistIPData ORDER BY ID"));
        assertTrue(run("ipua wlipdel 10.0.0.5").endsWith("10.0.0.5 has been deleted from the whitelist."));
        assertTrue(run("ipua blipdelete 10.0.0.9").endsWith("10.0.0.9 has been deleted from the blacklist."));
        assertTrue(run("ipua wlipdel 10.0.0.5").endsWith("Cannot remove 10.0.0.5 because it is not whitelisted."));
        assertEquals(List.of("2 10.0.0.6"), rows("SELECT * FROM test_whitelistIPData"));
        assertEquals(List.of(), rows("SELECT * FROM test_blacklistIPData"));
        run("ipua wlipadd 10.0.0.7");
        // The next ID is the largest ID plus one, so after ID 1 is deleted the new row gets 2 + 1
        // = 3 and ID 1 is not reused.
        assertEquals(List.of("2 10.0.0.6", "3 10.0.0.7"), rows("SELECT * FROM test_whitelistIPData ORDER BY ID"));
    }

    @Test
    void userListsAreRowsWithTheLookedUpUuid() throws Exception {
        start(CONFIG);
        assertTrue(run("ipua wluseradd Bob").endsWith("Bob has been whitelisted."));
        // A user row holds ID, name and UUID in that column order.
        assertEquals(List.of("1 Bob " + uuidOf("Bob")), rows("SELECT * FROM test_whitelistUserData"));
        assertTrue(run("ipua bluseradd Bob").contains("Cannot blacklist Bob because the user is whitelisted."));
        assertTrue(run("ipua bluseradd Carol").endsWith("Carol has been blacklisted."));
        assertTrue(run("ipua bluseradd Carol").endsWith("Carol is already blacklisted."));
        assertTrue(run("ipua wluserdelete Bob").endsWith("Bob has been deleted from the whitelist."));
        // Bob was just removed from the whitelist and was never blacklisted, so removal is
        // refused.
        assertTrue(run("ipua bluserdel Bob").endsWith("Cannot remove Bob because the user is not blacklisted."));
        assertEquals(List.of(), rows("SELECT * FROM test_whitelistUserData"));
    }

    @Test
    void listsShowTheRowsEightAPage() throws Exception {
        start(CONFIG);
        for (int i = 1; i <= 10; i++)
            run("ipua wlipadd 10.0.0." + i);
        run("ipua bluseradd Carol");
        assertEquals("[IPUserAccess] Whitelisted IPs: \n10.0.0.9\n10.0.0.10\nPage 2/2.", run("ipua list wlip 2"));
        // User lists show names only, one a line, and a single entry gives Page 1/1.
        assertEquals("[IPUserAccess] Blacklisted Users: \nCarol\nPage 1/1.", run("ipua list blacklist_user"));
    }

    @Test
    void loginGateReadsTheTables() throws Exception {
        start(CONFIG);
        run("ipua wlipadd 10.0.0.1", "ipua wluseradd Wendy", "ipua blipadd 10.0.0.9", "ipua bluseradd Bart");
        assertLogins("whitelist_all Wendy 10.0.0.5 ALLOWED", "whitelist_all Nick 10.0.0.1 ALLOWED",
                "whitelist_all Nick 10.0.0.5 KICK_WHITELIST",
                "blacklist_all Nick 10.0.0.5 ALLOWED", "blacklist_all Bart 10.0.0.5 KICK_BANNED",
                "blacklist_all Nick 10.0.0.9 KICK_BANNED");
    }

    @Test
    void reloadSwitchesFromFileToMySqlStorage() throws Exception {
        // The test starts on file storage, then overwrites config.yml wholesale, so the reload
        // must switch storage to MySQL.
        start(null);
        Files.writeString(dataFile("config.yml"), CONFIG);
        assertTrue(run("ipua reload").endsWith("-----------IPUserAccess reloaded."));
        // CONFIG has no plugin_mode, so the mode is set by command, and the IP lands in the table
        // rather than in whitelist.yml.
        run("ipua wlipadd 10.0.0.5", "ipua mode whitelist_ip");
        assertEquals(List.of("1 10.0.0.5"), rows("SELECT * FROM test_whitelistIPData"));
        assertLogins("whitelist_ip Nick 10.0.0.5 ALLOWED", "whitelist_ip Nick 10.0.0.6 KICK_WHITELIST");
    }
}
