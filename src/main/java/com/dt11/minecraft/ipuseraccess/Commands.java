/*
 * Handles the ipuseraccess admin command: after a permission check it dispatches on the first
 * argument to add or remove IPs and users on the whitelist and blacklist, change the plugin mode,
 * list entries, print help or reload. Each list change reads the current list from whitelist.yml
 * or blacklist.yml through ipua.cm, edits it, writes it back with set and then saves that file,
 * and a change is only kept on disk because all four steps run in that order. Each add first
 * checks the opposite list and refuses on a match. The mode subcommand writes plugin_mode into the
 * main plugin config, and all replies go through ipua.utils.
 */
package com.dt11.minecraft.ipuseraccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Registered as the executor for the ipuseraccess command; every branch except a mismatched
 * command name returns true, so Bukkit never adds its own usage message for the subcommands.
 */
public class Commands implements CommandExecutor {
    
    /**
     * Plugin instance that supplies the file configs (cm), the helper methods (utils), the main
     * config and the reload hook.
     */
    private final IPUserAccess ipua;
    /**
     * These fields are scratch holders that each subcommand overwrites before it uses them; no
     * value carried over from an earlier command is read.
     */
    private Map<String, String> userMap;
    private List<String> wlip;
    /**
     * User lists hold one map per entry, and the add commands build each entry as a single pair of
     * UUID string to username.
     */
    private List<Map<?, ?>> wluser;
    private List<String> blip;
    private List<Map<?, ?>> bluser;
    
