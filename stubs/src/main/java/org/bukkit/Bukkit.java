// Stand-in for the server's API: the static door to the one running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit
{
    private static Server server;

    public static Server getServer() { return server; }

    /**
     * Silently replaces any server already set; Bukkit itself refuses to set a second one.
     */
    public static void setServer(Server s) { server = s; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }
}
