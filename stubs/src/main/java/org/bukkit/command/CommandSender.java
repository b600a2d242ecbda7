// Stand-in for the host server's API (not the real one): whoever runs a command.
package org.bukkit.command;

public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(String message);

    default void sendMessage(String[] messages) {
        for (String message : messages)
            sendMessage(message);
    }
}
