/*
 * Builds the ApiRequest objects for every server call, one static factory per endpoint; each
 * returns a configured request without sending it. Each factory picks an HTTP method and a path,
 * packs its arguments into a flat String array of alternating names and values, and passes it to
 * setQueryParams. Some also set a timeout or a request body. Optional values are left out when
 * null, -1, non-positive or blank, depending on the call. login, getAchievements and getAds also
 * read app-wide values from the SessionPrefs and SKApplicationData singletons, and login writes
 * the stored credentials onto the application context before encrypting it.
 */
package unnamed;

import com.zenvovex.api.operations.SKApplicationContext;
import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.operations.SKTurnBasedTools;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKGetLeaderboardResponse;
import com.zenvovex.api.responses.SKReportScoreResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import unnamed.ApiRequest.HttpMethod;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class contains helper methods to instantiate all request types used by
 * the SDK.
 */
public class RequestFactory {

    /**
     * Adds offset then limit as name/value pairs, and -1 for either means leave it out. So (-1,
     * 20) adds only limit, 20 and (-1, -1) adds nothing; 0 and other negative values are still
     * sent.
     */
    private static void addPagingParams(Vector<String> v, int offset, int limit) {
        if (offset != -1) {
            v.addElement("offset");
            v.addElement(Integer.toString(offset));
        }
        if (limit != -1) {
            v.addElement("limit");
            v.addElement(Integer.toString(limit));
        }
    }

    /**
     * @param handler The handler class to handle the responses of the
     * instantiated request. The handler needs to implement handleResponse to
     * process the responses of this particular request type.
     * @return An instantiated ApiRequest class for the login request.
     */
    public static ApiRequest login(ResponseHandler<? extends SKBase> handler) {
        // Build application_context parameter
        String username = SessionPrefs.getInstance().getUsername();
        String password = SessionPrefs.getInstance().getPassword();
        SKApplicationContext context = SKApplicationData.getInstance().getApplicationContext();

        // The stored username and password are set on the context object before getEncryptedString
        // is called to produce the application_context value.
        context.setUserName(username);
        context.setPassword(password);
        String applicationContext = context.getEncryptedString();

        Vector<String> v = new Vector<String>();
        v.addElement("application_context");
        v.addElement(applicationContext);

        // user_agent is only sent when one is known
        String userAgent = SKApplicationData.getInstance().getUserAgent();
        if (!StringUtils.isBlank(userAgent)) {
            v.addElement("user_agent");
            // URLEncoder.encode(String) uses the platform default charset and turns spaces into
            // '+'; StringUtils.isBlank also treats an all-whitespace value as unknown.
            v.addElement(URLEncoder.encode(userAgent));
        }

        // instantiate request
        String[] params = v.toArray(new String[v.size()]);
        // Query parameters travel as a flat array read as name, value, name, value. Copying from
        // the Vector keeps the pairs in the order they were added.
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/auth/loginnew", handler);
        req.setQueryParams(params);
        return req;
    }

    /**
     * Sends no parameters; the request carries only its path and handler, as in getProfile,
     * getFeeOptions, getItems, loadGameData and deleteGameData.
     */
    public static ApiRequest logout(ResponseHandler<SKStatusResponse> handler) {
        return new ApiRequest(HttpMethod.GET, "api/auth/logout", handler);
    }

    public static ApiRequest getProfile(ResponseHandler<? extends SKBase> handler) {
        return new ApiRequest(HttpMethod.GET, "api/profile/get", handler);
    }

