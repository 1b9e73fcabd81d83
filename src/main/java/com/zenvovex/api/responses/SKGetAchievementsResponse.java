/*
 * Holds one batch of achievements: the achievements array plus an overall count and the index at
 * which this batch starts. All three are returned as given.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKAchievement;

public final class SKGetAchievementsResponse extends SKBase{

    private int total_num;
    private int index_of_first;
    private SKAchievement[] achievements;

    public SKGetAchievementsResponse(int totalNum, int indexOfFirst, SKAchievement[] achievements) {
        this.total_num = totalNum;
        this.index_of_first = indexOfFirst;
        this.achievements = achievements;
    }

    public int getTotalNum() {
        return total_num;
    }

    public int getIndexOfFirst() {
        return index_of_first;
    }

    /**
     * Returns the array held by this response, not a copy, so writes into it change what later
     * callers see.
     */
    public SKAchievement[] getAchievements() {
        return achievements;
    }
}
