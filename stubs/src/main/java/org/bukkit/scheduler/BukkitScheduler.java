// Stand-in for the server's API: runs tasks on the server's thread a number of ticks later.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler
{
    private final List<Object[]> tasks = new ArrayList<>();
    private long tick;
    private int lastId;

    public synchronized int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay)
    {
        tasks.add(new Object[] { tick + delay, task });
        return ++lastId;
    }

    /** One tick passes: the tasks that are due run, in the order they were scheduled. */
    public void tick()
    {
        List<Runnable> due = new ArrayList<>();
        synchronized (this)
        {
            tick++;
            tasks.removeIf(t -> (long) t[0] <= tick && due.add((Runnable) t[1]));
        }
        due.forEach(Runnable::run);
    }
}
