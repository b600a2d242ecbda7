// Stand-in for the host server's API (not the real one): a command from plugin.yml, run by the
// executor that the plug-in sets.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, there is no permission test first and no usage message on false.
        return executor.onCommand(sender, this, label, args);
    }
}
