package com.zenvovex.api.operations;

import android.content.Context;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKFeeChosenResponse;
import com.zenvovex.api.responses.SKGetAchievementsResponse;
import com.zenvovex.api.responses.SKGetFeeOptionsResponse;
import com.zenvovex.api.responses.SKGetGameItemResponse;
import com.zenvovex.api.responses.SKGetLeaderboardResponse;
import com.zenvovex.api.responses.SKReportScoreResponse;
import com.zenvovex.api.responses.SKStatusResponse;

import java.util.UUID;

import unnamed.ListenerRegistry;
import unnamed.ResponseHandler;
import unnamed.EmptyResponse;
import unnamed.RequestDispatcher;
import unnamed.PopupDialog;
import unnamed.ApiRequest;
import unnamed.RequestFactory;
import unnamed.StringUtils;

/**
 * A class that provides several game related calls.
 *
 */
public final class SKGameManager {

    /**
     * Created eagerly when the class loads, so every call to getInstance returns this same object
     * with no locking needed.
     */
    private final static SKGameManager mInstance = new SKGameManager();

    /**
     * GameManager constructor
     */
    private SKGameManager(){
    }

    /**
     * Used to retrieve the only instance of the class.
     *
     * @return GameManager instance.
     */
    static SKGameManager getInstance() {
        return mInstance;
    }

