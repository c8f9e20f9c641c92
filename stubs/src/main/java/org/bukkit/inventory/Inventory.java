// Stand-in of the game server API's Inventory: slots of item stacks. A stack put in is copied; a
// stack taken out is the one held, so changing it changes the inventory.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.event.inventory.InventoryType;

public class Inventory implements Iterable<ItemStack> {
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryType type, int size, String title) {
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryType getType() {
        return type;
    }

    /**
     * The server's Inventory has no title of its own in this version; there only the view carries
     * one.
     */
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && (item.getAmount() <= 0 || item.getType() == org.bukkit.Material.AIR)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    /**
     * Entries past the size are dropped in this stub, whereas the server's inventory throws
     * IllegalArgumentException when given more contents than it has slots.
     */
    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        int found = 0;
        for (int i = 0; i < items.length; i++) {
            ItemStack held = getItem(i);
            if (held != null && item.isSimilar(held)) {
                found += held.getAmount();
            }
        }
        return found >= amount;
    }

    /** Fills similar stacks first, then empty slots; what does not fit is returned by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < toAdd.length; n++) {
            ItemStack item = toAdd[n];
            int left = item.getAmount();
            for (int i = 0; i < items.length && left > 0; i++) {
                ItemStack held = getItem(i);
                if (held != null && held.isSimilar(item) && held.getAmount() < held.getMaxStackSize()) {
                    int moved = Math.min(left, held.getMaxStackSize() - held.getAmount());
                    held.setAmount(held.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int i = 0; i < items.length && left > 0; i++) {
                if (getItem(i) == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(left, item.getMaxStackSize()));
                    items[i] = placed;
                    left -= placed.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }
}
