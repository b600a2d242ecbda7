// Stand-in for the host server's API (not the real one): the keys of one level of a YAML file. A
// nested map is a section of its own, a key missing here is read from the defaults, if any.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private ConfigurationSection defaults;

    /** Sets the map's keys here, each nested map as a section in turn. */
    protected void read(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map<?, ?> nested) {
                ConfigurationSection section = new ConfigurationSection();
                section.read(nested);
                value = section;
            }
            set(entry.getKey().toString(), value);
        }
    }

    /** The keys as plain nested maps, the defaults' keys included when asked. */
    public Map<String, Object> getValues(boolean withDefaults) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (withDefaults && defaults != null)
            result.putAll(defaults.getValues(true));
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Bukkit returns nested sections as sections, not as maps.
            result.put(entry.getKey(), value instanceof ConfigurationSection section ? section.getValues(withDefaults) : value);
        }
        return result;
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        // Bukkit splits paths on dots; here "a.b" is one key.
        Object value = values.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void set(String path, Object value) {
        if (value == null)
            values.remove(path);
        else
            values.put(path, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** A new list of the entries as strings; changing it changes nothing until it is set. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list)
            for (Object item : list)
                if (item != null)
                    result.add(item.toString());
        return result;
    }

    /** A new list of the entries that are maps; changing it changes nothing until it is set. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list)
            for (Object item : list)
                if (item instanceof Map<?, ?> map)
                    result.add(map);
        return result;
    }
}
