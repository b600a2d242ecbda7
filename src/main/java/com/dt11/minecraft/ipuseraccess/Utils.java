package com.dt11.minecraft.ipuseraccess;

import com.dt11.minecraft.ipuseraccess.database.BlacklistIPData;
import com.dt11.minecraft.ipuseraccess.database.BlacklistUserData;
import com.dt11.minecraft.ipuseraccess.database.WhitelistIPData;
import com.dt11.minecraft.ipuseraccess.database.WhitelistUserData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.ChatPaginator;

/**
 * Helpers shared by the listener and command executors for validation, lookups, list display and
 * database setup.
 */
public class Utils {

    // Declare main plugin class
    IPUserAccess ipua;

    // Constructor
    Utils(IPUserAccess ipua) {
        this.ipua = ipua;
    }


    /**
     * Method that return true if ip string is in the correct IP v4 format
     * @param ip String
     * @return Boolean
     */
    public boolean ipValidator(String ip) {

        Pattern ipAdd = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

        return ipAdd.matcher(ip).matches();
    }

    /**
     * Method that return uuid of username
     * @param username String
     * @return UUID
     */
    public UUID getUUID(String username) {

        Player player;

        // If player is currently online
        if ((player = ipua.getServer().getPlayer(username)) != null) {

            return player.getUniqueId();

        // If player is not online
        } else {

            // Look up the UUID of the offline player by name
            try {
                // Offline lookup goes through UUIDFetcher; any failure is logged and turned into a
                // null return.
                return UUIDFetcher.getUUIDOf(username);
            } catch (IOException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Entries are single-pair maps from UUID to username; a hit on either side counts.
     */
    public boolean findUserInMap(String uname, String uid, List<Map<?, ?>> list)
    {
        for (Map<?, ?> m : list) {
            if ((m.containsKey(uid)) || (m.containsValue(uname)))
                return true;
        }
        return false;
    }

    public int findUserInMap(String uname, List<Map<?, ?>> list)
    {
        for (Map<?, ?> m : list) {
            if (m.containsValue(uname))
                return list.indexOf(m);
        }
        // Else the entry keyed by the UUID looked up from the name, so a renamed player is found
        // by the current name too.
        String uid = String.valueOf(getUUID(uname));
        for (Map<?, ?> m : list) {
            if (m.containsKey(uid))
                return list.indexOf(m);
        }
        // -11 is the not-found marker, so callers must compare against it and not -1.
        return -11;
    }

    /**
     * Method to handle listing values from the whitelist/blacklist yml files
     *
     * @param {@link CommandSender} sender - The sender of the command, console or player
     * @param {@link String} list - The list or file being read (e.g. whitelist/blacklist)
     * @param {@link String} section - The section in the file being read (e.g. Player/IP
     *               addresses)
     * @param {@link String} args - The arguments provided in the command
     */
    public void listLister(CommandSender sender, String list, String section, String[] args)
    {
        // Initialize variable to store list menu
        StringBuilder listbuff = new StringBuilder();

        // Sections are tested separately, so an unknown section gives an empty list rather than an
        // error.
        if (section.equals("wl_ip"))
            for (String ip : this.ipua.cm.get(ipua.globals.WHITELIST).getConfigurationSection(list).getStringList(section))
                listbuff.append(ChatColor.GOLD + ip + "\n");
        if (section.equals("bl_ip"))
            for (String ip : this.ipua.cm.get(ipua.globals.BLACKLIST).getConfigurationSection(list).getStringList(section))
                listbuff.append(ChatColor.GOLD + ip + "\n");
        if (section.equals("wl_user")) {
            for (Map<?, ?> user : this.ipua.cm.get(ipua.globals.WHITELIST).getConfigurationSection(list).getMapList(section)) {
                for (Object key: user.keySet()) {
                    // Prints values only, i.e. the usernames, not the UUID keys.
                    listbuff.append(ChatColor.GOLD + user.get(key).toString() + "\n");
                }
            }
        }
        if (section.equals("bl_user")) {
            for (Map<?, ?> user : this.ipua.cm.get(ipua.globals.BLACKLIST).getConfigurationSection(list).getMapList(section)) {
                for (Object key: user.keySet()) {
                    listbuff.append(ChatColor.GOLD + user.get(key).toString() + "\n");
                }
            }
        }

        // Prepare string buffer for pagination
        if (listbuff.length() > 0)
            listbuff.deleteCharAt(listbuff.length() - 1);
        String itemList = listbuff.toString();

        // Pagination
        ChatPaginator.ChatPage page;
        if (args.length > 2) {
            // The third argument is the page number; a non-number throws NumberFormatException.
            // Example: 20 entries at 8 lines per page make 3 pages.
            page = ChatPaginator.paginate(itemList, Integer.parseInt(args[2]), 55, 8);
            sender.sendMessage(page.getLines());
        } else {
            page = ChatPaginator.paginate(itemList, 1, 55, 8);
            sender.sendMessage(page.getLines());
        }
        sender.sendMessage(ChatColor.GOLD + "Page " + page.getPageNumber() + "/" + page.getTotalPages() + ".");

    }

    public void listListerDB(CommandSender sender, String list, String section, String[] args)
    {
        // Initialize variable to store list menu
        StringBuilder listbuff = new StringBuilder();

        if (section.equals("wl_ip")) {
            // The table name comes from the config prefix and is concatenated into the SQL text.
            for (String ip : this.ipua.db.sqlGenericSelect(ipua.globals.dbName, "SELECT IP FROM " + ipua.globals.whitelistIPTblName))
                listbuff.append(ChatColor.GOLD + ip + "\n");
        }
        if (section.equals("bl_ip")) {
            for (String ip : this.ipua.db.sqlGenericSelect(ipua.globals.dbName, "SELECT IP FROM " + ipua.globals.blacklistIPTblName))
                listbuff.append(ChatColor.GOLD + ip + "\n");
        }
        if (section.equals("wl_user")) {
            for (Map<?, ?> user : this.ipua.db.sqlSelectAllRecords(ipua.globals.dbName, ipua.globals.whitelistUserTblName))
                    listbuff.append(ChatColor.GOLD + user.get("NAME").toString() + "\n");
        }
        if (section.equals("bl_user")) {
            for (Map<?, ?> user : this.ipua.db.sqlSelectAllRecords(ipua.globals.dbName, ipua.globals.blacklistUserTblName))
                    listbuff.append(ChatColor.GOLD + user.get("NAME").toString() + "\n");
        }

        // Prepare string buffer for pagination
        if (listbuff.length() > 0)
            listbuff.deleteCharAt(listbuff.length() - 1);
        String itemList = listbuff.toString();

        // Pagination
        ChatPaginator.ChatPage page;
        if (args.length > 2) {
            page = ChatPaginator.paginate(itemList, Integer.parseInt(args[2]), 55, 8);
            sender.sendMessage(page.getLines());
        } else {
            page = ChatPaginator.paginate(itemList, 1, 55, 8);
            sender.sendMessage(page.getLines());
        }
        sender.sendMessage(ChatColor.GOLD + "Page " + page.getPageNumber() + "/" + page.getTotalPages() + ".");

    }

    public String getTag() {
        return ChatColor.DARK_BLUE + "[" + ChatColor.BLUE + "IPUserAccess" + ChatColor.DARK_BLUE + "] " + ChatColor.RESET;
    }

    public void sendErrorMessage(CommandSender sender) {
        messenger(sender, "Invalid input. Command usage is /ipuseraccess <command> <value> or /ipua <command> <value>.");
        messenger(sender, "Please use '/ipuseraccess help' or '/ipua help' for plugin command details.");
    }

    public void messenger(CommandSender sender, String message) {
        sender.sendMessage(getTag() + ChatColor.GOLD + message);
    }

    public void dbSetup() {
        // Start mysql connection, closed when the block ends
        try (Connection c = ipua.db.sqlConnectDB(ipua.globals.dbName)) {

            // Create tables if not exist
            ipua.db.sqlCreateTable(ipua.globals.dbName, new BlacklistIPData().getBlacklistIPTblSql());
            ipua.db.sqlCreateTable(ipua.globals.dbName, new BlacklistUserData().getBlacklistUserTblSql());
            ipua.db.sqlCreateTable(ipua.globals.dbName, new WhitelistIPData().getWhitelistIPTblSql());
            ipua.db.sqlCreateTable(ipua.globals.dbName, new WhitelistUserData().getWhitelistUserTblSql());
        } catch (SQLException e) {
            // A failed connection stops the enable, as a failed table creation does, so the
            // plugin never runs without its tables.
            throw new IllegalStateException(e);
        }

        // Debugging
        ipua.getLogger().info("IPUserAccess-----------CONNECT TO DATABASE");
    }

}
