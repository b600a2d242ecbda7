/*
 * Drives the plug-in through console lines with the default file storage and checks both its
 * replies and the YAML files it writes. Each test starts a fresh server in its own temporary
 * folder, so list contents and mode never carry over between tests. The tests cover list edits,
 * paging, mode changes, permission refusal, reload and the login gate, which assertLogins switches
 * to a new mode before each login.
 */
package com.dt11.minecraft.ipuseraccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs with the lists in whitelist.yml and blacklist.yml, the default storage. */
class FileStorageTest extends ServerTest {

    @BeforeEach
    void startWithDefaults() throws Exception {
        // With no config given, the jar's default config.yml is kept, so storage is file and the
        // mode starts as no_list.
        start(null);
    }

    @Test
    void enableWritesTheDefaultFilesAndRegistersTheCommand() throws Exception {
        assertTrue(read("config.yml").contains("storage_type: file"));
        assertTrue(read("whitelist.yml").contains("wl_user"));
        assertTrue(read("blacklist.yml").contains("bl_ip"));
        // The full command name and the ipua alias reach the same command.
        assertEquals("[IPUserAccess] Current mode is no_list", run("ipuseraccess mode show"));
    }

    @Test
    void ipListsRefuseMalformedDuplicateCrossListedAndUnlisted() throws Exception {
        assertEquals("[IPUserAccess] 10.0.0.5 has been whitelisted.", run("ipua wlipadd 10.0.0.5"));
        assertTrue(read("whitelist.yml").contains("- 10.0.0.5"));
        assertTrue(run("ipua wlipadd 10.0.0.5").endsWith("10.0.0.5 is already whitelisted."));
        assertTrue(run("ipua blipadd 10.0.0.5").contains("Cannot blacklist 10.0.0.5 because it is whitelisted."));
        // An octet of 256 is out of the 0 to 255 range, so the address is refused and nothing is
        // written.
        assertTrue(run("ipua blipadd 10.0.0.256").endsWith("10.0.0.256 is not a valid IP address."));
        assertTrue(run("ipua blipadd 10.0.0.9").endsWith("10.0.0.9 has been blacklisted."));
        assertTrue(run("ipua wlipadd 10.0.0.9").contains("Cannot whitelist 10.0.0.9 because it is blacklisted."));
        assertTrue(run("ipua blipdel 10.0.0.9").endsWith("10.0.0.9 has been deleted from the blacklist."));
        assertFalse(read("blacklist.yml").contains("10.0.0.9"));
        // Both wlipdelete and wlipdel remove an entry, and a second removal is refused.
        assertTrue(run("ipua wlipdelete 10.0.0.5").endsWith("10.0.0.5 has been deleted from the whitelist."));
        assertFalse(read("whitelist.yml").contains("10.0.0.5"));
        assertTrue(run("ipua wlipdel 10.0.0.5").endsWith("Cannot remove 10.0.0.5 because it is not whitelisted."));
    }

    @Test
    void userListsTakeTheUuidOfAnOnlineOrAnOfflinePlayer() throws Exception {
        // The login puts Alice online, so her UUID is taken from the online player.
        run("login Alice 10.0.0.5");
        assertTrue(run("ipua bluseradd Alice").endsWith("Alice has been blacklisted."));
        // A user entry is written as a key of UUID mapped to the name, where uuidOf is the
        // name-based UUID of "OfflinePlayer:" plus the name.
        assertTrue(read("blacklist.yml").contains(uuidOf("Alice") + ": Alice"));
        // Bob has never logged in: his UUID comes from the account service's name lookup.
        assertTrue(run("ipua wluseradd Bob").endsWith("Bob has been whitelisted."));
        assertTrue(read("whitelist.yml").contains(uuidOf("Bob") + ": Bob"));
        assertTrue(run("ipua wluseradd Bob").endsWith("Bob is already whitelisted."));
        assertTrue(run("ipua bluseradd Bob").contains("Cannot blacklist Bob because the user is whitelisted."));
        assertTrue(run("ipua wluseradd Alice").contains("Cannot whitelist Alice because the user is blacklisted."));
        // In whitelist_user mode the listed Bob gets in from any address, while the unlisted Dave
        // is kicked.
        assertLogins("whitelist_user Bob 10.0.0.7 ALLOWED", "whitelist_user Dave 10.0.0.7 KICK_WHITELIST");
        assertTrue(run("ipua wluserdel Bob").endsWith("Bob has been deleted from the whitelist."));
        assertFalse(read("whitelist.yml").contains("Bob"));
        assertTrue(run("ipua bluserdelete Bob").endsWith("Cannot remove Bob because the user is not blacklisted."));
    }

    @Test
    void modeIsSavedShownAndAnUnknownOneChangesNothing() throws Exception {
        assertTrue(run("ipua mode wlip").endsWith("Plugin mode set to whitelist_ip."));
        assertTrue(read("config.yml").contains("plugin_mode: whitelist_ip"));
        // Only the exact lower-case alias is accepted, so WLIP is refused and the mode stays
        // whitelist_ip, as the next line shows.
        assertTrue(run("ipua mode WLIP").endsWith("Invalid mode input. Use '/ipua mode help' for more information."));
        assertTrue(run("ipua mode show").endsWith("Current mode is whitelist_ip"));
        assertTrue(run("ipua mode help").contains("/ipua mode show - Shows the current mode."));
    }

