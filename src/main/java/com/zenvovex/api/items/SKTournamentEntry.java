/*
 * A tournament entry: the tournament's id and its fee, read-only.
 */
package com.zenvovex.api.items;

public final class SKTournamentEntry {

    private String tour_id;
    private int fee;

    public String getTourId() {
        return tour_id;
    }

    public int getFee() {
        return fee;
    }

}
