// Stand-in for the game server that loads plug-ins: not a rebuilt server. It loads one plug-in the
// way the real host does (plugin.yml, main class, data folder plugins/<name>/, onEnable), then
// takes console lines: a command of the plug-in's, run as the console, which holds every
// permission; "login <name> <ip> [<real-ip>]", a player logging in; "stop", or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    private static final Logger LOGGER = Logger.getLogger("Server");

    private final Server server = new Server();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final JavaPlugin plugin;
    private final List<String> replies = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            replies.add(ChatColor.stripColor(message));
        }
    };

    /** java -jar server.jar <plug-in jar>: runs the plug-in in the current folder. */
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                StandInServer.class.getClassLoader());
        StandInServer host = new StandInServer(new File("."), loader);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); )
            host.run(line).forEach(System.out::println);
        host.stop();
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, in folder, and enables it. */
    public StandInServer(File folder, ClassLoader loader) throws Exception {
        AccountService.start();
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) description.get("commands")).entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey().toString());
            commands.put(command.getName().toLowerCase(Locale.ROOT), command);
            if (entry.getValue() instanceof Map<?, ?> details && details.get("aliases") instanceof List<?> aliases)
                for (Object alias : aliases)
                    commands.put(alias.toString().toLowerCase(Locale.ROOT), command);
        }
        plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(folder, "plugins/" + name), commands);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Error occurred while enabling " + name, e);
        }
    }

    /** Runs one console line and gives back what it printed. */
    public List<String> run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words[0].equalsIgnoreCase("login") && (words.length == 3 || words.length == 4))
            login(words[1], words[2], words[words.length - 1]);
        else if (!words[0].isEmpty())
            dispatch(console, line);
        List<String> printed = new ArrayList<>(replies);
        replies.clear();
        return printed;
    }

    /** Runs a command line for the sender, as the server does for a player or the console. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Unhandled exception executing '" + line + "' in " + plugin.getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private void login(String name, String ip, String realIp) throws Exception {
        Player player = new Player(name, offlineUUID(name));
        PlayerLoginEvent event = new PlayerLoginEvent(player, InetAddress.getByName(ip), InetAddress.getByName(realIp));
        // Only PlayerLoginEvent is fired, whereas the host fires AsyncPlayerPreLoginEvent before
        // it.
        server.getPluginManager().callEvent(event);
        if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
            server.addPlayer(player);
            replies.add(name + " logged in: ALLOWED");
        } else {
            replies.add(name + " kicked: " + event.getResult() + " " + ChatColor.stripColor(event.getKickMessage()));
        }
    }

    /** The UUID that a server without sign-in gives a player of that name. */
    static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        plugin.onDisable();
        AccountService.stop();
    }
}