    @Test
    void listsShowEightLinesAPage() throws Exception {
        for (int i = 1; i <= 10; i++)
            run("ipua wlipadd 10.0.0." + i);
        assertEquals("[IPUserAccess] Whitelisted IPs: \n10.0.0.9\n10.0.0.10\nPage 2/2.", run("ipua list whitelist_ip 2"));
        // Without a page number the first page is shown, and it ends with the eighth entry.
        assertTrue(run("ipua list wlip").contains("10.0.0.8\nPage 1/2."));
        assertTrue(run("ipua list help").contains("/ipua list wlip - Lists all IPs on the whitelist."));
        assertTrue(run("ipua list ips").endsWith("Invalid list input. Use '/ipua list help' for more information."));
    }

    @Test
    void helpUsageAndPermission() throws Exception {
        assertTrue(run("ipua help").contains("/ipua reload - Reload plugin."));
        assertTrue(run("ipua").contains("Invalid input. Command usage is /ipuseraccess <command> <value>"));
        List<String> replies = new ArrayList<>();
        // This sender is refused every permission, so the add must be rejected before
        // whitelist.yml is touched.
        server.dispatch(new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                return false;
            }

            @Override
            public void sendMessage(String message) {
                replies.add(message);
            }
        }, "ipua wlipadd 10.0.0.5");
        assertTrue(replies.get(0).endsWith("You do not have permission to perform this action."));
        assertFalse(read("whitelist.yml").contains("10.0.0.5"));
    }

    @Test
    void reloadReadsConfigYmlAgain() throws Exception {
        run("ipua blipadd 10.0.0.9");
        // The blacklist entry added before the edit survives the reload, and only the mode comes
        // from the edited file.
        edit("config.yml", "plugin_mode: no_list", "plugin_mode: blacklist_ip");
        assertTrue(run("ipua reload").endsWith("-----------IPUserAccess reloaded."));
        assertTrue(run("login Eve 10.0.0.9").startsWith("Eve kicked: KICK_BANNED"));
    }

    @Test
    void loginGateFollowsEachMode() throws Exception {
        run("ipua wlipadd 10.0.0.1", "ipua wluseradd Wendy", "ipua blipadd 10.0.0.9", "ipua bluseradd Bart");
        assertLogins("no_list Bart 10.0.0.9 ALLOWED",
                "whitelist_all Wendy 10.0.0.5 ALLOWED", "whitelist_all Nick 10.0.0.1 ALLOWED",
                "whitelist_all Nick 10.0.0.5 KICK_WHITELIST", "whitelist_all Wendy 10.0.0.9 KICK_WHITELIST",
                "whitelist_ip Nick 10.0.0.1 ALLOWED", "whitelist_ip Wendy 10.0.0.5 KICK_WHITELIST",
                "whitelist_ip Bart 10.0.0.1 KICK_WHITELIST",
                "whitelist_user Wendy 10.0.0.5 ALLOWED", "whitelist_user Nick 10.0.0.1 KICK_WHITELIST",
                "whitelist_user Wendy 10.0.0.9 KICK_WHITELIST",
                "blacklist_all Nick 10.0.0.5 ALLOWED", "blacklist_all Bart 10.0.0.5 KICK_BANNED",
                "blacklist_all Nick 10.0.0.9 KICK_BANNED",
                "blacklist_ip Bart 10.0.0.5 ALLOWED", "blacklist_ip Nick 10.0.0.9 KICK_BANNED",
                "blacklist_user Nick 10.0.0.9 ALLOWED", "blacklist_user Bart 10.0.0.5 KICK_BANNED");
        // assertLogins leaves the mode at blacklist_user, so this login shows the full kick
        // message.
        assertEquals("Bart kicked: KICK_BANNED You are not allowed on this server.", run("login Bart 10.0.0.5"));
        // With plugin_enabled false after the reload, even a blacklisted user from a blacklisted
        // address gets in.
        edit("config.yml", "plugin_enabled: true", "plugin_enabled: false");
        run("ipua reload");
        assertLogins("blacklist_all Bart 10.0.0.9 ALLOWED");
    }

    @Test
    void proxyCheckKicksAConnectionNotFromTheProxy() throws Exception {
        // Both keys are edited in the file and take effect only on the following reload.
        edit("config.yml", "proxy_ip_enabled: false", "proxy_ip_enabled: true");
        edit("config.yml", "proxy_ip: 127.0.0.1", "proxy_ip: 10.9.9.1");
        run("ipua reload");
        // A third address other than proxy_ip is kicked, while the same login with the proxy's
        // address is allowed.
        assertEquals("Alice kicked: KICK_WHITELIST Please connect through the proxy.", run("login Alice 10.0.0.5 10.9.9.9"));
        assertEquals("Alice logged in: ALLOWED", run("login Alice 10.0.0.5 10.9.9.1"));
    }
}
