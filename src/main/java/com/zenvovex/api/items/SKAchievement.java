/*
 * One achievement: its id and whether the player has accomplished it.
 */
package com.zenvovex.api.items;

public final class SKAchievement {

    private String achievement_id;
    private boolean accomplished;

    public String getAchievementId() {
        return achievement_id;
    }

    public boolean isAccomplished() {
        return accomplished;
    }

}
