// Stand-in for the server's API: hands each event to the listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager
{
    private final List<Object[]> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin)
    {
        // Only public methods are found, and the plugin argument is unused; Bukkit also registers
        // the class's own non-public handlers.
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1)
                handlers.add(new Object[] { listener, m });
    }

    /** Calls every handler whose parameter takes the event; one that throws is printed and the rest go on. */
    public void callEvent(Object event)
    {
        for (Object[] h : handlers)
        {
            Method m = (Method) h[1];
            if (!m.getParameterTypes()[0].isInstance(event))
                continue;
            try
            {
                m.invoke(h[0], event);
            }
            catch (ReflectiveOperationException e)
            {
                e.printStackTrace();
            }
        }
    }
}
