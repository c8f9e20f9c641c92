// Stand-in of the game server API's MemorySection: values kept by path ('.' between keys); a path
// missing here answers from the root's defaults at the same full path.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final String fullPath;

    protected MemorySection() {
        this.root = (FileConfiguration) this;
        this.fullPath = "";
    }

    protected MemorySection(FileConfiguration root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    /**
     * Returns the live map, so changes to it change this section; Bukkit's getValues(boolean)
     * returns a new map.
     */
    public Map<String, Object> getValues() {
        return map;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection) {
                for (String sub : ((MemorySection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    private String childPath(String path) {
        return fullPath.isEmpty() ? path : fullPath + "." + path;
    }

    /** The value stored at path in this configuration, without defaults. */
    private Object getOwn(String path) {
        MemorySection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object sub = section.map.get(keys[i]);
            if (!(sub instanceof MemorySection)) {
                return null;
            }
            section = (MemorySection) sub;
        }
        return section.map.get(keys[keys.length - 1]);
    }

    private Object getDefault(String path) {
        FileConfiguration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(childPath(path));
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        // A null path gives def here; Bukkit throws IllegalArgumentException.
        if (path == null) {
            return def;
        }
        if (path.isEmpty()) {
            return this;
        }
        Object value = getOwn(path);
        return value == null ? def : value;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        // An empty path is stored under the key "" here; Bukkit rejects it with
        // IllegalArgumentException.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object sub = section.map.get(keys[i]);
            if (!(sub instanceof MemorySection)) {
                if (value == null) {
                    return;
                }
                sub = section.createSection(keys[i]);
            }
            section = (MemorySection) sub;
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map) {
            MemorySection sub = (MemorySection) section.createSection(key);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sub.set(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object sub = section.map.get(keys[i]);
            if (!(sub instanceof MemorySection)) {
                sub = section.createSection(keys[i]);
            }
            section = (MemorySection) sub;
        }
        String key = keys[keys.length - 1];
        MemorySection created = new MemorySection(root, section.childPath(key));
        section.map.put(key, created);
        return created;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean && (Boolean) value;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(o.toString());
                }
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (o instanceof Number) {
                    result.add(((Number) o).intValue());
                } else if (o instanceof String) {
                    try {
                        result.add(Integer.valueOf((String) o));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isItemStack(String path) {
        return get(path) instanceof ItemStack;
    }

    @Override
    public ItemStack getItemStack(String path) {
        Object value = get(path);
        return value instanceof ItemStack ? (ItemStack) value : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
        }
        // Only the defaults hold this section: an empty one is made here, which answers from them.
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public String toString() {
        return "MemorySection[path='" + fullPath + "']";
    }
}
