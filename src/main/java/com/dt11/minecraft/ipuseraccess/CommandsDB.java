/*
 * Handles the /ipuseraccess admin command. After a permission check, the first argument picks a
 * subcommand: add or remove IP addresses and players on whitelist and blacklist database tables,
 * change the plugin_mode config value, list a table, or reload the plugin. Every table operation
 * goes through ipua.db with ipua.globals.dbName and a table name, and every reply goes through
 * ipua.utils. Add commands first check that the value is absent from the opposite list and then
 * from the target list, so these commands never put one value on both lists. Handled branches
 * return true, so Bukkit does not print the command's usage text.
 */
package com.dt11.minecraft.ipuseraccess;

import com.dt11.minecraft.ipuseraccess.database.BlacklistIPData;
import com.dt11.minecraft.ipuseraccess.database.BlacklistUserData;
import com.dt11.minecraft.ipuseraccess.database.WhitelistIPData;
import com.dt11.minecraft.ipuseraccess.database.WhitelistUserData;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandsDB implements CommandExecutor
{
    
    /**
     * Shared plugin instance that gives access to the database helper (db), messaging and lookup
     * helpers (utils), table names (globals) and the plugin config. These are read through it on
     * each command rather than copied into this class.
     */
    private final IPUserAccess ipua;
    
    /**
     * Package-private, so only code in this package can create the executor.
     */
    CommandsDB(IPUserAccess ipUserAccess)
    {
        this.ipua = ipUserAccess;
    }
    
    /**
     * Walks an if/else chain on args[0], case-insensitively. Each branch checks its own argument
     * count, does at most one lookup-then-change sequence on the database, replies to the sender
     * and returns.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        // getName() returns the registered command name rather than the alias typed, so /ipua
        // reaches this point as well. Returning false for any other command lets Bukkit treat it
        // as not handled here.
        if(!(command.getName().equalsIgnoreCase("ipuseraccess")))
        {
            return false;
        }
        // The permission check comes before any argument checks, so senders without
        // ipuseraccess.admin get the same refusal whatever they typed.
        if(!sender.hasPermission("ipuseraccess.admin"))
        {
            ipua.utils.messenger(sender, "You do not have permission to perform this action.");
            return true;
        }
        // This check has to come first, because every branch below reads args[0] and an empty
        // array would throw ArrayIndexOutOfBoundsException.
        if(args.length < 1)
        {
            ipua.utils.sendErrorMessage(sender);
            return true;
        }
        
        if(args[0].equalsIgnoreCase("wlipadd"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String ip = args[1];
            
            // Only the add branches check the IP format. The delete branches look up whatever
            // string was given, so a malformed value simply isn't found.
            if(ipua.utils.ipValidator(ip))
            {
                if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.blacklistIPTblName, BlacklistIPData.BLIPDataFields.IP, ip))
                {
                    if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistIPTblName, WhitelistIPData.WLIPDataFields.IP, ip))
                    {
                        // sqlIncrementIndex supplies the index for the new row. WhitelistIPData
                        // turns that index and the IP into the insert passed to sqlInsert. The
                        // index is read first, so it must be computed before the insert runs.
                        ipua.db.sqlInsert(ipua.globals.dbName, new WhitelistIPData().whitelistIPTblInsert(ipua.db.sqlIncrementIndex(ipua.globals.dbName, ipua.globals.whitelistIPTblName), ip));
                        ipua.utils.messenger(sender, ip + " has been whitelisted.");
                        return true;
                    }
                    else
                    {
                        ipua.utils.messenger(sender, ip + " is already whitelisted.");
                        return true;
                    }
                }
                else
                {
                    ipua.utils.messenger(sender, "Cannot whitelist " + ip + " because it is blacklisted. Remove from the blacklist before whitelisting.");
                    return true;
                }
            }
            else
            {
                ipua.utils.messenger(sender, ip + " is not a valid IP address.");
                return true;
            }
        }
        else if(args[0].equalsIgnoreCase("wlipdelete") || args[0].equalsIgnoreCase("wlipdel"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String ip = args[1];
            
            // The check is negated because false means the IP is present. The row's index is then
            // found with sqlGetIndex and passed to sqlDelete, which removes rows by index rather
            // than by IP.
            if(!ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistIPTblName, WhitelistIPData.WLIPDataFields.IP, ip))
            {
                ipua.db.sqlDelete(ipua.globals.dbName, ipua.globals.whitelistIPTblName, ipua.db.sqlGetIndex(ipua.globals.dbName, ipua.globals.whitelistIPTblName, WhitelistIPData.WLIPDataFields.IP, ip));
                ipua.utils.messenger(sender, ip + " has been deleted from the whitelist.");
                return true;
            }
            else
            {
                ipua.utils.messenger(sender, "Cannot remove " + ip + " because it is not whitelisted.");
                return true;
            }
        }
        else if(args[0].equalsIgnoreCase("wluseradd"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String username = args[1];
            // Users are keyed by the UUID looked up from the typed name, and the name is stored
            // next to it. A later rename therefore does not create a second row for the same
            // account.
            String uuid = ipua.utils.getUUID(username).toString();
            
            // Same order as the IP add: the blacklist is checked before the whitelist, keyed on
            // the UUID string rather than the name.
            if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.blacklistUserTblName, BlacklistUserData.BLUserDataFields.UUID, uuid))
            {
                if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistUserTblName, WhitelistUserData.WLUserDataFields.UUID, uuid))
                {
                    // The typed username is stored as given, so the NAME column holds whatever
                    // spelling the admin used at add time.
                    ipua.db.sqlInsert(ipua.globals.dbName, new WhitelistUserData().whitelistUserTblInsert(ipua.db.sqlIncrementIndex(ipua.globals.dbName, ipua.globals.whitelistUserTblName), username, uuid));
                    ipua.utils.messenger(sender, username + " has been whitelisted.");
                    return true;
                }
                else
                {
                    ipua.utils.messenger(sender, username + " is already whitelisted.");
                    return true;
                }
            }
            else
            {
                ipua.utils.messenger(sender, "Cannot whitelist " + username + " because the user is blacklisted. Remove from the blacklist before whitelisting.");
                return true;
            }
        }
        else if(args[0].equalsIgnoreCase("wluserdelete") || args[0].equalsIgnoreCase("wluserdel"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String username = args[1];
            
            // Removal matches on the stored NAME column, else on the UUID looked up from the
            // username, as adding does, so a renamed player is found by the current name too. A
            // name with no account looks up to "null", which no row holds.
            WhitelistUserData.WLUserDataFields field = WhitelistUserData.WLUserDataFields.NAME;
            String value = username;
            if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistUserTblName, field, value))
            {
                field = WhitelistUserData.WLUserDataFields.UUID;
                value = String.valueOf(ipua.utils.getUUID(username));
            }
            // field and value come from the step above. Worked example: a row stored as NAME
            // "Steve" for a player now called "Alex". "/ipua wluserdel Steve" finds the NAME
            // match, so field stays NAME. "/ipua wluserdel Alex" finds no NAME match, so it
            // switches to Alex's UUID, which matches the same row.
            if(!ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistUserTblName, field, value))
            {
                // The same field/value pair that passed the existence check is used to find the
                // index. This is needed so the deleted row is the one that was matched.
                ipua.db.sqlDelete(ipua.globals.dbName, ipua.globals.whitelistUserTblName, ipua.db.sqlGetIndex(ipua.globals.dbName, ipua.globals.whitelistUserTblName, field, value));
                ipua.utils.messenger(sender, username + " has been deleted from the whitelist.");
                return true;
            }
            else
            {
                ipua.utils.messenger(sender, "Cannot remove " + username + " because the user is not whitelisted.");
                return true;
            }
        }
        else if(args[0].equalsIgnoreCase("blipadd"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String ip = args[1];
            
            // Mirror image of wlipadd: the format is checked first, then the IP must be absent
            // from the whitelist before the blacklist is checked for a duplicate.
            if(ipua.utils.ipValidator(ip))
            {
                if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistIPTblName, WhitelistIPData.WLIPDataFields.IP, ip))
                {
                    if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.blacklistIPTblName, BlacklistIPData.BLIPDataFields.IP, ip))
                    {
                        // The new row's index comes from the blacklist table's own counter,
                        // separate from the whitelist one.
                        ipua.db.sqlInsert(ipua.globals.dbName, new BlacklistIPData().blacklistIPTblInsert(ipua.db.sqlIncrementIndex(ipua.globals.dbName, ipua.globals.blacklistIPTblName), ip));
                        ipua.utils.messenger(sender, ip + " has been blacklisted.");
                        return true;
                    }
                    else
                    {
                        ipua.utils.messenger(sender, ip + " is already blacklisted.");
                        return true;
                    }
                }
                else
                {
                    ipua.utils.messenger(sender, "Cannot blacklist " + ip + " because it is whitelisted. Remove from the whitelist before blacklisting.");
                    return true;
                }
            }
            else
            {
                ipua.utils.messenger(sender, ip + " is not a valid IP address.");
                return true;
            }
        }
        else if(args[0].equalsIgnoreCase("blipdelete") || args[0].equalsIgnoreCase("blipdel"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String ip = args[1];
            
            // Same negated existence test as the whitelist delete. Only rows whose IP column
            // matches the argument exactly are removed.
            if(!ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.blacklistIPTblName, BlacklistIPData.BLIPDataFields.IP, ip))
            {
                ipua.db.sqlDelete(ipua.globals.dbName, ipua.globals.blacklistIPTblName, ipua.db.sqlGetIndex(ipua.globals.dbName, ipua.globals.blacklistIPTblName, BlacklistIPData.BLIPDataFields.IP, ip));
                ipua.utils.messenger(sender, ip + " has been deleted from the blacklist.");
                return true;
            }
            else
            {
                ipua.utils.messenger(sender, "Cannot remove " + ip + " because it is not blacklisted.");
                return true;
            }
        }
        else if(args[0].equalsIgnoreCase("bluseradd"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String username = args[1];
            // As in wluseradd, the block-list entry is keyed by the looked-up UUID, so the
            // whitelist check just below compares UUIDs, not names.
            String uuid = ipua.utils.getUUID(username).toString();
            
            // A user whose UUID is on the whitelist cannot be blacklisted until removed there,
            // matching the rule kept by wluseradd.
            if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.whitelistUserTblName, WhitelistUserData.WLUserDataFields.UUID, uuid))
            {
                if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.blacklistUserTblName, BlacklistUserData.BLUserDataFields.UUID, uuid))
                {
                    ipua.db.sqlInsert(ipua.globals.dbName, new BlacklistUserData().blacklistUserTblInsert(ipua.db.sqlIncrementIndex(ipua.globals.dbName, ipua.globals.blacklistUserTblName), username, uuid));
                    ipua.utils.messenger(sender, username + " has been blacklisted.");
                    return true;
                }
                else
                {
                    ipua.utils.messenger(sender, username + " is already blacklisted.");
                    return true;
                }
            }
            else
            {
                ipua.utils.messenger(sender, "Cannot blacklist " + username + " because the user is whitelisted. Remove from the whitelist before blacklisting.");
                return true;
            }
        }
        else if(args[0].equalsIgnoreCase("bluserdelete") || args[0].equalsIgnoreCase("bluserdel"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String username = args[1];
            
            // Matches on NAME, else on the looked-up UUID, as in the whitelist user delete.
            BlacklistUserData.BLUserDataFields field = BlacklistUserData.BLUserDataFields.NAME;
            String value = username;
            if(ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.blacklistUserTblName, field, value))
            {
                field = BlacklistUserData.BLUserDataFields.UUID;
                value = String.valueOf(ipua.utils.getUUID(username));
            }
            // field and value are chosen above in the same NAME-then-UUID way as the whitelist
            // user delete, with the same lookup against the blacklist table.
            if(!ipua.db.sqlValidateEntry(ipua.globals.dbName, ipua.globals.blacklistUserTblName, field, value))
            {
                // Deletes by the index of the row matched on the chosen column, so only that row
                // is removed.
                ipua.db.sqlDelete(ipua.globals.dbName, ipua.globals.blacklistUserTblName, ipua.db.sqlGetIndex(ipua.globals.dbName, ipua.globals.blacklistUserTblName, field, value));
                ipua.utils.messenger(sender, username + " has been deleted from the blacklist.");
                return true;
            }
            else
            {
                ipua.utils.messenger(sender, "Cannot remove " + username + " because the user is not blacklisted.");
                return true;
            }
        }
        else if(args[0].equalsIgnoreCase("mode"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            // Unlike args[0], this switch on a String is case-sensitive, so "NoList" or "BLIP"
            // falls through to the default message. Each mode has a short form and a long form,
            // and both write the long form to plugin_mode.
            switch(args[1])
            {
                case "help":
                    ipua.utils.messenger(sender, "Mode commands (Can use /ipuseraccess or /ipua): ");
                    ipua.utils.messenger(sender, "/ipua mode nolist - Turns off whitelisting and blacklisting functionality. (Can also use 'no_list')");
                    ipua.utils.messenger(sender, "/ipua mode blall - Allows all connections except blacklisted IPs or users (checks"
                            + " both lists). (Can also use 'blacklist_all')");
                    ipua.utils.messenger(sender, "/ipua mode bluser - Allows all connections except blacklisted users. "
                            + "(Can also use 'blacklist_user')");
                    ipua.utils.messenger(sender, "/ipua mode blip - Allows all connections except blacklisted IPs. "
                            + "(Can also use 'blacklist_ip')");
                    ipua.utils.messenger(sender, "/ipua mode wlall - Blocks all connections except whitelisted IPs or"
                            + " users (checks both lists) (Can also use 'whitelist_all')");
                    ipua.utils.messenger(sender, "/ipua mode wluser - Blocks all connections except whitelisted users. "
                            + "(Can also use 'whitelist_user')");
                    ipua.utils.messenger(sender, "/ipua mode wlip - Blocks all connections except whitelisted IPs. "
                            + "(Can also use 'whitelist_ip')");
                    ipua.utils.messenger(sender, "/ipua mode show - Shows the current mode.");
                    return true;
                case "no_list":
                case "nolist":
                    // set() changes only the in-memory config. saveConfig() writes it to disk, and
                    // without it the reload subcommand, which rereads the file, would discard the
                    // new mode.
                    ipua.getConfig().set("plugin_mode", "no_list");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to no_list.");
                    return true;
                case "blacklist_ip":
                case "blip":
                    ipua.getConfig().set("plugin_mode", "blacklist_ip");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to blacklist_ip.");
                    return true;
                case "blacklist_user":
                case "bluser":
                    ipua.getConfig().set("plugin_mode", "blacklist_user");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to blacklist_user.");
                    return true;
                case "blacklist_all":
                case "blall":
                    ipua.getConfig().set("plugin_mode", "blacklist_all");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to blacklist_all.");
                    return true;
                case "whitelist_ip":
                case "wlip":
                    ipua.getConfig().set("plugin_mode", "whitelist_ip");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to whitelist_ip.");
                    return true;
                case "whitelist_user":
                case "wluser":
                    ipua.getConfig().set("plugin_mode", "whitelist_user");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to whitelist_user.");
                    return true;
                case "whitelist_all":
                case "wlall":
                    ipua.getConfig().set("plugin_mode", "whitelist_all");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to whitelist_all.");
                    return true;
                case "show":
                    // Shows whatever string plugin_mode holds, including a value edited by hand in
                    // the config file that is not one of the modes listed above.
                    ipua.utils.messenger(sender, "Current mode is " + ipua.getConfig().getString("plugin_mode"));
                    return true;
                default:
                    ipua.utils.messenger(sender, "Invalid mode input. Use '/ipua mode help' for more information.");
                    return true;
            }
        }
        else if(args[0].equalsIgnoreCase("list"))
        {
            if(args.length < 2)
            {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            // Also case-sensitive. Each case prints a heading, then hands the list category and
            // table name to listListerDB.
            switch(args[1])
            {
                case "blacklist_ip":
                case "blip":
                    ipua.utils.messenger(sender, "Blacklisted IPs: ");
                    // The full args array is passed on, so the lister can read arguments past the
                    // list name, such as the page number mentioned in the help text.
                    ipua.utils.listListerDB(sender, "blacklist", "bl_ip", args);
                    return true;
                case "blacklist_user":
                case "bluser":
                    ipua.utils.messenger(sender, "Blacklisted Users: ");
                    ipua.utils.listListerDB(sender, "blacklist", "bl_user", args);
                    return true;
                case "whitelist_ip":
                case "wlip":
                    ipua.utils.messenger(sender, "Whitelisted IPs: ");
                    ipua.utils.listListerDB(sender, "whitelist", "wl_ip", args);
                    return true;
                case "whitelist_user":
                case "wluser":
                    ipua.utils.messenger(sender, "Whitelisted Users: ");
                    ipua.utils.listListerDB(sender, "whitelist", "wl_user", args);
                    return true;
                case "help":
                    ipua.utils.messenger(sender, "List commands (Can use /ipuseraccess or /ipua): ");
                    ipua.utils.messenger(sender, "/ipua list bluser - Lists all users on the blacklist. (Can also use"
                            + " 'blacklist_user')");
                    ipua.utils.messenger(sender, "/ipua list blip - Lists all IPs on the blacklist. (Can also use"
                            + " 'blacklist_ip')");
                    ipua.utils.messenger(sender, "/ipua list wluser - Lists all users on the whitelist. (Can also use"
                            + " 'whitelist_user')");
                    ipua.utils.messenger(sender, "/ipua list wlip - Lists all IPs on the whitelist. (Can also use"
                            + " 'whitelist_ip')");
                    return true;
                default:
                    ipua.utils.messenger(sender, "Invalid list input. Use '/ipua list help' for more information.");
                    return true;
            }
        }
        else if(args[0].equalsIgnoreCase("help"))
        {
            // Unlike the other branches, this one does not return here. It ends at the final
            // return true after the chain.
            ipua.utils.messenger(sender, "Commands (Can use /ipuseraccess or /ipua): ");
            ipua.utils.messenger(sender, "/ipua wlipadd <ip> - Add IP to whitelist.");
            ipua.utils.messenger(sender, "/ipua wlipdel <ip> - Delete IP from whitelist. (Can also use 'wlipdelete')");
            ipua.utils.messenger(sender, "/ipua wluseradd <username> - Add user/UUID to whitelist.");
            ipua.utils.messenger(sender, "/ipua wluserdel <username> - Delete user/UUID from whitelist."
                    + " (Can also use 'wluserdelete')");
            ipua.utils.messenger(sender, "/ipua blipadd <ip> - Add IP to blacklist.");
            ipua.utils.messenger(sender, "/ipua blipdel <ip> - Delete IP from blacklist. (Can also use 'blipdelete')");
            ipua.utils.messenger(sender, "/ipua bluseradd <username> - Add user/UUID to blacklist.");
            ipua.utils.messenger(sender, "/ipua bluserdel <username> - Delete user/UUID from blacklist."
                    + " (Can also use 'bluserdelete')");
            ipua.utils.messenger(sender, "/ipua mode <plugin_mode> - Changes the whitelist/blacklist functionality. Use"
                    + " '/ipua mode help' for more information.");
            ipua.utils.messenger(sender, "/ipua list <list> [page] - List entries on specified list. Use"
                    + " '/ipua list help' for more information.");
            ipua.utils.messenger(sender, "/ipua reload - Reload plugin.");
        }
        else if(args[0].equalsIgnoreCase("reload"))
        {
            // reloadConfig() rereads config.yml from disk and drops unsaved in-memory changes. It
            // runs before ipua.reload(), so that call sees the file's current contents.
            ipua.reloadConfig();
            ipua.reload();
            ipua.utils.messenger(sender, "-----------IPUserAccess reloaded.");
            return true;
        }
        // Reached after the help branch and for any first argument that matches no branch. In that
        // case no reply is sent, and returning true still stops Bukkit from printing usage.
        return true;
    }
}
