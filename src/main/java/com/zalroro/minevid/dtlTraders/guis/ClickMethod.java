/*
 * Maps Bukkit inventory actions to the four clicks GUIs handle. Any other action yields null.
 */
package com.zalroro.minevid.dtlTraders.guis;

import org.bukkit.event.inventory.InventoryAction;

public enum ClickMethod {
	LEFT,
	MIDDLE,
	RIGHT,
	SHIFT_CLICK,
	;

	public static ClickMethod fromInventoryAction(InventoryAction action) {
		switch (action) {
			case CLONE_STACK:
			case NOTHING:
				return MIDDLE;
			case PICKUP_ALL:
				return LEFT;
			case PICKUP_HALF:
				return RIGHT;
			case MOVE_TO_OTHER_INVENTORY:
				return SHIFT_CLICK;
			// GuiService ignores clicks whose action maps to null.
			default:
				return null;
		}
	}
}
