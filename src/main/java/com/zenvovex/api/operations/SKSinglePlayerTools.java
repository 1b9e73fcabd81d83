package com.zenvovex.api.operations;

import android.content.Context;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKEndTournamentGameResponse;
import com.zenvovex.api.responses.SKGetSPGamesLobbyResponse;
import com.zenvovex.api.responses.SKJoinTournamentResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKTournamentChosenResponse;

import unnamed.ApiRequest;
import unnamed.RequestDispatcher;
import unnamed.RequestFactory;
import unnamed.ResponseHandler;

/**
 * Provides a set of methods used for playing single player tournaments.<br>
 * Allows retrieving a list of available tournaments, joining a tournament and reporting
 * the score of a tournament game.<br>
 */
public final class SKSinglePlayerTools {

    /**
     * SKSinglePlayerTools private constructor
     */
    private SKSinglePlayerTools() {
    }

    /**
     * Eagerly created singleton, reached through the package-private getInstance.
     */
    private static final SKSinglePlayerTools mInstance = new SKSinglePlayerTools();

    static SKSinglePlayerTools getInstance() {
        return mInstance;
    }

    /**
     * Retrieves a list of available tournaments that can be played.
     * @param listener the {@link SKGetSPGamesLobbyResponse} wrapper around a list of available tournaments and their prizes.
     * @param offset list starts from given index.
     * @param limit the maximum number of tournaments in the list.
     */
    public void getTournamentsLobby(int offset, int limit, SKListenerInterface<SKGetSPGamesLobbyResponse> listener){
        ApiRequest apiRequest =
                RequestFactory.getSinglePlayerLobby(offset, limit,
                        new ResponseHandler<>(SKGetSPGamesLobbyResponse.class, listener));

        RequestDispatcher.getInstance().sendRequest(apiRequest);
    }

    /**
     * Opens the tournaments lobby in a separate activity.
     * @param context activity context.
     * @param listener the {@link SKTournamentChosenResponse} wrapper around the selected tournamentId.
     *                 In case of an error, {@link com.zenvovex.api.responses.SKStatusResponse.eResponseStatus}
     *                 will be provided in the listener's response. Those errors will occur due to the following reasons:
     *                 1. The activity was closed by user.
     *                 2. Invalid context.
     */
    public void showTournamentsLobby(Context context, SKListenerInterface<SKTournamentChosenResponse> listener){
        boolean isOnline = SKUIManager.getInstance().checkIfOnlineAndNotify(context, listener);
        if( !isOnline )
            return;
        String lobbyRoute = "spgame/lobby";
        SKUIManager.getInstance().navigateToRootScreen(context, lobbyRoute, listener);
    }

    /**
     * Starts a play session for a certain tournament
     * @param tournamentId provided by the {@link SKGetSPGamesLobbyResponse} or {@link SKTournamentChosenResponse}.
     * @param listener the {@link SKJoinTournamentResponse} wrapper around the generated tournamentGame containing all its info.
     */
    public void joinTournament(String tournamentId, SKListenerInterface<SKJoinTournamentResponse> listener){
        // tournamentId is passed on without a null check, unlike endTournamentGame.
        ApiRequest apiRequest =  RequestFactory.joinSinglePlayerGame(tournamentId, new ResponseHandler<>(SKJoinTournamentResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(apiRequest);
    }

    /**
     * Call this method upon completion of a tournament game
     * @param tournamentId the tournament the game belongs to.
     * @param tournamentGameId the tournament game to end.
     * @param score the player's score.
     * @param listener the {@link SKEndTournamentGameResponse} wrapper around the player's score and tries status.
     */
    public void endTournamentGame(String tournamentId, String tournamentGameId, int score, SKListenerInterface<SKEndTournamentGameResponse> listener){
        // Both ids are required. Missing ids are reported as INVALID_PARAMS_ERROR without any
        // request being sent, and a null listener just means no report.
        if( tournamentGameId == null || tournamentId == null ) {
            if (listener != null) {
                listener.onError(new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR));
            }
            return;
        }

        // score is sent as given, with no range check.
        ApiRequest apiRequest = RequestFactory.endSinglePlayerGame(tournamentId, tournamentGameId, score,
                new ResponseHandler<>(SKEndTournamentGameResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(apiRequest);
    }
}
