package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKLeaderboardEntry;

public class SKGetLeaderboardResponse extends SKBase {

    private int total_num;
    private int index_of_first;
    private String score_unit_singular;
    private String score_unit_plural;
    private SKLeaderboardEntry[] leaderboard;
    private SKLeaderboardEntry my_entry;

    /**
     * The score unit strings are never set here, so both of their getters return null unless
     * filled in from outside.
     */
    public SKGetLeaderboardResponse(int totalNumberOfItemsAvailable, int firstItemInListIndex, SKLeaderboardEntry[] listOfLeaderBoardItemsRecieved, SKLeaderboardEntry myLeaderBoardItemEntry) {
        this.total_num = totalNumberOfItemsAvailable;
        this.index_of_first = firstItemInListIndex;
        this.leaderboard = listOfLeaderBoardItemsRecieved;
        this.my_entry = myLeaderBoardItemEntry;
    }

    /*
     * returns the total number of items available on the server
     * */
    public int getTotalNum() {
        // For example, a total of 50 with a first index of 20 and 10 items covers entries 20 to
        // 29.
        return total_num;
    }

    /*
     * returns the starting index of the returned sublist of items
     * */
    public int getIndexOfFirst() {
        return index_of_first;
    }

    /*
     * returns an optional string with one score name
     * */
    public String getScoreUnitSingular() {
        return score_unit_singular;
    }

    /*
     * returns an optional string with plural of score name
     * */
    public String getScoreUnitPlural() {
        return score_unit_plural;
    }

    /*
     * return a list of the leaderboard items recieved from the server
     * */
    public SKLeaderboardEntry[] getLeaderboardItems() {
        // Returns the stored array itself, not a copy.
        return leaderboard;
    }

    /*
     * get the user's leaderBoardItem 
     * */
    public SKLeaderboardEntry getMyLeaderBoardItem() {
        return my_entry;
    }
}
