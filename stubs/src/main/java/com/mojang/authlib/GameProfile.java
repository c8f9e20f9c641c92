// Stand-in of the authlib library's GameProfile: a player's properties.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {
    private final PropertyMap properties = new PropertyMap();

    public PropertyMap getProperties() {
        return properties;
    }
}
