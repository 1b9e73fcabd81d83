/*
 * Reports the user's fee options: the current balance, the allowed maximum and minimum fee, and a
 * default fee. All are plain ints returned unchanged.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKCurrency;

public final class SKGetFeeOptionsResponse extends SKBase {

    private int balance;
    private int max_fee;
    private int min_fee;
    private int default_fee;
    private SKCurrency currency;

    /**
     * Arguments come in the order balance, max, min, default. Min and max are neighbouring ints,
     * so swapping them still compiles without complaint.
     */
    public SKGetFeeOptionsResponse(int balance, int maxFee, int minFee, int defaultFee) {
        this.balance = balance;
        this.max_fee = maxFee;
        this.min_fee = minFee;
        this.default_fee = defaultFee;
    }


    public int getMaxFee() {
        return max_fee;
    }

    public int getMinFee() {
        return min_fee;
    }

    public int getDefaultFee() {
        return default_fee;
    }

    public int getBalance() {
        return balance;
    }

    public SKCurrency getCurrency() {
        return this.currency;
    }

}
