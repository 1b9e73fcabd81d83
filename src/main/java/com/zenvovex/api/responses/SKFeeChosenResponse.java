/*
 * Holds a single integer fee, set at construction and returned unchanged.
 */
package com.zenvovex.api.responses;

public final class SKFeeChosenResponse extends SKBase {

    private int fee;

    public SKFeeChosenResponse(int fee) {
        this.fee = fee;
    }

    public int getFee() {
        return fee;
    }
}
