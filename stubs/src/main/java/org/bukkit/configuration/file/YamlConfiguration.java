// Stand-in for the server's API: settings kept as YAML, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration
{
    private static Yaml yaml()
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    @Override
    public String saveToString() { return yaml().dump(root); }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException
    {
        try
        {
            Map<String, Object> loaded = yaml().load(contents);
            root = loaded == null ? new LinkedHashMap<>() : loaded;
        }
        catch (RuntimeException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    /** Loads the file; one that cannot be read gives an empty configuration, and the error is printed. */
    public static YamlConfiguration loadConfiguration(File file)
    {
        YamlConfiguration config = new YamlConfiguration();
        try
        {
            config.load(file);
        }
        catch (Exception e)
        {
            // A missing file also prints its error here; Bukkit's loadConfiguration passes over a
            // missing file without a message.
            e.printStackTrace();
        }
        return config;
    }
}
