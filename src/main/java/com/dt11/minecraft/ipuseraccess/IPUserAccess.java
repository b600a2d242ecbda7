package com.dt11.minecraft.ipuseraccess;

import com.dt11.minecraft.ipuseraccess.database.Database;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class IPUserAccess extends JavaPlugin {

    public ConfigManager cm;

    // Declare player listener class
    public PlayerListener pl;

    // Declare command executor classes
    public Commands commands;
    public CommandsDB commandsDB;

    // Declare general classes
    public Utils utils;
    public Database db;
    public Globals globals;
    public static Globals statglobal;

    // Declare config class
    private FileConfiguration config;

    @Override
    public void onEnable()
    {
        // Initial activation settings
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        utils = new Utils(this);

        // Get the current configuration file
        config = this.getConfig();

        // Throws if storage_type is missing from the config, because getString returns null.
        if (config.getString("storage_type").equals("mysql")) {
            // Initialize the globals class
            globals = Globals.getInstance(
                    config.getString("db_url"),
                    config.getString("db_port"),
                    config.getString("db_name"),
                    config.getString("db_user"),
                    config.getString("db_pass"),
                    config.getString("db_prefix"));
            // Static copy lets code without a plugin reference reach the same settings.
            statglobal = globals;

                    // Database initializtion settings
            db = Database.getInstance();
            // Tables are created before the command executor is registered, so commands never see
            // missing tables.
            utils.dbSetup();

            // Register command executor
            commandsDB = new CommandsDB(this);
            this.getCommand("ipuseraccess").setExecutor(commandsDB);

        }
            else {
            // Initialize the globals class
            globals = Globals.getInstance();
            cm = new ConfigManager(this);

            // Ensure config file exists if not create one
            cm.load(globals.WHITELIST);
            cm.save(globals.WHITELIST);
            cm.load(globals.BLACKLIST);
            cm.save(globals.BLACKLIST);

            // Register command executor
            commands = new Commands(this);
            this.getCommand("ipuseraccess").setExecutor(commands);
        }

        // Activate player listener
        pl = new PlayerListener(this);
        this.getServer().getPluginManager().registerEvents(pl, this);

        // Debugging
        this.getLogger().info("IPUserAccess-----------IPUserAccess Loaded");
    }

    @Override
    public void onDisable() {
        // Clearing the singleton here is what lets reload pick up new database settings in
        // onEnable.
        globals = Globals.resetInstance();
        // Remove player listener
        HandlerList.unregisterAll(this);

        // Debugging
        this.getLogger().info("IPUserAccess-----------IPUserAccess Disabled");
    }

    public void reload() {
        // Disable first so the old listener is unregistered before a new one is registered;
        // otherwise each login would be checked twice.
        this.onDisable();
        this.onEnable();
    }

}