    /**
     * Package-private, so only code in this package can create it, and it keeps only the plugin
     * reference.
     */
    Commands(IPUserAccess ipUserAccess) {
        this.ipua = ipUserAccess;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        // Returning false here is the only path that lets Bukkit print the plugin.yml usage text,
        // and it is taken only for a command name other than ipuseraccess.
        if (!command.getName().equalsIgnoreCase("ipuseraccess")) {
            return false;
        }
        
        // Checked before any argument is read, so a sender without ipuseraccess.admin cannot
        // change lists, modes or trigger a reload.
        if (!sender.hasPermission("ipuseraccess.admin")) {
            ipua.utils.messenger(sender, "You do not have permission to perform this action.");
            return true;
        }
        
        // A bare /ipuseraccess with no subcommand gets the generic error message instead of
        // falling through to the final return.
        if (args.length < 1) {
            ipua.utils.sendErrorMessage(sender);
            return true;
        }
        
        // Subcommand names are matched case-insensitively, so "WLIPADD" and "wlipadd" take the
        // same branch.
        if (args[0].equalsIgnoreCase("wlipadd")) {
            // Whitelist IP command
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String ip = args[1];
            
            // The format check runs before either file is read, so a string that fails ipValidator
            // is never stored.
            if (ipua.utils.ipValidator(ip)) {
                // The blacklist is checked before the whitelist is loaded; an IP already
                // blacklisted is rejected and nothing is saved.
                if (!ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").getStringList("bl_ip").contains(ip)) {
                    this.wlip = ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").getStringList("wl_ip");
                    if (!this.wlip.contains(ip)) {
                        this.wlip.add(ip);
                        // The edited list is set back into the section before save, so the file is
                        // written with the new entry in it.
                        ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").set("wl_ip", this.wlip);
                        ipua.cm.save("whitelist.yml");
                        ipua.utils.messenger(sender, ip + " has been whitelisted.");
                    } else {
                        ipua.utils.messenger(sender, ip + " is already whitelisted.");
                        return true;
                    }
                } else {
                    ipua.utils.messenger(sender, "Cannot whitelist " + ip + " because it is blacklisted. Remove from the blacklist before whitelisting.");
                    return true;
                }
            } else {
                ipua.utils.messenger(sender, ip + " is not a valid IP address.");
                return true;
            }
        } else if (args[0].equalsIgnoreCase("wlipdelete") || args[0].equalsIgnoreCase("wlipdel")) {
            // Delete whitelisted IP command
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String ip = args[1];
            // Deletion skips ipValidator, so any string is accepted and is simply compared against
            // the stored entries with equals.
            this.wlip = ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").getStringList("wl_ip");
            if (this.wlip.contains(ip)) {
                // remove with a String argument removes the first equal element, not an index.
                this.wlip.remove(ip);
                ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").set("wl_ip", this.wlip);
                ipua.cm.save("whitelist.yml");
                ipua.utils.messenger(sender, ip + " has been deleted from the whitelist.");
            } else {
                ipua.utils.messenger(sender, "Cannot remove " + ip + " because it is not whitelisted.");
                return true;
            }                
        } else if (args[0].equalsIgnoreCase("wluseradd")) {
            // Whitelist user command
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String username = args[1];
            // A new map is created for each add so the stored entry is not shared with one added
            // earlier.
            this.userMap = new HashMap<>();
            // The username is resolved to a UUID, and that UUID string becomes the key of the
            // stored entry.
            String uuid = ipua.utils.getUUID(username).toString();
            // This three-argument overload of findUserInMap returns a boolean and is given both
            // the name and the UUID to match against the blacklist entries.
            if (!ipua.utils.findUserInMap(username, uuid, ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").getMapList("bl_user"))) {
                this.wluser = ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").getMapList("wl_user");
                if (!ipua.utils.findUserInMap(username, uuid, this.wluser)) {
                    // Builds the entry {uuid: username} and appends it to the loaded list before
                    // writing the list back.
                    this.userMap.put(uuid, username);
                    this.wluser.add(this.userMap);
                    ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").set("wl_user", this.wluser);
                    ipua.cm.save("whitelist.yml");
                    ipua.utils.messenger(sender, username + " has been whitelisted.");
                } else {
                    ipua.utils.messenger(sender, username + " is already whitelisted.");
                    return true;
                }
            } else {
                ipua.utils.messenger(sender, "Cannot whitelist " + username + " because the user is blacklisted. Remove from the blacklist before whitelisting.");
                return true;
            }
        } else if (args[0].equalsIgnoreCase("wluserdelete") || args[0].equalsIgnoreCase("wluserdel")) {
            // Delete whitelisted user command
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String username = args[1];
            this.wluser = ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").getMapList("wl_user");
            
            // The two-argument overload takes only the username and returns a position in the
            // list, with a negative value meaning no match.
            int index = ipua.utils.findUserInMap(username, this.wluser);
            if (index >= 0) {
                // index is a primitive int, so this calls remove by position: an index of 2
                // removes the third entry in wl_user.
                this.wluser.remove(index);
                ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").set("wl_user", this.wluser);
                ipua.cm.save("whitelist.yml");
                ipua.utils.messenger(sender, username + " has been deleted from the whitelist.");
            } else {
                ipua.utils.messenger(sender, "Cannot remove " + username + " because the user is not whitelisted.");
                return true;
            }                
        } else if (args[0].equalsIgnoreCase("blipadd")) {
            // Blacklist IP command
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String ip = args[1];
            
            if (ipua.utils.ipValidator(ip)) {
                // Mirror of the whitelist IP add: the IP must be valid and absent from wl_ip
                // before bl_ip is loaded and changed.
                if (!ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").getStringList("wl_ip").contains(ip)) {
                    this.blip = ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").getStringList("bl_ip");
                    // An IP already in bl_ip is reported and the file is left untouched.
                    if (!this.blip.contains(ip)) {
                        this.blip.add(ip);
                        ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").set("bl_ip", this.blip);
                        // Only blacklist.yml is saved; whitelist.yml was only read for the
                        // conflict check.
                        ipua.cm.save("blacklist.yml");
                        ipua.utils.messenger(sender, ip + " has been blacklisted.");
                    } else {
                        ipua.utils.messenger(sender, ip + " is already blacklisted.");
                        return true;
                    }
                } else {
                    ipua.utils.messenger(sender, "Cannot blacklist " + ip + " because it is whitelisted. Remove from the whitelist before blacklisting.");
                    return true;
                }
            } else {
                ipua.utils.messenger(sender, ip + " is not a valid IP address.");
                return true;
            }
        } else if (args[0].equalsIgnoreCase("blipdelete") || args[0].equalsIgnoreCase("blipdel")) {
            // Delete blacklisted IP command
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String ip = args[1];
            // As with the whitelist delete, the argument is not validated and is matched exactly
            // against bl_ip.
            this.blip = ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").getStringList("bl_ip");
            if (this.blip.contains(ip)) {
                this.blip.remove(ip);
                ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").set("bl_ip", this.blip);
                ipua.cm.save("blacklist.yml");
                ipua.utils.messenger(sender, ip + " has been deleted from the blacklist.");
            } else {
                ipua.utils.messenger(sender, "Cannot remove " + ip + " because it is not blacklisted.");
                return true;
            }
        } else if (args[0].equalsIgnoreCase("bluseradd")) {
            // Blacklist user command
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String username = args[1];
            this.userMap = new HashMap<>();
            // Resolves the name the same way as wluseradd, so whitelist and blacklist entries
            // share the UUID-to-name shape.
            String uuid = ipua.utils.getUUID(username).toString();
            // A user found on the whitelist is refused here before bl_user is read.
            if (!ipua.utils.findUserInMap(username, uuid, ipua.cm.get("whitelist.yml").getConfigurationSection("whitelist").getMapList("wl_user"))) {
                this.bluser = ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").getMapList("bl_user");
                if (!ipua.utils.findUserInMap(username, uuid, this.bluser)) {
                    // Appends {uuid: username} to bl_user, then sets and saves blacklist.yml.
                    this.userMap.put(uuid, username);
                    this.bluser.add(this.userMap);
                    ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").set("bl_user", this.bluser);
                    ipua.cm.save("blacklist.yml");
                    ipua.utils.messenger(sender, username + " has been blacklisted.");
                } else {
                    ipua.utils.messenger(sender, username + " is already blacklisted.");
                    return true;
                }
            } else {
                ipua.utils.messenger(sender, "Cannot blacklist " + username + " because the user is whitelisted. Remove from the whitelist before blacklisting.");
                return true;
            }
        } else if (args[0].equalsIgnoreCase("bluserdelete") || args[0].equalsIgnoreCase("bluserdel")) {
            // Delete blacklisted user command
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            String username = args[1];
            this.bluser = ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").getMapList("bl_user");

            // Same index lookup as the whitelist user delete, by username only, negative when
            // absent.
            int index = ipua.utils.findUserInMap(username, this.bluser);
            if (index >= 0) {
                // Removes by position; the list is then written back and saved.
                this.bluser.remove(index);
                ipua.cm.get("blacklist.yml").getConfigurationSection("blacklist").set("bl_user", this.bluser);
                ipua.cm.save("blacklist.yml");
                ipua.utils.messenger(sender, username + " has been deleted from the blacklist.");
            } else {
                ipua.utils.messenger(sender, "Cannot remove " + username + " because the user is not blacklisted.");
                return true;
            }
        } else if (args[0].equalsIgnoreCase("mode")) {
            // Change plugin mode
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            // A switch on a String matches case-sensitively, unlike the subcommand check, so
            // "NOLIST" reaches the default branch. Each short alias stores the long name, for
            // example "wlall" saves "whitelist_all".
            switch (args[1]) {
                case "no_list":
                case "nolist":
                    // saveConfig runs right after set so the new mode is written to disk, not only
                    // changed in memory.
                    ipua.getConfig().set("plugin_mode", "no_list");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to no_list.");
                    break;
                case "whitelist_all":
                case "wlall":
                    ipua.getConfig().set("plugin_mode", "whitelist_all");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to whitelist_all.");
                    break;
                case "whitelist_user":
                case "wluser":
                    ipua.getConfig().set("plugin_mode", "whitelist_user");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to whitelist_user.");
                    break;
                case "whitelist_ip":
                case "wlip":
                    ipua.getConfig().set("plugin_mode", "whitelist_ip");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to whitelist_ip.");
                    break;
                case "blacklist_all":
                case "blall":
                    ipua.getConfig().set("plugin_mode", "blacklist_all");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to blacklist_all.");
                    break;
                case "blacklist_user":
                case "bluser":
                    ipua.getConfig().set("plugin_mode", "blacklist_user");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to blacklist_user.");
                    break;
                case "blacklist_ip":
                case "blip":
                    ipua.getConfig().set("plugin_mode", "blacklist_ip");
                    ipua.saveConfig();
                    ipua.utils.messenger(sender, "Plugin mode set to blacklist_ip.");
                    break;
                case "show":
                    // Reports the stored plugin_mode without changing it.
                    ipua.utils.messenger(sender, "Current mode is " + ipua.getConfig().getString("plugin_mode"));
                    break;
                case "help":
                    ipua.utils.messenger(sender, "Mode commands (Can use /ipuseraccess or /ipua): ");
                    ipua.utils.messenger(sender, "/ipua mode nolist - Turns off whitelisting and blacklisting functionality. (Can also use 'no_list')");
                    ipua.utils.messenger(sender, "/ipua mode blall - Allows all connections except blacklisted IPs or users (checks both lists). (Can also use 'blacklist_all')");
                    ipua.utils.messenger(sender, "/ipua mode bluser - Allows all connections except blacklisted users. (Can also use 'blacklist_user')");
                    ipua.utils.messenger(sender, "/ipua mode blip - Allows all connections except blacklisted IPs. (Can also use 'blacklist_ip')");
                    ipua.utils.messenger(sender, "/ipua mode wlall - Blocks all connections except whitelisted IPs or users (checks both lists) (Can also use 'whitelist_all')");
                    ipua.utils.messenger(sender, "/ipua mode wluser - Blocks all connections except whitelisted users. (Can also use 'whitelist_user')");
                    ipua.utils.messenger(sender, "/ipua mode wlip - Blocks all connections except whitelisted IPs. (Can also use 'whitelist_ip')");
                    ipua.utils.messenger(sender, "/ipua mode show - Shows the current mode.");
                    break;
                default:
                    // An unknown mode leaves plugin_mode and the saved config unchanged.
                    ipua.utils.messenger(sender, "Invalid mode input. Use '/ipua mode help' for more information.");
                    break;
            }
        } else if (args[0].equalsIgnoreCase("list")) {
            // List entries
            if (args.length < 2) {
                ipua.utils.sendErrorMessage(sender);
                return true;
            }
            
            // Also case-sensitive; the full args array is passed to listLister, and the help text
            // names an optional page argument after the list name.
            switch (args[1]) {
                case "wluser":
                case "whitelist_user":
                    ipua.utils.messenger(sender, "Whitelisted Users: ");
                    // The section name and key given here match the ones the add and delete
                    // branches write, such as whitelist and wl_user.
                    ipua.utils.listLister(sender, "whitelist", "wl_user", args);
                    break;
                case "wlip":
                case "whitelist_ip":
                    ipua.utils.messenger(sender, "Whitelisted IPs: ");
                    ipua.utils.listLister(sender, "whitelist", "wl_ip", args);
                    break;
                case "bluser":
                case "blacklist_user":
                    ipua.utils.messenger(sender, "Blacklisted Users: ");
                    ipua.utils.listLister(sender, "blacklist", "bl_user", args);
                    break;
                case "blip":
                case "blacklist_ip":
                    ipua.utils.messenger(sender, "Blacklisted IPs: ");
                    ipua.utils.listLister(sender, "blacklist", "bl_ip", args);
                    break;
                // Lists the list names and their long aliases accepted by the switch above.
                case "help":
                    ipua.utils.messenger(sender, "List commands (Can use /ipuseraccess or /ipua): ");
                    ipua.utils.messenger(sender, "/ipua list bluser - Lists all users on the blacklist. (Can also use 'blacklist_user')");
                    ipua.utils.messenger(sender, "/ipua list blip - Lists all IPs on the blacklist. (Can also use 'blacklist_ip')");
                    ipua.utils.messenger(sender, "/ipua list wluser - Lists all users on the whitelist. (Can also use 'whitelist_user')");
                    ipua.utils.messenger(sender, "/ipua list wlip - Lists all IPs on the whitelist. (Can also use 'whitelist_ip')");
                    break;
                default:
                    ipua.utils.messenger(sender, "Invalid list input. Use '/ipua list help' for more information.");
                    break;
            }
        } else if (args[0].equalsIgnoreCase("help")) {
            // Help
            ipua.utils.messenger(sender, "Commands (Can use /ipuseraccess or /ipua): ");
            ipua.utils.messenger(sender, "/ipua wlipadd <ip> - Add IP to whitelist.");
            ipua.utils.messenger(sender, "/ipua wlipdel <ip> - Delete IP from whitelist. (Can also use 'wlipdelete')");
            ipua.utils.messenger(sender, "/ipua wluseradd <username> - Add user/UUID to whitelist.");
            ipua.utils.messenger(sender, "/ipua wluserdel <username> - Delete user/UUID from whitelist. (Can also use 'wluserdelete')");
            ipua.utils.messenger(sender, "/ipua blipadd <ip> - Add IP to blacklist.");
            ipua.utils.messenger(sender, "/ipua blipdel <ip> - Delete IP from blacklist. (Can also use 'blipdelete')");
            ipua.utils.messenger(sender, "/ipua bluseradd <username> - Add user/UUID to blacklist.");
            ipua.utils.messenger(sender, "/ipua bluserdel <username> - Delete user/UUID from blacklist. (Can also use 'bluserdelete')");
            ipua.utils.messenger(sender, "/ipua mode <plugin_mode> - Changes the whitelist/blacklist functionality. Use '/ipua mode help' for more information.");
            ipua.utils.messenger(sender, "/ipua list <list> [page] - List entries on specified list. Use '/ipua list help' for more information.");
            ipua.utils.messenger(sender, "/ipua reload - Reload plugin.");
        }
        
        // Kept outside the else-if chain; "reload" matches none of the earlier branches and only
        // runs here. The main config is re-read from disk before ipua.reload is called.
        if (args[0].equalsIgnoreCase("reload")) {
            ipua.reloadConfig();
            ipua.reload();
            ipua.utils.messenger(sender, "-----------IPUserAccess reloaded.");
            return true;
        }
        
        // Reached by every finished branch and by unknown subcommands, which get no message at
        // all.
        return true;
    }
}
