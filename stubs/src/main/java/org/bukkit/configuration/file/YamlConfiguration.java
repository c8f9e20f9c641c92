// Stand-in of the game server API's YamlConfiguration: parsing and writing are handed to SnakeYAML;
// item stacks are written as maps tagged "==: org.bukkit.inventory.ItemStack" and read back.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";
    private static final String ITEMSTACK_TYPE = "org.bukkit.inventory.ItemStack";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | RuntimeException ex) {
            System.err.println("Cannot load " + file + ": " + ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | RuntimeException ex) {
            System.err.println("Cannot load configuration from stream: " + ex);
        }
        return config;
    }

    public void load(Reader reader) throws IOException {
        // A syntax error escapes as SnakeYAML's runtime exception here; Bukkit wraps it in
        // InvalidConfigurationException.
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        map.clear();
        // A document whose top level is not a map leaves this configuration empty here; Bukkit
        // throws InvalidConfigurationException.
        if (loaded instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                set(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
            }
        }
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map) {
            Map<?, ?> yamlMap = (Map<?, ?>) value;
            // Only item stacks are rebuilt from the "==" tag, so other tagged types stay plain
            // maps here; Bukkit rebuilds any registered serializable type.
            if (ITEMSTACK_TYPE.equals(yamlMap.get(TYPE_KEY))) {
                return ItemStack.deserialize(stringKeys(yamlMap));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : yamlMap.entrySet()) {
                result.put(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object o : (List<?>) value) {
                result.add(fromYaml(o));
            }
            return result;
        }
        return value;
    }

    private static Map<String, Object> stringKeys(Map<?, ?> yamlMap) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : yamlMap.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }

    private static Object toYaml(Object value) {
        if (value instanceof MemorySection) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((MemorySection) value).getValues().entrySet()) {
                result.put(entry.getKey(), toYaml(entry.getValue()));
            }
            return result;
        }
        // Only item stacks get the "==" tag on writing; Bukkit tags every serializable object.
        if (value instanceof ItemStack) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put(TYPE_KEY, ITEMSTACK_TYPE);
            result.putAll(((ItemStack) value).serialize());
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object o : (List<?>) value) {
                result.add(toYaml(o));
            }
            return result;
        }
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(entry.getKey()), toYaml(entry.getValue()));
            }
            return result;
        }
        return value;
    }

    @Override
    public String saveToString() {
        if (map.isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        return new Yaml(options).dump(toYaml(this));
    }
}
