/*
 * Holds the id of a newly created challenge, set by the constructor and returned as is by
 * getChallengeId.
 */
package com.zenvovex.api.responses;

public final class SKChallengeCreatedResponse extends SKBase {
    private String challenge_id;

    public SKChallengeCreatedResponse(String challengeId) {
        this.challenge_id = challengeId;
    }

    public String getChallengeId() {
        return challenge_id;
    }
}
