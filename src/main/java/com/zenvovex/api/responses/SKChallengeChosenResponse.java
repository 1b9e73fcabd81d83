/*
 * Carries the challenge id and settings string of a chosen challenge. Both are set once by the
 * constructor and read back unchanged by the two getters.
 */
package com.zenvovex.api.responses;

public final class SKChallengeChosenResponse extends SKBase {
    private String challenge_id;
    private String settings;

    public SKChallengeChosenResponse(String challengeId, String settings) {
        this.challenge_id = challengeId;
        this.settings = settings;
    }

    public String getChallengeId() {
        return challenge_id;
    }

    public String getSettings() {
        return settings;
    }
}
