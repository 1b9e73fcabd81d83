/*
 * Pairs the chosen opponent's name with an integer fee. Both are fixed at construction and only
 * read back through the two getters.
 */
package com.zenvovex.api.responses;

public final class SKChallengeOpponentChosenResponse extends SKBase {
    private String opponent_name;
    private int fee;

    /**
     * The name comes first and the fee second.
     */
    public SKChallengeOpponentChosenResponse(String opponentName, int fee) {
        this.opponent_name = opponentName;
        this.fee = fee;
    }

    public int getFee() {
        return fee;
    }

    public String getOpponentName() {
        return opponent_name;
    }
}