    /**
     * Gets the current user's game virtual goods.
     *
     * @param listener
     *         A listener to get the relevant callbacks resulted from the API request.
     */
    public void getUserGameItems(SKListenerInterface<SKGetGameItemResponse> listener) {

        ApiRequest request = RequestFactory.getItems(new ResponseHandler<>(SKGetGameItemResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Use (consume) some user game items by it's id and amount used.
     * @param itemId item id to use.
     * @param amount amount to deduct from total amount, must be greater than 0.
     * @param listener A listener to retrieve the callback from the method execution.
     */
    public void useGameItem(String itemId, int amount, SKListenerInterface<SKStatusResponse> listener){

        // Rejects a null, empty or whitespace-only id and any amount of zero or less before
        // anything is sent; the listener gets INVALID_PARAMS_ERROR at once, or nothing happens if
        // the listener is null.
        if (StringUtils.isBlank(itemId) || amount < 1) {
            if (null != listener) {
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));
            }
            return;
        }

        ApiRequest request = RequestFactory.useItem(itemId, amount, new ResponseHandler<>(SKStatusResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Awards a user with some game items by it's id and amount.
     * @param itemId item id to award.
     * @param amount amount to add to existing amount, must be greater than 0.
     * @param listener A listener to retrieve the callback from the method execution.
     */
    public void awardGameItem(String itemId, int amount, SKListenerInterface<SKStatusResponse> listener){

        // Same guard as useGameItem: an amount of 0 or a negative value never reaches the server,
        // so awarding cannot be used to deduct.
        if (StringUtils.isBlank(itemId) || amount < 1) {
            if (null != listener) {
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));
            }
            return;
        }

        ApiRequest request = RequestFactory.giveItem(itemId, amount, new ResponseHandler<>(SKStatusResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Unlocks an achievement by its ID.
     *
     * @param achievementId
     *         The ID of the achievement to unlock.
     * @param listener
     *         A listener to get the relevant callbacks resulted from the API request.
     */
    public void unlockAchievement(String achievementId, SKListenerInterface<SKStatusResponse> listener) {

        // No local check on achievementId here, unlike the item calls; a blank id is passed to the
        // request factory as given.
        ApiRequest request = RequestFactory.markAchievementAccomplished(achievementId, new ResponseHandler<>(SKStatusResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Gets a list of the achievements for the current game, associated with the current
     * user.
     *
     * @param listener
     *         A listener to get the relevant callbacks resulted from the API request.
     */
    public void getAchievements(int offset, int limit, SKListenerInterface<SKGetAchievementsResponse> listener) {

        // Offset and limit are forwarded without range checks.
        ApiRequest request = RequestFactory.getAchievements(offset, limit, new ResponseHandler<>(SKGetAchievementsResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Displays the user interface for achievements.
     *
     * @param context
     *         Current calling context (activity).
     */
    public void showAchievements(Context context) {

        // Stops before building the URL when offline; the null listener means the caller gets no
        // callback either way.
        if (!SKUIManager.getInstance().checkIfOnlineAndNotify(context, null)) {
            return;
        }

        // The app id is read at call time, so it must already be set in SKApplicationData before
        // this screen is opened.
        String rootScreenRelativeUrl = "achievement/get?app_id=" + SKApplicationData.getInstance().getAppId();
        SKUIManager.getInstance().navigateToRootScreen(context, rootScreenRelativeUrl, null);
    }

    /**
     * Get the available entry fee options for tournaments.
     * @param listener A listener to retrieve the callback from the method execution.
     */
    public void getFeeOptions(SKListenerInterface<SKGetFeeOptionsResponse> listener){

        ApiRequest request = RequestFactory.getFeeOptions(new ResponseHandler<>(SKGetFeeOptionsResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Launches a flow for choosing an entry fee for tournaments.
     * @param context Activity context.
     * @param listener A listener to retrieve the chosen fee.
     */
    public void showChooseFeeScreen(Context context, final SKListenerInterface<SKFeeChosenResponse> listener){

        // Unlike the other screens, the listener is passed here, so the offline case can reach the
        // caller.
        if (!SKUIManager.getInstance().checkIfOnlineAndNotify(context, listener)) {
            return;
        }

        // The listener is kept in the registry under this id so the web view can hand back the
        // chosen fee later; the same id goes into the dialog below.
        UUID callBackId = ListenerRegistry.getInstance().register(listener);
        String viewUrl = RequestDispatcher.getInstance().getBaseUrl() + "WEBVIEW/game/choosefee";
        PopupDialog dialog = new PopupDialog(context,viewUrl,100,100,null,android.R.style.Theme_Dialog, callBackId, false);
        // The dialog is marked cancelled before it is shown, so that is its state until something
        // inside it changes it.
        dialog.markCancelled();
        dialog.show();
    }

    /**
     * Submits a new score.
     * @param categoryStringId The category of the score.
     * @param scoreValue The score.
     * @param listener A listener to get the response.
     */
    public void reportScore(String categoryStringId, double scoreValue, SKListenerInterface<SKReportScoreResponse> listener){

        // A score with a blank category is refused locally and never sent; the score value itself
        // is not checked.
        if (StringUtils.isBlank(categoryStringId)) {
            if (null != listener) {
                // The error passed is an SKStatusResponse even though the listener is typed for
                // SKReportScoreResponse.
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));
            }
            return;
        }

        ApiRequest request = RequestFactory.reportScore(categoryStringId, scoreValue, new ResponseHandler<>(SKReportScoreResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Displays the user interface for leaderboards.
     *
     * @param context
     *         Current calling context.
     * @param categoryStringId
     *         The category for the leaderboards.
     */
    public void showLeaderboard(Context context, String categoryStringId) {

        if (!SKUIManager.getInstance().checkIfOnlineAndNotify(context, null)) {
            return;
        }

        // A blank category is not an error for the screen: null or whitespace is replaced by the
        // empty string so the URL ends in "categoryStringId=" rather than "categoryStringId=null".
        if (StringUtils.isBlank(categoryStringId)) {
            categoryStringId = "";
        }

        String rootScreenRelativeUrl = "leaderboard/get?categoryStringId=" + categoryStringId;
        SKUIManager.getInstance().navigateToRootScreen(context, rootScreenRelativeUrl, null);
    }

    /**
     * Gets the leaderboard for the current game, associated with the current
     * user.
     * @param categoryStringId
     *         The category for the leaderboards.
     * @param listener A listener to get the response.
     *
     */
    public void getLeaderbaord(String categoryStringId, int offset, int limit, SKListenerInterface<SKGetLeaderboardResponse> listener) {

        // Unlike showLeaderboard, the data call treats a blank category as invalid and reports
        // INVALID_PARAMS_ERROR instead of sending.
        if (StringUtils.isBlank(categoryStringId)) {
            if (null != listener) {
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));
            }
            return;
        }

        ApiRequest request = RequestFactory.getLeaderboard(categoryStringId, offset, limit, new ResponseHandler<>(SKGetLeaderboardResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Gets the rankings leaderboard for the current game, associated with the current
     * user.
     *
     * @param offset Leaderboard offset index.
     * @param limit  Leaderboard size limit.
     * @param listener A listener to get the response.
     */
    public void getRankings(int offset, int limit, SKListenerInterface<EmptyResponse> listener){

        // The result type is EmptyResponse, so the listener receives no ranking fields from this
        // call.
        ApiRequest request = RequestFactory.getTurnBasedLeaderboard(offset, limit, new ResponseHandler<>(EmptyResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Displays the user interface for rankings leaderboard.
     *
     * @param context
     *         Current calling context.
     */
    public void showRankings(Context context){

        if (!SKUIManager.getInstance().checkIfOnlineAndNotify(context, null)) {
            return;
        }

        // Fixed path with no query part; it carries no app or category id.
        String rootScreenRelativeUrl = "tbgame/leaderboard";
        SKUIManager.getInstance().navigateToRootScreen(context, rootScreenRelativeUrl, null);
    }

    /**
     * Gets the turn based tools manager.
     */
    public SKTurnBasedTools getTurnBasedTools(){

        // Each tools getter returns that class's own shared instance and creates nothing here.
        return SKTurnBasedTools.getInstance();
    }

    /**
     * Gets the single player tools manager.
     */
    public SKSinglePlayerTools getSinglePlayerTools(){

        return SKSinglePlayerTools.getInstance();
    }

    /**
     * Gets the real time tools manager.
     */
    public SKRealTimeTools getRealTimeTools(){

        return SKRealTimeTools.getInstance();
    }

    /**
     * Gets the challenge tools manager.
     */
    public SKChallengeTools getChallengeTools(){

        return SKChallengeTools.getInstance();
    }
}
