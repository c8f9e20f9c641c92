package com.zalroro.minevid.dtlTraders.utils.citizens;

import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;

/**
 * Marks an NPC as a trader. Citizens keeps the shop name with the NPC.
 */
public class TraderTrait extends Trait {

    public static final String NAME = "dtltraders";

    @Persist
    private String shopName;

    public TraderTrait() {
        super(NAME);
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
