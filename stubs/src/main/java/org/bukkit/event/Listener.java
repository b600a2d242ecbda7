// Stand-in for the host server's API (not the real one): marks a class whose @EventHandler methods
// receive events.
package org.bukkit.event;

public interface Listener {
}
