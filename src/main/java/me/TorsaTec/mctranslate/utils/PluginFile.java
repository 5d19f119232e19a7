/*
 * Binds a YAML configuration to one file under a plug-in's data folder. The constructor makes the
 * folders and then either creates an empty file or loads the one already there. save() writes the
 * current values back to that same file.
 */
package me.TorsaTec.mctranslate.utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A YAML file in the plug-in's data folder. The folder and the file are created when missing, and
 * the file is loaded when present.
 */
public class PluginFile extends YamlConfiguration
{

    private File file;

    public PluginFile(JavaPlugin plugin, String name)
    {
        file = new File(plugin.getDataFolder(), name);
        try
        {
            file.getParentFile().mkdirs();
            // createNewFile gives false when the file already exists, so only an existing file is
            // loaded; a newly made file leaves the configuration empty. Any failure, unreadable
            // YAML included, is only printed and also leaves it empty.
            if(!file.createNewFile())
                load(file);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void save()
    {
        try
        {
            save(file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
}
