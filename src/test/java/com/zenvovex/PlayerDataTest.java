/*
 * Tests the player-data calls against the test server: profile and buddy requests, using and
 * awarding game items, and achievements. They also cover score reports with leaderboard ranks, fee
 * options and the fee popup, ads, and image fetches. Each call is given an Answer as its listener.
 * A test reads response() when it expects success and error() when it expects a failure code, and
 * compares codes through code() with the eResponseStatus values. popupBridge finds the WebView
 * inside the showing dialog and returns the interface registered on it, so a test can act as the
 * page.
 */
package com.zenvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvovex.api.items.SKAchievement;
import com.zenvovex.api.items.SKGameItem;
import com.zenvovex.api.items.SKImage;
import com.zenvovex.api.items.SKLeaderboardEntry;
import com.zenvovex.api.operations.SKGameManager;
import com.zenvovex.api.responses.SKFeeChosenResponse;
import com.zenvovex.api.responses.SKGetAchievementsResponse;
import com.zenvovex.api.responses.SKGetAdResponse;
import com.zenvovex.api.responses.SKGetFeeOptionsResponse;
import com.zenvovex.api.responses.SKGetGameItemResponse;
import com.zenvovex.api.responses.SKGetImageResponse;
import com.zenvovex.api.responses.SKGetLeaderboardResponse;
import com.zenvovex.api.responses.SKGetUserProfileResponse;
import com.zenvovex.api.responses.SKReportScoreResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKStatusResponse.eResponseStatus;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.EmptyResponse;

public class PlayerDataTest extends SdkTestCase {

    /**
     * The expected first four bytes of each image the server returns. Arrays.copyOf cuts the image
     * to that prefix, or pads a shorter image with zeros so the comparison fails instead of
     * throwing.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    @Test
    public void profileAndBuddies() throws Exception {
        new OtherPlayer("erin");
        Answer<SKGetUserProfileResponse> profile = answer();
        sk.getUserManager().getProfile(profile);
        String me = profile.response().getUserProfile().getUserName();
        assertEquals(me, sk.getUserManager().getCurrentUsername());

        // A buddy request succeeds for a player the server knows and fails with
        // INVALID_PARAMS_ERROR for an unknown name.
        Answer<SKStatusResponse> known = answer(), unknown = answer();
        sk.getUserManager().requestBuddy("erin", known);
        sk.getUserManager().requestBuddy("nobody", unknown);
        assertEquals(code(eResponseStatus.SUCCESS), known.response().getStatusCode());
        assertEquals(code(eResponseStatus.INVALID_PARAMS_ERROR), unknown.error());
    }

    /**
     * Turns the item list into an id-to-amount map; an id that is not held gives null from get,
     * and a repeated id keeps its last amount.
     */
    private Map<String, Integer> items() {
        Answer<SKGetGameItemResponse> items = answer();
        sk.getGameManager().getUserGameItems(items);
        Map<String, Integer> amounts = new HashMap<>();
        for (SKGameItem item : items.response().getGameItemArray()) {
            amounts.put(item.getItemId(), item.getAmount());
        }
        return amounts;
    }

    @Test
    public void gameItemsAreUsedAndAwarded() {
        // The player starts with 5 hints: using 2 leaves 3, and awarding 4 gems brings gem to 4.
        assertEquals(Integer.valueOf(5), items().get("hint"));
        Answer<SKStatusResponse> used = answer(), awarded = answer(), tooMany = answer();
        sk.getGameManager().useGameItem("hint", 2, used);
        // Each response is read before the next call, which checks that the step succeeded before
        // anything depends on it.
        used.response();
        sk.getGameManager().awardGameItem("gem", 4, awarded);
        awarded.response();
        Map<String, Integer> after = items();
        assertEquals(Integer.valueOf(3), after.get("hint"));
        assertEquals(Integer.valueOf(4), after.get("gem"));

        // Using 5 gems when only 4 are held is refused with GENERAL_ERROR.
        sk.getGameManager().useGameItem("gem", 5, tooMany);
        assertEquals(code(eResponseStatus.GENERAL_ERROR), tooMany.error());
    }

    @Test
    public void achievementsAreUnlockedAndListed() {
        Answer<SKStatusResponse> unlocked = answer(), unknown = answer();
        sk.getGameManager().unlockAchievement("first_win", unlocked);
        unlocked.response();
        sk.getGameManager().unlockAchievement("no_such", unknown);
        assertEquals(code(eResponseStatus.INVALID_PARAMS_ERROR), unknown.error());

        Answer<SKGetAchievementsResponse> list = answer();
        // The server reports a total of 3 achievements but returns only 2, with the unlocked
        // first_win first and a locked one second.
        sk.getGameManager().getAchievements(-1, 2, list);
        SKAchievement[] achievements = list.response().getAchievements();
        assertEquals(3, list.response().getTotalNum());
        assertEquals(2, achievements.length);
        assertEquals("first_win", achievements[0].getAchievementId());
        assertTrue(achievements[0].isAccomplished());
        assertFalse(achievements[1].isAccomplished());
    }

