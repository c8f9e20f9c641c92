// Stand-in of the authlib library's GameProfile: a player's name and properties.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PropertyMap getProperties() {
        return properties;
    }
}
