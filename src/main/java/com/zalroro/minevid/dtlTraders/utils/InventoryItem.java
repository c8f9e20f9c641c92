/*
 * Pairs a slot index with a stack and writes clones of it into an inventory or a contents array.
 */
package com.zalroro.minevid.dtlTraders.utils;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryItem {
    public final int slot;
    public final ItemStack item;

    public InventoryItem(int slot, ItemStack item) {
        this.slot = slot;
        this.item = item;
    }

    public InventoryItem(int col, int row, ItemStack item) {
        // Slots are row-major with 9 columns: column 2, row 3 gives slot 29.
        this(col + row * 9, item);
    }

    public void insert(Inventory inv) {
        inv.setItem(slot, item.clone());
    }

    public void insert(ItemStack[] invContents) {
        invContents[slot] = item.clone();
    }

    public boolean isSlot(int slot) {
        return this.slot == slot;
    }
}
