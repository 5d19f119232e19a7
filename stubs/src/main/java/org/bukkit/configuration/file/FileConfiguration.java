// Stand-in for the server's API: settings kept in a file, where a dotted path is a nested section.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration
{
    protected Map<String, Object> root = new LinkedHashMap<>();

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    @SuppressWarnings("unchecked")
    public Object get(String path)
    {
        Object value = root;
        for (String key : path.split("\\."))
            value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value)
    {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++)
        {
            if (!(section.get(keys[i]) instanceof Map))
                section.put(keys[i], new LinkedHashMap<String, Object>());
            section = (Map<String, Object>) section.get(keys[i]);
        }
        // A null value is stored as null under the key; Bukkit's set removes the key instead.
        section.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path)
    {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

    public void save(File file) throws IOException
    {
        // Bukkit creates the missing parent folders before writing; here the write fails when the
        // folder is missing.
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException
    {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }
}
