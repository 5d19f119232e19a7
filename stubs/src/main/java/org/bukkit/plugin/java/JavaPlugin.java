// Stand-in for the server's API: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin
{
    private final String name;
    private final File dataFolder;
    private FileConfiguration config;

    /** The name comes from the plug-in's own plugin.yml, so the data folder is known before the subclass's fields are set. */
    protected JavaPlugin()
    {
        Map<String, Object> description = new Yaml().load(getResource("plugin.yml"));
        name = description.get("name").toString();
        dataFolder = new File(Bukkit.getServer().getWorldContainer(), "plugins/" + name);
    }

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public Logger getLogger() { return Logger.getLogger(name); }

    public File getDataFolder() { return dataFolder; }

    public FileConfiguration getConfig()
    {
        if (config == null)
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    /** Copies the plug-in's config.yml into the data folder when no such file is there. */
    public void saveDefaultConfig()
    {
        File file = new File(dataFolder, "config.yml");
        if (file.exists())
            return;
        try (InputStream in = getResource("config.yml"))
        {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }
}
