// Stand-in for the host server's API (not the real one): a player by name and UUID.
package org.bukkit.entity;

import java.util.UUID;

public class Player {

    private final String name;
    private final UUID uniqueId;

    public Player(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