    public static ApiRequest addBuddy(String username, ResponseHandler<? extends SKBase> handler) {
        // The value is placed as given, with no URLEncoder step as in login, and the same holds
        // for the other caller-supplied strings below.
        String[] params = {"username", username};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/buddies/add", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest markAchievementAccomplished(String achievementId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"achievement_id", achievementId};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/achievement/accomplished", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest getAchievements(int offset, int limit, ResponseHandler<? extends SKBase> handler) {
        Vector<String> v = new Vector<String>();
        // Paging pairs come before app_id, so offset 0 and limit 10 give offset, 0, limit, 10,
        // app_id, then the id. Because app_id is always added, the array is never empty here.
        addPagingParams(v, offset, limit);
        v.addElement("app_id");
        v.addElement(SKApplicationData.getInstance().getAppId());

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/achievement/get", handler);
        if (v.size() != 0) {
            String[] params = v.toArray(new String[v.size()]);
            req.setQueryParams(params);
        }
        return req;
    }

    public static ApiRequest cancelPayment(String orderId, int reason, ResponseHandler<? extends SKBase> handler) {
        // reason is sent as a decimal string, so 3 becomes "3".
        String[] params = {
            "order_id", orderId,
            "reason", Integer.toString(reason),};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/payment/cancel", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest getTurnBasedLobby(int offset, int limit, ResponseHandler<? extends SKBase> handler) {
        Vector<String> v = new Vector<String>();
        addPagingParams(v, offset, limit);

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/tbgame/lobby", handler);
        // With both paging values -1 the Vector stays empty and setQueryParams is not called. The
        // same holds for the other lobby and leaderboard pagers.
        if (v.size() != 0) {
            String[] params = v.toArray(new String[v.size()]);
            req.setQueryParams(params);
        }
        return req;
    }

    public static ApiRequest createTurnBasedGame(
            int fee, String description, String settingsString, ResponseHandler<? extends SKBase> handler) {
        // fee is always sent. description and settings_string are added only when non-null, so an
        // empty string is still sent.
        Vector<String> v = new Vector<String>();
        v.addElement("fee");
        v.addElement(Integer.toString(fee));
        if (description != null) {
            v.addElement("description");
            v.addElement(description);
        }
        if (settingsString != null) {
            v.addElement("settings_string");
            v.addElement(settingsString);
        }

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/tbgame/new", handler);
        // The turn-based calls and createRealTimeGame set 70000. makeRealTimeMove and
        // queryRealTimeGame set 10000, and the others keep whatever ApiRequest uses by default.
        req.setTimeout(70000);
        if (v.size() != 0) {
            String[] params = v.toArray(new String[v.size()]);
            req.setQueryParams(params);
        }
        return req;
    }

    public static ApiRequest reconnectTurnBasedGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"game_id", gameId};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/tbgame/reconnect", handler);
        req.setTimeout(70000);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest joinTurnBasedGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"game_id", gameId};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/tbgame/join", handler);
        req.setTimeout(70000);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest terminateTurnBasedGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/tbgame/terminate", handler);
        req.setTimeout(70000);
        req.setQueryParams(new String[]{"game_id", gameId});
        return req;
    }

    public static ApiRequest rematchTurnBasedGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/tbgame/rematch", handler);
        req.setTimeout(70000);
        req.setQueryParams(new String[]{"game_id", gameId});
        return req;
    }

    public static ApiRequest sendTurnBasedMove(
            String gameId, String payload, SKTurnBasedTools.eTBGameEvent event, String chat, ResponseHandler<? extends SKBase> handler) {
        // game_id and game_event always come first, and payload and chat follow only when
        // non-null.
        Vector<String> v = new Vector<String>();
        v.addElement("game_id");
        v.addElement(gameId);
        v.addElement("game_event");
        // The event is sent as its numeric code in decimal, so a null event throws
        // NullPointerException before any request is built.
        v.addElement(String.valueOf(event.getCode()));
        if (payload != null) {
            v.addElement("payload");
            v.addElement(payload);
        }
        if (chat != null) {
            v.addElement("chat");
            v.addElement(chat);
        }
        String[] params = v.toArray(new String[v.size()]);

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/tbgame/move", handler);
        req.setTimeout(70000);
        req.setQueryParams(params);
        return req;
    }

    /**
     * Same layout as createTurnBasedGame, but the settings key is "settings" rather than
     * "settings_string" and the path is under api/rtgame.
     */
    public static ApiRequest createRealTimeGame(
            int fee, String description, String settings, ResponseHandler<? extends SKBase> handler) {
        Vector<String> v = new Vector<String>();
        v.addElement("fee");
        v.addElement(Integer.toString(fee));
        if (description != null) {
            v.addElement("description");
            v.addElement(description);
        }
        if (settings != null) {
            v.addElement("settings");
            v.addElement(settings);
        }

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/rtgame/newgame", handler);
        req.setTimeout(70000);
        if (v.size() != 0) {
            String[] params = v.toArray(new String[v.size()]);
            req.setQueryParams(params);
        }
        return req;
    }

    public static ApiRequest reconnectRealTimeGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        // The trailing comma in the initializer adds no element; the array still holds exactly two
        // entries.
        String[] params = {"game_id", gameId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/rtgame/reconnect", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest terminateRealTimeGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"game_id", gameId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/rtgame/terminate", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest joinRealTimeGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"game_id", gameId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/rtgame/join", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest startRealTimeGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"game_id", gameId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/rtgame/start", handler);
        req.setQueryParams(params);
        return req;
    }

    /**
     * The move map is serialized to JSON and passed as the request body rather than as a query
     * param. Only game_id goes in the query.
     */
    public static ApiRequest makeRealTimeMove(String gameId, Map<Long, List<String>> move, ResponseHandler<? extends SKBase> handler) {
        // A new Gson with default settings serializes the map, and Long keys become JSON object
        // names, so a map from 5 to ["a"] is sent as {"5":["a"]}.
        String move_string = new Gson().toJson(move);
        String[] params = {"game_id", gameId,};
        ApiRequest req = new ApiRequest(HttpMethod.PUT, "api/rtgame/makemove", handler);
        req.setTimeout(10000);
        req.setQueryParams(params);
        req.setRequestBody(move_string);
        // This is the only factory that calls setEnabled(false) on the request it returns.
        req.setEnabled(false);
        return req;
    }

    public static ApiRequest queryRealTimeGame(String gameId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"game_id", gameId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/rtgame/query", handler);
        // Uses the same short 10000 timeout as makeRealTimeMove rather than the 70000 of the
        // game-creation calls.
        req.setTimeout(10000);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest claimRealTimeReward(String gameId, int claim, ResponseHandler<? extends SKBase> handler) {
        // claim is sent as its decimal string after game_id.
        String[] params = {
            "game_id", gameId,
            "claim", Integer.toString(claim),};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/rtgame/claim", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest getRealTimeLobby(int offset, int limit, ResponseHandler<? extends SKBase> handler) {
        Vector<String> v = new Vector<String>();
        addPagingParams(v, offset, limit);

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/rtgame/lobby", handler);
        if (v.size() != 0) {
            String[] params = v.toArray(new String[v.size()]);
            req.setQueryParams(params);
        }
        return req;
    }

    public static ApiRequest getSinglePlayerLobby(int offset, int limit, ResponseHandler<? extends SKBase> handler) {
        Vector<String> v = new Vector<String>();
        addPagingParams(v, offset, limit);

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/spgame/lobby", handler);
        if (v.size() != 0) {
            String[] params = v.toArray(new String[v.size()]);
            req.setQueryParams(params);
        }
        return req;
    }

    public static ApiRequest joinSinglePlayerGame(String tourId, ResponseHandler<? extends SKBase> handler) {
        // Single-player calls are keyed by tour_id rather than game_id until the game ends.
        String[] params = {"tour_id", tourId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/spgame/join", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest endSinglePlayerGame(String tourId, String gameId, int score, ResponseHandler<? extends SKBase> handler) {
        // Three pairs in fixed order: tour_id, game_id, score. A score of 150 is sent as "150".
        String[] params = {
            "tour_id", tourId,
            "game_id", gameId,
            "score", Integer.toString(score),};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/spgame/end", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest createChallenge(
            int fee, String opponent, String settings, String description, ResponseHandler<? extends SKBase> handler) {
        // opponent is added even when null, since only settings and description are guarded.
        // Vector accepts the null, so it ends up in the array.
        Vector<String> v = new Vector<String>();
        v.addElement("fee");
        v.addElement(Integer.toString(fee));
        v.addElement("opponent");
        v.addElement(opponent);
        if (settings != null) {
            v.addElement("settings");
            v.addElement(settings);
        }
        if (description != null) {
            v.addElement("description");
            v.addElement(description);
        }
        String[] params = v.toArray(new String[v.size()]);

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/chgame/create", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest acceptChallenge(String challengeId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"challenge_id", challengeId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/chgame/accept", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest reportChallenge(String challengeId, int score, ResponseHandler<? extends SKBase> handler) {
        // challenge_id and the score are always sent together; there is no optional part.
        String[] params = {
            "challenge_id", challengeId,
            "score", Integer.toString(score),};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/chgame/report", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest getFeeOptions(ResponseHandler<? extends SKBase> handler) {
        return new ApiRequest(HttpMethod.GET, "api/game/feeoptions", handler);
    }

    public static ApiRequest getItems(ResponseHandler<? extends SKBase> handler) {
        return new ApiRequest(HttpMethod.GET, "api/game/getitems", handler);
    }

    public static ApiRequest useItem(String itemId, int amount, ResponseHandler<? extends SKBase> handler) {
        // amount is sent as a decimal string, and zero or negative values are passed through
        // unchanged, as in giveItem.
        String[] params = {
            "item_id", itemId,
            "amount", Integer.toString(amount),};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/game/useitem", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest giveItem(String productId, int amount, ResponseHandler<? extends SKBase> handler) {
        String[] params = {
            "product_id", productId,
            "amount", Integer.toString(amount),};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/game/giveitem", handler);
        req.setQueryParams(params);
        return req;
    }

    /**
     * The game data string is sent as the body of a PUT. The same path is used with GET to
     * load and DELETE to remove.
     */
    public static ApiRequest saveGameData(String gameData, ResponseHandler<? extends SKBase> handler) {
        ApiRequest req = new ApiRequest(HttpMethod.PUT, "api/game/data", handler);
        // No query parameters are set; the whole payload is the body string passed in as is.
        req.setRequestBody(gameData);
        return req;
    }

    public static ApiRequest loadGameData(ResponseHandler<? extends SKBase> handler) {
        return new ApiRequest(HttpMethod.GET, "api/game/data", handler);
    }

    public static ApiRequest deleteGameData(ResponseHandler<? extends SKBase> handler) {
        return new ApiRequest(HttpMethod.DELETE, "api/game/data", handler);
    }

    public static ApiRequest getTurnBasedLeaderboard(int offset, int limit, ResponseHandler<? extends SKBase> handler) {
        Vector<String> v = new Vector<String>();
        addPagingParams(v, offset, limit);

        // Same paging rules as the lobby calls: each of offset and limit is dropped only when it
        // is -1.
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/tbgame/leaderboard", handler);
        if (v.size() != 0) {
            String[] params = v.toArray(new String[v.size()]);
            req.setQueryParams(params);
        }
        return req;
    }

    public static ApiRequest getAds(ResponseHandler<? extends SKBase> handler) {
        Vector<String> v = new Vector<String>();
        v.addElement("app_id");
        // app_id is always the first pair, so the array is never empty.
        v.addElement(SKApplicationData.getInstance().getAppId());

        int screenWidth = SKApplicationData.getInstance().getScreenWidth();
        int screenHeight = SKApplicationData.getInstance().getScreenHeight();
        // Width and height are each added only when positive; width 720 with height 0 adds only
        // screen_width, 720.
        if (screenWidth > 0) {
            v.addElement("screen_width");
            v.addElement(Integer.toString(screenWidth));
        }
        if (screenHeight > 0) {
            v.addElement("screen_height");
            v.addElement(Integer.toString(screenHeight));
        }

        String userAgent = SKApplicationData.getInstance().getUserAgent();
        if (!StringUtils.isBlank(userAgent)) {
            v.addElement("user_agent");
            // The user agent is added as is here, without the URLEncoder step used in login.
            v.addElement(userAgent);
        }
        String[] params = v.toArray(new String[v.size()]);
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/ads/get", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest clickAd(String adId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {
            "ad_id", adId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/ads/click", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest cancelAd(String adId, ResponseHandler<? extends SKBase> handler) {
        String[] params = {"ad_id", adId,};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/ads/cancel", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest reportScore(String categoryStringId, double scoreValue, ResponseHandler<SKReportScoreResponse> handler) {
        String[] params = {
            "categoryStringId", categoryStringId,
            "scoreValue", Double.toString(scoreValue),};
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/leaderboard/reportscore", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest getLeaderboard(String categoryStringId, int offset, int limit, ResponseHandler<SKGetLeaderboardResponse> handler) {
        // Unlike the paged lobby calls, offset and limit are always sent here, so -1 goes out as
        // "-1". timeScope is fixed at 2.
        String[] params = {
            "categoryStringId", categoryStringId,
            "timeScope", Integer.toString(2),
            "offset", Integer.toString(offset),
            "limit", Integer.toString(limit)
        };
        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/leaderboard/get", handler);
        req.setQueryParams(params);
        return req;
    }

    public static ApiRequest getImages(String[] imgIds, boolean asFile,
            ResponseHandler<? extends SKBase> handler) {
        Vector<String> v = new Vector<String>();
        // flip, true leads the array only when asFile is set.
        if (asFile) {
            v.addElement("flip");
            v.addElement("true");
        }
        // Each id gets its own image_id pair, so the key repeats. For {"a","b"} with asFile true
        // the array is flip, true, image_id, a, image_id, b; a null imgIds throws at
        // imgIds.length.
        for (int i = 0; i < imgIds.length; i++) {
            v.addElement("image_id");
            v.addElement(imgIds[i]);
        }
        String[] params = v.toArray(new String[v.size()]);

        ApiRequest req = new ApiRequest(HttpMethod.GET, "api/images/get", handler);
        // Unlike the paged calls, the array is set even when it is empty, which happens when
        // imgIds is empty and asFile is false.
        req.setQueryParams(params);
        return req;
    }

}
