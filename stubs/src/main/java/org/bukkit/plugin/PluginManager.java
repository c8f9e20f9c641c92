// Stand-in of the game server API's PluginManager: the loaded plug-ins, their listeners and the
// registered permissions. Events go to the listeners of enabled plug-ins, from LOWEST to MONITOR.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A concrete class here, whereas the server API's PluginManager is an interface.
 */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler handler;

        Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.handler = handler;
        }
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        for (Permission permission : plugin.getDescription().getPermissions()) {
            addPermission(permission);
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            plugin.getLogger().severe("Error occurred while enabling " + plugin.getName() + ": " + ex);
            ex.printStackTrace();
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable ex) {
                plugin.getLogger().severe("Error occurred while disabling " + plugin.getName() + ": " + ex);
                ex.printStackTrace();
            }
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServer().getServicesManager().unregisterAll(plugin);
        registrations.removeIf(r -> r.plugin == plugin);
    }

    /**
     * Accepts a plug-in that is not enabled, whereas the API throws IllegalPluginAccessException
     * in that case.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            registrations.add(new Registration(plugin, listener, method, handler));
        }
    }

    public void unregisterEvents(Listener listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    public void callEvent(Event event) {
        List<Registration> snapshot = new ArrayList<>(registrations);
        snapshot.sort(Comparator.comparing(r -> r.handler.priority()));
        for (Registration r : snapshot) {
            if (!r.plugin.isEnabled() || !r.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (r.handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException ex) {
                r.plugin.getLogger().severe("Could not pass event " + event.getClass().getSimpleName() + " to " + r.plugin.getName() + ": " + ex.getCause());
                ex.getCause().printStackTrace();
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    public Permission getPermission(String name) {
        // A null name gives null here, whereas the API lowercases the name and so throws
        // NullPointerException.
        return name == null ? null : permissions.get(name.toLowerCase());
    }

    /**
     * Replaces any permission of the same name, whereas the API throws IllegalArgumentException
     * when the name is already defined.
     */
    public void addPermission(Permission permission) {
        permissions.put(permission.getName().toLowerCase(), permission);
    }
}
