/*
 * Places a selector row at the top or bottom of a GUI. calculateSlotAddition turns a relative slot
 * 0–8 into a real slot.
 */
package com.zalroro.minevid.dtlTraders.guis;

/**
 * A enum that represents the selector position in the gui
 */
public enum SelectorPosition {

    TOP("top"),
    BOTTOM("bottom");

    public final String configName;

    public static SelectorPosition getByConfigName(String s) {
        for (SelectorPosition sp : values()) {
            // Matches either the config name or the constant name, ignoring case. A null input
            // matches nothing and returns null.
            if (sp.configName.equalsIgnoreCase(s) || sp.name().equalsIgnoreCase(s)) {
                return sp;
            }
        }
        return null;
    }

    SelectorPosition(String configName) {
        this.configName = configName;
    }

    public int calculateSlotAddition(int inventorySize) {
        switch (this) {
            case TOP:
                return 0;
            case BOTTOM:
                // For a 54-slot inventory this gives 45, so relative slots 0–8 become 45–53.
                return inventorySize - 9;
            default:
                throw new UnsupportedOperationException("SwitchPosition not implemented.");
        }
    }

}
