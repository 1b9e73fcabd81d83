/*
 * One leaderboard row: a player's user name, rank and score, the score kept as a double.
 */
package com.zenvovex.api.items;

public final class SKLeaderboardEntry {

    private String user_name;
    private double score;
    private int rank;

    public String getUserName() {
        return user_name;
    }

    public double getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

}
