/*
 * Base for a plug-in's main class that bundles the shared start-up steps into one call, taking the
 * plug-in and its resource id.
 */
package me.TorsaTec.mctranslate.utils;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A JavaPlugin with the start-up steps that a plug-in shares.
 */
public class UtilityEquippedJavaPlugin extends JavaPlugin
{

    /**
     * Saves the default config, registers the plug-in as the listener of its own events and logs
     * the start. The resource id only goes into that log line.
     */
    public void StartupPlugin(JavaPlugin plugin, String resourceId)
    {
        plugin.saveDefaultConfig();
        // The cast needs the plug-in to implement Listener; one that does not fails here with a
        // ClassCastException before the log line is written.
        Bukkit.getPluginManager().registerEvents((Listener)plugin, plugin);
        plugin.getLogger().info("Enabled (resource " + resourceId + ")");
    }
    
}
