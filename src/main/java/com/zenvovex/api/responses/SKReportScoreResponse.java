/*
 * Answers a score report with the current high score as a double and a flag for whether a new high
 * score was set.
 */
package com.zenvovex.api.responses;

public class SKReportScoreResponse extends SKBase {

    private double current_high_score;
    private boolean is_new_high_score;


    public SKReportScoreResponse(double currentHighScore, boolean isNewHighScore) {
        this.current_high_score = currentHighScore;
        this.is_new_high_score = isNewHighScore;
    }

    /**
     * Stored as a double, so fractional scores keep their precision.
     */
    public double getCurrentHighScore() {
        return current_high_score;
    }

    public boolean isNewHighScore() {
        return is_new_high_score;
    }
}
