// Stand-in of the game server API's ServicesManager: services that plug-ins provide each other.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    /**
     * Takes no ServicePriority, unlike the API, so getRegistration returns the earliest enabled
     * registration.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        providers.add(new RegisteredServiceProvider<>(service, provider, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> provider : providers) {
            if (provider.getService() == service && provider.getPlugin().isEnabled()) {
                return (RegisteredServiceProvider<T>) provider;
            }
        }
        return null;
    }

    public void unregisterAll(Plugin plugin) {
        providers.removeIf(provider -> provider.getPlugin() == plugin);
    }
}
