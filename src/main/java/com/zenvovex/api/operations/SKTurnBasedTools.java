/*
 * Wraps the server's turn-based game calls: most public methods build a request through
 * RequestFactory, wrap the caller's listener in a ResponseHandler for the expected response class,
 * and send it with the RequestDispatcher singleton. Only game creation keeps state. createGame
 * keeps reconnecting until a guest joins, and terminatePendingGame can cut that loop short. The
 * two share mGameReconnect and mDeveloperTerminateListener, and both check and update the flag
 * under mStateChangeLock.
 */
package com.zenvovex.api.operations;

import android.content.Context;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKGameMoveResponse;
import com.zenvovex.api.responses.SKGameStartedResponse;
import com.zenvovex.api.responses.SKGetTBGamesLobbyResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKTurnbasedGameChosenResponse;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequest;
import unnamed.RequestFactory;
import unnamed.RequestDispatcher;
import unnamed.ResponseHandler;

public final class SKTurnBasedTools
{
    //region Data Members
    private boolean                                 mGameReconnect;
    /**
     * The last listener passed to terminatePendingGame. It is kept after use and learns the
     * outcome from inside createGame's response handler.
     */
    private SKListenerInterface<SKStatusResponse>   mDeveloperTerminateListener;
    //endregion

    //region Events
    public static enum eTBGameEvent
    {
        GAME_EVENT_READY_TO_PLAY        (1),
        GAME_EVENT_MAKING_MOVE          (3),
        GAME_EVENT_CLAIM_WIN            (4),
        GAME_EVENT_CLAIM_LOSE           (5),
        GAME_EVENT_QUIT_GAME            (6),
        GAME_EVENT_CLAIM_TIE            (7),
        GAME_EVENT_STILL_HERE           (9);

        private int code;

        private eTBGameEvent(int code) {
            this.code = code;
        }

        public int getCode() { return code; }
    }
    //endregion

    //region States
    public static enum eTBGameState
    {
        GAME_STATE_IN_PROGRESS                  (5),
        GAME_ERROR                              (13),
        GAME_STATE_ARE_YOU_HERE                 (50),
        GAME_STATE_WON                          (51),
        GAME_STATE_LOST                         (52),
        GAME_STATE_TIED                         (53);

        private int code;

        eTBGameState(int code) {
            this.code = code;
        }

        public int getCode() { return code; }

        /**
         * Reverse index from code to constant, filled once by the static block below. The codes
         * are distinct, so no entry is overwritten.
         */
        private static final Map<Integer, eTBGameState> typesByValue = new HashMap<Integer, eTBGameState>();

        static {
            for (eTBGameState type : eTBGameState.values())
                typesByValue.put(type.code, type);
        }

        /**
         * Codes 6 through 15 other than 13 all collapse to IN_PROGRESS. forValue(8) looks up 5 and
         * returns GAME_STATE_IN_PROGRESS, while forValue(13) returns GAME_ERROR. A code with no
         * entry, such as 2 or 20, returns null.
         */
        public static eTBGameState forValue(int value) {
            if( value >= 6 && value <= 15 && value != GAME_ERROR.getCode() )
            {
                value = GAME_STATE_IN_PROGRESS.getCode();
            }
            return typesByValue.get(value);
        }
    }
    //endregion

    //region Sigleton
    private SKTurnBasedTools()                                              { mGameReconnect = false; }
    private static final SKTurnBasedTools                       mInstance = new SKTurnBasedTools();
    private static Object                                       mStateChangeLock = new Object();

    static SKTurnBasedTools getInstance()                                   { return mInstance; }
    //endregion

