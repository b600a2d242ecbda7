package com.dt11.minecraft.ipuseraccess;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the list files (whitelist.yml, blacklist.yml) of the plugin's data folder, each loaded
 * once and saved back after every change.
 */
public class ConfigManager {

    // Declare main plugin class
    private final IPUserAccess ipua;

    // Loaded files by name
    private final Map<String, FileConfiguration> configs = new HashMap<>();

    public ConfigManager(IPUserAccess ipua) {
        this.ipua = ipua;
    }

    /**
     * Reads the file from the data folder, copying the jar's default there first when it is absent.
     */
    public void load(String name) {
        // With false, a file already in the data folder is kept, so edits made on disk survive;
        // the jar's copy is written only when the file is missing.
        ipua.saveResource(name, false);
        configs.put(name, YamlConfiguration.loadConfiguration(new File(ipua.getDataFolder(), name)));
    }

    public void save(String name) {
        try {
            get(name).save(new File(ipua.getDataFolder(), name));
        } catch (IOException e) {
            ipua.getLogger().log(Level.SEVERE, "Could not save " + name, e);
        }
    }

    public FileConfiguration get(String name) {
        // Gives null for a name not loaded yet, and save then throws NullPointerException.
        return configs.get(name);
    }
}
