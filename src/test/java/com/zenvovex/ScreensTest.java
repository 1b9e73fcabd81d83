/*
 * Drives the SDK's web screens under Robolectric. It checks which page each screen opens, how
 * anchor screens stack and return to run a page function, and what the JavaScript bridge does for
 * windows, popups, outside links, cookies, credentials, toasts, progress and the base URL. Screens
 * are opened from the host activity game and picked up with startedScreen. Pages are checked
 * through the URL last loaded into their web view.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.operations.SKUIManager.eScreenType;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKStatusResponse.eResponseStatus;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface;
import com.zenvovex.deviceSpecific.ui.screens.SKAnchorActivity;
import com.zenvovex.deviceSpecific.ui.screens.SKRootAnchorActivity;
import com.zenvovex.deviceSpecific.ui.screens.SKUIView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PopupDialog;
import unnamed.RequestDispatcher;
import unnamed.SessionPrefs;

public class ScreensTest extends SdkTestCase {

    /**
     * Runs the opener, finishes the screen it started, and returns the loaded URL with the base
     * URL cut from the front and everything from the separator before SkHeight onward removed. For
     * example, base plus WEBVIEW/catalog/show?category_id=32&SkHeight=… gives
     * WEBVIEW/catalog/show?category_id=32.
     */
    private String openedUrl(Runnable open) throws Exception {
        open.run();
        ActivityController<? extends Activity> screen = startedScreen(game);
        String url = lastLoaded(screen.get());
        screen.get().finish();
        return url.substring(server.getBaseUrl().length(), url.indexOf("SkHeight=") - 1);
    }

    @Test
    public void eachScreenOpensItsPageInARootAnchor() throws Exception {
        // A linked map, so screens open in a fixed order; any category id is part of the expected
        // path.
        Map<eScreenType, String> pages = new LinkedHashMap<>();
        pages.put(eScreenType.DASHBOARD, "screens/main");
        pages.put(eScreenType.MY_PROFILE, "profile/get");
        pages.put(eScreenType.BUDDY_LIST, "buddies/get");
        pages.put(eScreenType.INBOX, "inbox/get");
        pages.put(eScreenType.MORE_GAMES, "more/get");
        pages.put(eScreenType.COINS_STORE, "coins/show");
        pages.put(eScreenType.GAME_ITEM_STORE, "catalog/show?category_id=32");
        pages.put(eScreenType.GLOBAL_STORE, "catalog/show");
        for (Map.Entry<eScreenType, String> page : pages.entrySet()) {
            assertEquals("WEBVIEW/" + page.getValue(), openedUrl(() -> sk.getUIManager().showScreen(game, page.getKey())));
        }
        // Achievements carry the app id in the page query.
        assertEquals("WEBVIEW/achievement/get?app_id=" + APP_ID, openedUrl(() -> sk.getGameManager().showAchievements(game)));
        // The blank leaderboard category comes out empty.
        assertEquals("WEBVIEW/leaderboard/get?categoryStringId=", openedUrl(() -> sk.getGameManager().showLeaderboard(game, " ")));
        assertEquals("WEBVIEW/tbgame/leaderboard", openedUrl(() -> sk.getGameManager().showRankings(game)));
        assertEquals("WEBVIEW/tbgame/lobby", openedUrl(() -> sk.getGameManager().getTurnBasedTools().showGamesLobby(game, null)));
        assertEquals("WEBVIEW/rtgame/lobby", openedUrl(() -> sk.getGameManager().getRealTimeTools().showGamesLobby(game, null)));
        assertEquals("WEBVIEW/spgame/lobby", openedUrl(() -> sk.getGameManager().getSinglePlayerTools().showTournamentsLobby(game, null)));
        assertEquals("WEBVIEW/chgame/lobby", openedUrl(() -> sk.getGameManager().getChallengeTools().showChallengesLobby(game, null)));
        assertEquals("WEBVIEW/chgame/opponents", openedUrl(() -> sk.getGameManager().getChallengeTools().showChooseOpponentScreen(game, null)));
    }

    @Test
    public void anchorsOpenAboveTheRootAndComeBackToRunAFunction() throws Exception {
        Answer<SKStatusResponse> closed = answer();
        // The cast lets a status listener receive the lobby's close, expected as USER_CANCELED
        // when the root is left with back.
        sk.getGameManager().getTurnBasedTools().showGamesLobby(game, (Answer) closed);
        ActivityController<? extends Activity> root = startedScreen(game);
        // The lobby opens as the root anchor, named root.
        assertTrue(root.get() instanceof SKRootAnchorActivity);
        assertEquals("root", navigator().getCurrentAnchorName());

        // Each openAnchor from a page starts an SKAnchorActivity from the current screen and makes
        // the given name the current anchor.
        bridge(root.get()).openAnchor(server.getBaseUrl() + "WEBVIEW/tbgame/game", "game");
        idle();
        ActivityController<? extends Activity> anchor = startedScreen(root.get());
        assertTrue(anchor.get() instanceof SKAnchorActivity);
        assertEquals("game", navigator().getCurrentAnchorName());
        bridge(anchor.get()).openAnchor(server.getBaseUrl() + "WEBVIEW/tbgame/moves", "moves");
        idle();
        Activity third = startedScreen(anchor.get()).get();
        assertTrue(third instanceof SKAnchorActivity);
        assertEquals("moves", navigator().getCurrentAnchorName());

        // Going back to root from the third screen starts the root anchor class again and carries
        // refreshLobby along; delivering that intent to root makes its page run the function as a
        // javascript: URL.
        bridge(third).goBackToAnchor("root", "refreshLobby");
        idle();
        Intent back = shadowOf(third).getNextStartedActivity();
        assertEquals(SKRootAnchorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("root", navigator().getCurrentAnchorName());
        root.newIntent(back);
        assertEquals("javascript:refreshLobby()", lastLoaded(root.get()));

        // Back on the root closes it, empties the anchor stack and answers the lobby listener.
        root.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(root.get().isFinishing());
        assertNull(navigator().getCurrentAnchorName());
        assertEquals(code(eResponseStatus.USER_CANCELED), closed.error());
    }

    @Test
    public void bridgeOpensWindowsPopupsBrowserAndMarket() throws Exception {
        sk.getUIManager().showScreen(game, eScreenType.MORE_GAMES);
        Activity screen = startedScreen(game).get();
        JavaScriptInterface page = bridge(screen);

        // Two clicks in a row open only one SKUIView, carrying the first URL as its url extra.
        page.OpenNewWindow(server.getBaseUrl() + "WEBVIEW/more/details", false);
        page.OpenNewWindow(server.getBaseUrl() + "WEBVIEW/more/twice", false);
        idle();
        Intent window = shadowOf(screen).getNextStartedActivity();
        assertEquals(SKUIView.class.getName(), window.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "WEBVIEW/more/details", window.getStringExtra("url"));
        assertNull("a second click waits for the screen to come back", shadowOf(screen).getNextStartedActivity());

        page.OpenNewPopup(server.getBaseUrl() + "WEBVIEW/more/popup", "300", "200");
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PopupDialog && popup.isShowing());
        // The popup's web view is the second child of the first view inside the dialog content.
        WebView popupPage = (WebView) ((ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Pages on the SDK server stay in the popup, while another host is handed to the system as
        // a view intent; the main screen's web view does the same for outside links.
        assertFalse(shadowOf(popupPage).getWebViewClient().shouldOverrideUrlLoading(popupPage, server.getBaseUrl() + "WEBVIEW/more/next"));
        assertTrue(shadowOf(popupPage).getWebViewClient().shouldOverrideUrlLoading(popupPage, "https://elsewhere.example/"));
        assertEquals("https://elsewhere.example/", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(webView(screen)).getWebViewClient().shouldOverrideUrlLoading(webView(screen), "https://elsewhere.example/"));
        assertEquals("https://elsewhere.example/", shadowOf(screen).getNextStartedActivity().getDataString());
        // Reopening shows a new dialog and hides the old one; ClosePopup then hides the new one.
        page.reOpenPopup();
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened != popup && reopened.isShowing() && !popup.isShowing());
        page.ClosePopup();
        idle();
        assertFalse(reopened.isShowing());

        page.OpenFullBrowser("https://games.example/news");
        page.OpenMarketApp("market://details?id=some.game");
        // Intents come back newest first, so the market link, opened last, is read before the
        // browser one.
        idle();
        assertEquals("market://details?id=some.game", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals("https://games.example/news", shadowOf(screen).getNextStartedActivity().getDataString());

        // Back steps through web view history while there is some, and finishes the screen once
        // there is none.
        shadowOf(webView(screen)).setCanGoBack(true);
        page.BackToPreviusWindow();
        idle();
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        shadowOf(webView(screen)).setCanGoBack(false);
        page.BackToPreviusWindow();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bridgeKeepsCookiesCredentialsAndBaseUrlAndShowsToastsAndProgress() throws Exception {
        sk.getUIManager().showScreen(game, eScreenType.INBOX);
        Activity screen = startedScreen(game).get();
        JavaScriptInterface page = bridge(screen);

        // The cookie goes both to the SDK's stored cookie and to the web cookie store for the base
        // URL; clearing leaves an empty string and calls the page's success function.
        page.storeCookie("sk_session=abc", "ok", "failed");
        idle();
        assertEquals("sk_session=abc", SKApplicationData.getInstance().getCookie());
        assertTrue(CookieManager.getInstance().getCookie(server.getBaseUrl()).contains("sk_session=abc"));
        page.clearCookie("cleared", "failed");
        idle();
        assertEquals("", SKApplicationData.getInstance().getCookie());
        assertEquals("javascript:cleared()", lastLoaded(screen));

        // Clearing stored credentials also marks the device id as compromised.
        page.storeCredentials("dana", "pw", "ok", "failed");
        idle();
        assertTrue(SessionPrefs.getInstance().hasCredentials());
        page.clearCredentials("ok", "failed");
        idle();
        assertFalse(SessionPrefs.getInstance().hasCredentials());
        assertTrue(SessionPrefs.getInstance().isDeviceIdCompromised());

        // The toast shows the given text and then runs the success callback in the page.
        page.toast("Saved", "toasted", "failed");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:toasted()", lastLoaded(screen));

        // Progress is shown and hidden straight away, with no idle in between.
        page.showProgress("Loading lobby");
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        page.hideProgress();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        String moved = server.getBaseUrl() + "v2/";
        // A page can move the dispatcher to a new base URL for later requests.
        page.ChangeBaseURL(moved);
        idle();
        assertEquals(moved, RequestDispatcher.getInstance().getBaseUrl());
    }
}