    @Test
    public void scoresKeepTheBestAndRankPlayers() throws Exception {
        OtherPlayer fay = new OtherPlayer("fay");
        // fay reports 70 straight through the API, so she leads the level1 board ahead of this
        // player.
        fay.call("api/leaderboard/reportscore?categoryStringId=level1&scoreValue=70");
        SKGameManager games = sk.getGameManager();
        Answer<SKReportScoreResponse> first = answer(), lower = answer();
        games.reportScore("level1", 50, first);
        assertTrue(first.response().isNewHighScore());
        // 40 is below the stored 50, so it is not a new high score and the current high score
        // stays 50.
        games.reportScore("level1", 40, lower);
        assertFalse(lower.response().isNewHighScore());
        assertEquals(50, lower.response().getCurrentHighScore(), 0);

        Answer<SKGetLeaderboardResponse> board = answer();
        games.getLeaderbaord("level1", 0, 10, board);
        SKLeaderboardEntry[] entries = board.response().getLeaderboardItems();
        assertEquals("fay", entries[0].getUserName());
        assertEquals(70, entries[0].getScore(), 0);
        // With fay at 70 and this player's best at 50, this player's own row has rank 2.
        assertEquals(2, board.response().getMyLeaderBoardItem().getRank());

        Answer<EmptyResponse> rankings = answer();
        games.getRankings(0, 10, rankings);
        // Only checks that getRankings answers successfully; the body is not inspected.
        rankings.response();
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bridge of the popup that is showing. */
    static JavaScriptInterface popupBridge() {
        // Uses the most recently created dialog and requires that it still be showing before
        // reaching into it.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return (JavaScriptInterface) shadowOf(findWebView(popup.getWindow().getDecorView())).getJavascriptInterface("zenvovex");
    }

    @Test
    public void entryFeesAreListedAndChosenInAPopup() {
        Answer<SKGetFeeOptionsResponse> options = answer();
        sk.getGameManager().getFeeOptions(options);
        // These three numbers are what the test server returns for this player: balance 100,
        // maximum fee 50 and default fee 10.
        assertEquals(100, options.response().getBalance());
        assertEquals(50, options.response().getMaxFee());
        assertEquals(10, options.response().getDefaultFee());

        Answer<SKFeeChosenResponse> chosen = answer();
        sk.getGameManager().showChooseFeeScreen(game, chosen);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The page passes the fee as the string "25"; the listener gets it as the int 25, and the
        // popup closes.
        popupBridge().FeeChosen("25");
        assertEquals(25, chosen.response().getFee());
        assertFalse(popup.isShowing());
        // Closing the popup after the fee must not also deliver an error to the same listener.
        assertEquals(0, chosen.errors.size());
    }

    @Test
    public void adsAreFetchedClickedAndCancelled() {
        Answer<SKGetAdResponse> ad = answer();
        sk.getMonetizationManager().getAd(ad);
        assertEquals("ad-1", ad.response().getAdId());
        assertEquals("https://games.example/weekly", ad.response().getAdURL());
        // The ad image arrives as Base64 and is decoded, then its first four bytes are compared
        // with PNG.
        assertArrayEquals(PNG, Arrays.copyOf(ad.response().getAdImage(), 4));

        Answer<SKStatusResponse> clicked = answer(), unknown = answer();
        sk.getMonetizationManager().adClicked("ad-1", clicked);
        // Clicking ad-1 succeeds, while cancelling ad-9, an id the server does not know, is
        // refused with INVALID_PARAMS_ERROR.
        sk.getMonetizationManager().adCancelled("ad-9", unknown);
        clicked.response();
        assertEquals(code(eResponseStatus.INVALID_PARAMS_ERROR), unknown.error());
    }

    @Test
    public void imagesComeForTheKnownIds() {
        Answer<SKGetImageResponse> images = answer();
        // Only ids the server knows come back: of logo and missing, only logo is returned, so the
        // array has a single entry.
        sk.getUIManager().getImage(new String[]{"logo", "missing"}, images);
        SKImage[] got = images.response().getImageItemArray();
        assertEquals(1, got.length);
        assertEquals("logo", got[0].getId());
        assertArrayEquals(PNG, Arrays.copyOf(got[0].getImageBytes(), 4));
    }
}
