/*
 * Stores a challenge result as a raw int and turns it into the eChallengeResult enum each time
 * getChallengeResult is called.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.operations.SKChallengeTools;

public final class SKChallengeReportedResponse extends SKBase {
    private int result;

    public SKChallengeReportedResponse(int challengeResult) {
        this.result = challengeResult;
    }

    public SKChallengeTools.eChallengeResult getChallengeResult() {
        // Conversion happens on every call, not once in the constructor, so the stored value stays
        // the raw int.
        return SKChallengeTools.eChallengeResult.forValue(result);
    }
}
