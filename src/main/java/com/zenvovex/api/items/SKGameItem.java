/*
 * One game item the player holds: its id and the amount owned.
 */
package com.zenvovex.api.items;

public final class SKGameItem {

    private String item_id;
    private int amount;

    public String getItemId() {
        return item_id;
    }

    public int getAmount() {
        return amount;
    }

}
