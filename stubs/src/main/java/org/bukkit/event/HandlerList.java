// Stand-in for the host server's API (not the real one): every registered event handler, called
// in priority order for each event that its parameter takes.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class HandlerList {

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    /**
     * One list serves every event type here, whereas Bukkit keeps a separate HandlerList for each
     * event class.
     */
    private static final List<Handler> handlers = new ArrayList<>();

    public static void register(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1)
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
        }
    }

    public static void unregisterAll(JavaPlugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /** Calls each handler of the event; one that throws is reported and the others still run. */
    public static void call(Object event) {
        List<Handler> matching = handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Handler::priority))
                .toList();
        for (Handler handler : matching) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + handler.plugin().getName(), e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
    }
}
