package com.dt11.minecraft.ipuseraccess;

import com.dt11.minecraft.ipuseraccess.database.BlacklistIPData;
import com.dt11.minecraft.ipuseraccess.database.BlacklistUserData;
import com.dt11.minecraft.ipuseraccess.database.WhitelistIPData;
import com.dt11.minecraft.ipuseraccess.database.WhitelistUserData;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;


/**
 * Decides at login whether to kick a player, based on plugin_mode, the allow and deny lists, and
 * an optional proxy address.
 */
public class PlayerListener implements Listener{

    // Declare main plugin class
    private final IPUserAccess ipua;

    // Declare config classes
    FileConfiguration config;
    FileConfiguration wlconfig;
    FileConfiguration blconfig;

    // Declare storage layer variables
    String storage;

    // Declare plugin mode variable
    String mode;

    // Constructor
    public PlayerListener(IPUserAccess ipua) {
        this.ipua = ipua;
    }

    /**
     * This is the main listener class that captures player log in events.
     *
     * @param {@link PlayerLoginEvent} ple - The player login event
     */
    @EventHandler(priority= EventPriority.HIGHEST)
    public void onLogin(PlayerLoginEvent ple)
    {
        // Initialise variables
        String uname;         // Players's username
        String uid;           // Players's unique id
        String connectingIP;  // Original IP
        String playerIP;      // Modified via proxy

        // Get current configuration
        this.config = ipua.getConfig();
        this.mode = config.getString("plugin_mode");
        this.storage = config.getString("storage_type");
        // File configs are loaded only for file storage; in mysql mode cm is never set and would
        // be null.
        if (!this.storage.equals("mysql")) {
            this.wlconfig = ipua.cm.get(ipua.globals.WHITELIST);
            this.blconfig = ipua.cm.get(ipua.globals.BLACKLIST);
        }

        // Set IP address variables
        connectingIP = ple.getRealAddress().getHostAddress();
        playerIP = ple.getAddress().getHostAddress();

        // Determine and set the username variable
        Player player = ple.getPlayer();
        uname = player.getName();
        // Database checks match on UUID only, while file checks match on UUID key or name value.
        uid = player.getUniqueId().toString();

        // Main restriction methods
        if (this.config.getBoolean("plugin_enabled")) {
            // Get proxy IP is using global IP restrictions
            if (this.config.getBoolean("proxy_ip_enabled")) {
                // A proxy rejection does not return early; later mode checks still run and may
                // replace the kick message while keeping a kick result.
                if (!checkProxy(connectingIP)) {
                    ple.setKickMessage(this.config.getString("proxy_kick_message"));
                    ple.setResult(PlayerLoginEvent.Result.KICK_WHITELIST);
                }
            }

            // Whitelist all restrictions
            if (this.mode.equals("whitelist_all")) {
                // Player passes if either the IP or the user is on the whitelist, but any
                // blacklist hit still kicks.
                if ((!checkWhitelistIP(playerIP) && !checkWhitelistUser(uname, uid)) || checkBlacklistIP(playerIP) || checkBlacklistUser(uname, uid)){
                    ple.setKickMessage(this.config.getString("kick_message"));
                    ple.setResult(PlayerLoginEvent.Result.KICK_WHITELIST);
                }
            }

            // Whitelist IP restrictions
            if (this.mode.equals("whitelist_ip")) {
                // Only the user blacklist is checked here, and only the IP blacklist in
                // whitelist_user mode.
                if (!checkWhitelistIP(playerIP) || checkBlacklistUser(uname, uid)) {
                    ple.setKickMessage(this.config.getString("kick_message"));
                    ple.setResult(PlayerLoginEvent.Result.KICK_WHITELIST);
                }
            }

            // Whitelist user restrictions
            if (this.mode.equals("whitelist_user")) {
                if (!checkWhitelistUser(uname, uid) || checkBlacklistIP(playerIP)) {
                    ple.setKickMessage(this.config.getString("kick_message"));
                    ple.setResult(PlayerLoginEvent.Result.KICK_WHITELIST);
                }
            }

            // Blacklist all restrictions
            if (this.mode.equals("blacklist_all")) {
                // Blacklist modes use KICK_BANNED, and whitelist modes use KICK_WHITELIST.
                if (checkBlacklistIP(playerIP) || checkBlacklistUser(uname, uid)) {
                    ple.setKickMessage(this.config.getString("kick_message"));
                    ple.setResult(PlayerLoginEvent.Result.KICK_BANNED);
                }
            }

            // Blacklist IP restrictions
            if (this.mode.equals("blacklist_ip")) {
                if (checkBlacklistIP(playerIP)) {
                    ple.setKickMessage(this.config.getString("kick_message"));
                    ple.setResult(PlayerLoginEvent.Result.KICK_BANNED);
                }
            }

            // Blacklist user restrictions
            if (this.mode.equals("blacklist_user")) {
                if (checkBlacklistUser(uname, uid)) {
                    ple.setKickMessage(this.config.getString("kick_message"));
                    ple.setResult(PlayerLoginEvent.Result.KICK_BANNED);
                }
            }

        }
    }

