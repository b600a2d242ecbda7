// Stand-in for the host server's API (not the real one).
package org.bukkit.plugin;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        HandlerList.register(listener, plugin);
    }

    public void callEvent(Object event) {
        HandlerList.call(event);
    }
}