    public void getGamesLobby(int offset, int limit, final SKListenerInterface<SKGetTBGamesLobbyResponse> listener )
    {
        ApiRequest request = RequestFactory.getTurnBasedLobby( offset, limit, new ResponseHandler(SKGetTBGamesLobbyResponse.class, listener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    public void showGamesLobby( Context context, final SKListenerInterface<SKTurnbasedGameChosenResponse> listener )
    {
        // Stops when the context is null or the network is down; the listener has already been
        // told why.
        if( !SKUIManager.getInstance().checkIfOnlineAndNotify(context, listener) )
            return;

        String requestUrl = "tbgame/lobby";
        SKUIManager.getInstance().navigateToRootScreen(context, requestUrl, listener);
    }

    public void createGame( int fee, String gameDescription, String gameSettings, final SKListenerInterface<SKGameStartedResponse> listener )
    {
        // Raw-typed so that handleGameStarted can pass this same object as the handler of each
        // reconnect request, which routes every later response back into it.
        final SKListenerInterface responseListener = new SKListenerInterface ()
        {
            @Override
            public void onResponse(SKBase response)
            {
                handleGameStarted((SKGameStartedResponse)response);
            }

            @Override
            public void onError(SKStatusResponse error)
            {
                if( listener != null )
                    listener.onError(error);
            }

            public void handleGameStarted( final SKGameStartedResponse gameStartedResponse )
            {
                // A guest in the response means an opponent joined. No guest means the game is
                // still waiting.
                if( gameStartedResponse.getGuest() != null )
                {
                    //This is a successful result
                    synchronized( mStateChangeLock )
                    {
                        // The flag is already false here only if terminatePendingGame ran during
                        // the wait, so the terminator learns that the game started anyway.
                        if( mGameReconnect == false && mDeveloperTerminateListener != null )
                        {
                            mDeveloperTerminateListener.onError( new SKStatusResponse(SKStatusResponse.eResponseStatus.TERMINATE_GAME_FAILED) );
                        }

                        mGameReconnect = false;
                    }

                    if( listener != null )
                        listener.onResponse( gameStartedResponse );
                }
                else
                {
                    synchronized( mStateChangeLock )
                    {
                        // A cleared flag means termination was requested. The terminator gets
                        // SUCCESS and the creator gets GAME_TERMINATED, and the server is told to
                        // end this game id with no response handler.
                        if( mGameReconnect == false )
                        {
                            if( mDeveloperTerminateListener != null )
                                mDeveloperTerminateListener.onResponse( new SKStatusResponse(SKStatusResponse.eResponseStatus.SUCCESS) );

                            if( listener != null )
                                listener.onError( new SKStatusResponse(SKStatusResponse.eResponseStatus.GAME_TERMINATED) );

                            ApiRequest request = RequestFactory.terminateTurnBasedGame( gameStartedResponse.getGameId(), null );
                            RequestDispatcher.getInstance().sendRequest(request);
                            return;
                        }
                    }

                    //The system requested reconnect
                    ApiRequest reconnectRequest = RequestFactory.reconnectTurnBasedGame(gameStartedResponse.getGameId(), new ResponseHandler(SKGameStartedResponse.class, this));
                    // The wait was not cancelled, so the same game id is asked for again and the
                    // reply re-enters handleGameStarted.
                    RequestDispatcher.getInstance().sendRequest(reconnectRequest);
                }
            }
        };

        // Set before the request goes out so that a terminatePendingGame call made while it is in
        // flight can still cancel the game.
        mGameReconnect = true;
        ApiRequest request = RequestFactory.createTurnBasedGame(fee, gameDescription, gameSettings, new ResponseHandler(SKGameStartedResponse.class, responseListener));
        RequestDispatcher.getInstance().sendRequest(request);
    }

    /**
     * Only a null gameId is rejected, with INVALID_PARAMS_ERROR and no request. makeMove,
     * requestRematch and joinGame share this check, and payload and chatLine are sent as given.
     */
    public void makeMove( String gameId, eTBGameEvent tbGameEvent, String payload, String chatLine, final SKListenerInterface<SKGameMoveResponse> listener )
    {
        if( gameId == null )
        {
            if( listener != null )
                listener.onError( new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR) );
        }
        else
        {
            ApiRequest request = RequestFactory.sendTurnBasedMove( gameId, payload, tbGameEvent, chatLine, new ResponseHandler(SKGameMoveResponse.class, listener) );
            RequestDispatcher.getInstance().sendRequest(request);
        }
    }

    public void requestRematch( String gameId, final SKListenerInterface<SKGameStartedResponse> listener )
    {
        if( gameId == null )
        {
            if( listener != null )
                listener.onError( new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR) );
        }
        else
        {
            ApiRequest request = RequestFactory.rematchTurnBasedGame(gameId, new ResponseHandler(SKGameStartedResponse.class, listener));
            RequestDispatcher.getInstance().sendRequest(request);
        }
    }

    /**
     * Cancels a createGame that has no guest yet. If nothing is pending, the listener gets
     * TERMINATE_GAME_FAILED at once. Otherwise the flag is cleared and the result comes later:
     * SUCCESS on the next guestless response, or TERMINATE_GAME_FAILED if a guest arrives first.
     */
    public void terminatePendingGame( final SKListenerInterface<SKStatusResponse> listener )
    {
        mDeveloperTerminateListener = listener;
        synchronized( mStateChangeLock )
        {
            if( mGameReconnect == false )
            {
                if( mDeveloperTerminateListener != null )
                    mDeveloperTerminateListener.onError( new SKStatusResponse(SKStatusResponse.eResponseStatus.TERMINATE_GAME_FAILED) );

                return;
            }

            mGameReconnect = false;
        }
    }

    public void joinGame( String gameId, final SKListenerInterface<SKGameStartedResponse> listener )
    {
        if( gameId == null )
        {
            if( listener != null )
                listener.onError( new SKStatusResponse(SKStatusResponse.eResponseStatus.INVALID_PARAMS_ERROR) );
        }
        else
        {
            ApiRequest request = RequestFactory.joinTurnBasedGame(gameId, new ResponseHandler(SKGameStartedResponse.class, listener));
            RequestDispatcher.getInstance().sendRequest(request);
        }
    }
}
