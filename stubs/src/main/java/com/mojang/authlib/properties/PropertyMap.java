// Stand-in of the authlib library's PropertyMap: properties of a profile by name, several a name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> properties = new HashMap<>();

    public Collection<Property> get(String name) {
        return properties.getOrDefault(name, new ArrayList<>());
    }

    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, key -> new ArrayList<>()).add(property);
    }
}