    /**
     * Method to handle returning the proxy IP to check against the players connecting IP
     *
     * @param {@link String} ip - The players real IP address obtained from the Login Event
     * @return {@link String boolean} - success if user IP is the same as global proxy IP or fail
     */
    public boolean checkProxy(String ip)
    {
        // Exact string match; if proxy_ip is unset every player fails this check.
        return ip.equals(this.config.getString("proxy_ip"));
    }

    /**
     * Method to handle searching for players IP in the corresponding whitelist file
     *
     * @param {@link String} ip - The players IP address obtained from the Login Event
     * @return {@link String boolean} - success if IP found and fail if IP not found
     */
    public boolean checkWhitelistIP(String ip)
    {
        if (this.storage.equals("mysql")) {
            // sqlValidateEntry returning false is taken here as "entry exists", so the result is
            // inverted.
            if (!ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistIPTblName, WhitelistIPData.WLIPDataFields.IP, ip))
                return true;
            else
                return false;
        } else
            return this.wlconfig.getConfigurationSection("whitelist").getStringList("wl_ip").contains(ip);
    }


    /**
     * Method to handle searching for players username in the corresponding whitelist file
     * Returns false if user not found and true if user found.

     * @param {@link String} username - The players username
     * @return {@link String boolean} - success if username found and fail if username not found
     */
    public boolean checkWhitelistUser(String username, String uid)
    {
        if (this.storage.equals("mysql")) {
            if (!ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistUserTblName, WhitelistUserData.WLUserDataFields.UUID, uid))
                return true;
            else
                return false;
        } else
            return ipua.utils.findUserInMap(username, uid, wlconfig.getConfigurationSection("whitelist").getMapList("wl_user"));

    }

    /**
     * Method to handle searching for players IP in the corresponding blacklist file
     *
     * @param {@link String} ip - The players IP address obtained from the Login Event
     * @return {@link String boolean} - success if IP found and fail if IP not found
     */
    public boolean checkBlacklistIP(String ip)
    {
        if (this.storage.equals("mysql")) {
            if (!ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.blacklistIPTblName, BlacklistIPData.BLIPDataFields.IP, ip))
                return true;
            else
                return false;
        } else
            return blconfig.getConfigurationSection("blacklist").getStringList("bl_ip").contains(ip);
    }


    /**
     * Method to handle searching for players username in the corresponding blacklist file
     * Returns false if user not found and true if user found.

     * @param {@link String} username - The players username
     * @return {@link String boolean} - success if username found and fail if username not found
     */
    public boolean checkBlacklistUser(String username, String uid)
    {
        if (this.storage.equals("mysql")) {
            if (!ipua.db.sqlValidateEntry(ipua.globals.dbName,ipua.globals.blacklistUserTblName, BlacklistUserData.BLUserDataFields.UUID, uid))
                return true;
            else
                return false;
        } else
            return ipua.utils.findUserInMap(username, uid, blconfig.getConfigurationSection("blacklist").getMapList("bl_user"));
    }
}
