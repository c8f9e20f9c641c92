// Stand-in of the game server API's PluginDescriptionFile: what a plugin.yml declares.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /** Reads the values of a parsed plugin.yml. */
    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Map<String, Object> yaml) {
        // A missing name, version or main becomes the text "null" here, where the server rejects
        // such a plugin.yml with InvalidDescriptionException.
        this(String.valueOf(yaml.get("name")), String.valueOf(yaml.get("version")), String.valueOf(yaml.get("main")));
        addNames(depend, yaml.get("depend"));
        addNames(softDepend, yaml.get("softdepend"));
        if (yaml.get("commands") instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) yaml.get("commands")).entrySet()) {
                commands.put(entry.getKey(), entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : new LinkedHashMap<>());
            }
        }
        if (yaml.get("permissions") instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) yaml.get("permissions")).entrySet()) {
                Map<String, Object> values = entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : new LinkedHashMap<>();
                PermissionDefault def = values.get("default") == null ? null : PermissionDefault.getByName(String.valueOf(values.get("default")));
                Map<String, Boolean> children = new LinkedHashMap<>();
                // A child given as a nested map counts as false in this stub, whereas the server
                // reads it as a granted child permission of its own.
                if (values.get("children") instanceof Map) {
                    ((Map<String, Object>) values.get("children")).forEach((child, value) -> children.put(child, Boolean.TRUE.equals(value)));
                }
                permissions.add(new Permission(entry.getKey(), def, children));
            }
        }
    }

    private static void addNames(List<String> to, Object value) {
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                to.add(String.valueOf(o));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }
}
