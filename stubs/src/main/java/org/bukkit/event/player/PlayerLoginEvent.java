// Stand-in for the host server's API (not the real one): a player logging in, allowed unless a
// handler sets another result.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {

    public enum Result {
        /**
         * Bukkit's Result also has KICK_FULL and KICK_OTHER, which this stub lacks.
         */
        ALLOWED, KICK_WHITELIST, KICK_BANNED
    }

    private final Player player;
    private final InetAddress address;
    private final InetAddress realAddress;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public PlayerLoginEvent(Player player, InetAddress address, InetAddress realAddress) {
        this.player = player;
        this.address = address;
        this.realAddress = realAddress;
    }

    public Player getPlayer() {
        return player;
    }

    /** The address that the player gives, through a proxy if there is one. */
    public InetAddress getAddress() {
        return address;
    }

    /** The address that the connection comes from. */
    public InetAddress getRealAddress() {
        return realAddress;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void setKickMessage(String kickMessage) {
        this.kickMessage = kickMessage;
    }
}
