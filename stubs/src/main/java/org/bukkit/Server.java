// Stand-in for the host server's API (not the real one): the online players and the plug-in manager.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {

    private final Map<String, Player> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();

    /** The online player of that name, whatever its case, or null. */
    public Player getPlayer(String name) {
        // Only exact names match here; Bukkit also matches name prefixes.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** Puts a player online, as an allowed login does. */
    public void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(Locale.ROOT), player);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
