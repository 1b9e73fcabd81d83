package com.zenvovex.api.operations;

import android.content.Context;
import android.os.SystemClock;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKRTCreateResponse;
import com.zenvovex.api.responses.SKRTGameChosenResponse;
import com.zenvovex.api.responses.SKRTLobbyResponse;
import com.zenvovex.api.responses.SKRTPayloadResponse;
import com.zenvovex.api.responses.SKRTStartResponse;
import com.zenvovex.api.responses.SKRTStartResponseWrapper;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKStatusResponse.eResponseStatus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PendingMove;
import unnamed.RequestDispatcher;
import unnamed.RequestFactory;
import unnamed.ApiRequest;
import unnamed.ResponseHandler;
import unnamed.StringUtils;

/**
 * Provides a set of methods used for playing real time games.<br>
 * Allows creating/joining of a real time game, sending/receiving game moves and
 * quitting/claiming win/tie/lose.<br>
 * One player creates a game, and the opponent joins it with its gameId.<br>
 */
public final class SKRealTimeTools {

    /**
     * SKRealTimeTools private constructor
     */
    private SKRealTimeTools() {
    }

    /**
     * Starts in the idle state, so every game call except create and join throws until createGame
     * or joinGame swaps in an active service.
     */
    private RealTimeGameService realTimeService= new IdleRealTimeGameService();
    private static final SKRealTimeTools mInstance = new SKRealTimeTools();

    /**
     * Package-private, so only code in this package obtains the singleton.
     */
    static SKRealTimeTools getInstance() {
        return mInstance;
    }

    /**
     * Placeholder state used before any game exists. Create and join are never routed here because
     * the outer class replaces it with an active service first.
     */
    class IdleRealTimeGameService implements RealTimeGameService {

        private IdleRealTimeGameService() {
        }

        private void throwNotStarted(){
            throw new IllegalStateException("You must first call CreateGame or JoinGame");
        }

        @Override
        public void createGame(int fee, String gameDescription, String gameSettings, SKListenerInterface<SKRTStartResponse> startGameListener, SKListenerInterface<SKRTPayloadResponse> opponentMovesListener) {
            throw new IllegalStateException("should never be invoked");
        }

        @Override
        public void joinGame(String gameId, SKListenerInterface<SKRTStartResponse> startGameListener, SKListenerInterface<SKRTPayloadResponse> opponentMovesListener) {
            throw new IllegalStateException("should never be invoked");
        }

        @Override
        public void terminate(SKListenerInterface<SKStatusResponse> listener) {
            throwNotStarted();
        }

        @Override
        public long getTimeStampFromGameStart() {
            throwNotStarted();
            return 0;
        }

        @Override
        public void sendPayload(String payload, long gameTime, SKListenerInterface<SKStatusResponse> listener) {
            throwNotStarted();
        }

        @Override
        public void claim(eRTPlayerClaim claim, SKListenerInterface<SKRTPayloadResponse> listener) {
            throwNotStarted();
        }
    }

    /**
     * One instance per created or joined game. createGame and joinGame build a fresh instance, so
     * state from an earlier game is never reused.
     */
    public class ActiveRealTimeGameService implements RealTimeGameService{
        final int protocolVersion = 1;

        // Locks
        private Object stateLock = new Object();
        private Object opponentLock = new Object();

        // Polling intervals and limits
        private final long pollDelayMs = 1000;
        private final int maxRetries = 5;

        private long gameStartTime, joinTime;
        /**
         * pendingRequests starts at 1 rather than 0, so together with maxRetries of 5 at most four
         * move batches can be in flight at once.
         */
        private int pendingRequests = 1, errorCount = 0;

        private String gameId;

        /**
         * gameCreated is true while a created game waits for an opponent. terminate clears it, and
         * the wait loop then completes the termination.
         */
        private boolean listening = true, gameCreated = false, opponentClaimed = false;

        private SKListenerInterface<SKRTStartResponse> startGameListener;
        private SKListenerInterface<SKRTPayloadResponse> opponentMovesListener;
        private SKListenerInterface<SKStatusResponse> terminateListener;

        private Map<Long, List<PendingMove>> pendingMoves = new HashMap<>();
        private Object movesLock = new Object();

        /**
         * Handles the create request. On success it stores the gameId and enters the wait loop
         * that polls until an opponent joins or the game is terminated.
         */
        SKListenerInterface<SKRTCreateResponse> createListener = new SKListenerInterface<SKRTCreateResponse>() {
            @Override
            public void onError(SKStatusResponse statusResponse) {
                if( startGameListener != null ) {
                    startGameListener.onError(statusResponse);
                }
                if (terminateListener != null)
                    terminateListener.onError(new SKStatusResponse(eResponseStatus.TERMINATE_GAME_FAILED));
            };

            @Override
            public void onResponse(SKRTCreateResponse response) {
                gameId = response.getGameId();
                // start pollPayloadRequest to detect when opponent joined
                awaitTermination();
            };
        };

        /**
         * Only won, tied, lost and error end the game. Opponent claims are not final, so polling
         * continues after them.
         */
        private boolean isFinalState(eRTPlayerState state) {
            if (state == eRTPlayerState.GAME_LOST || state == eRTPlayerState.GAME_TIED ||
                    state == eRTPlayerState.GAME_WON || state == eRTPlayerState.GAME_ERROR)
                return true;
            return false;
        }

        /**
         * Drives the creator's wait loop. JOINED moves on to the start request, TERMINATED reports
         * the end, and any other state waits and polls again.
         */
        private SKListenerInterface<SKRTPayloadResponse> payloadListener = new SKListenerInterface<SKRTPayloadResponse>() {
            @Override
            public void onError(SKStatusResponse statusResponse) {
                if( startGameListener != null )
                    startGameListener.onError(statusResponse);
                if (terminateListener != null)
                    terminateListener.onError(new SKStatusResponse(eResponseStatus.TERMINATE_GAME_FAILED));
            }

            @Override
            public void onResponse(SKRTPayloadResponse pollPayloadResponse) {
                final eRTPlayerState playerState = pollPayloadResponse.getPlayerState();
                if (playerState == eRTPlayerState.TERMINATED) {
                    if ( startGameListener != null )
                        startGameListener.onError(new SKStatusResponse(eResponseStatus.GAME_TERMINATED));
                } else if (playerState == eRTPlayerState.JOINED) {
                    synchronized (stateLock) {
                        // If the opponent joins after terminate was called, termination is too
                        // late, so the terminate listener is told it failed.
                        if (!gameCreated && terminateListener != null)
                            terminateListener.onError(new SKStatusResponse(eResponseStatus.TERMINATE_GAME_FAILED));
                        // still need to wait for startGameRequest() response
                        gameCreated = false;
                    }
                    // Resets the reference time used by computeElapsed to estimate the start time
                    // from the start request's round trip.
                    joinTime = SystemClock.elapsedRealtime();
                    fetchGameStart();
                }
                else {
                    // wait for opponent to join
                    awaitTermination();
                }
            }
        };

        /**
         * Handles the creator's start request. On error, gameCreated is set back to true so the
         * wait loop keeps polling instead of treating the game as terminated.
         */
        private SKListenerInterface<SKRTStartResponseWrapper> startListener = new SKListenerInterface<SKRTStartResponseWrapper>() {
            @Override
            public void onError(SKStatusResponse statusResponse) {
                synchronized (stateLock) {
                    gameCreated = true;
                }
                pollPayload();
            }

            @Override
            public void onResponse(SKRTStartResponseWrapper wrapper) {
                // We set the game's start time by the time the server indicated
                gameStartTime = computeElapsed(wrapper.getProcessingTime());
                if (startGameListener != null)
                    startGameListener.onResponse(wrapper.getWrappedResponse());
                // listening must be true before polling starts, because pollOpponentMoves returns
                // early while it is false.
                listening = true;
                // Start polling for the opponent's moves
                pollOpponentMoves();
            }
        };

        /**
         * Handles the joiner's start request. Unlike startListener, an error goes straight to the
         * caller with no retry.
         */
        private SKListenerInterface<SKRTStartResponseWrapper> joinStartListener = new SKListenerInterface<SKRTStartResponseWrapper>() {
            @Override
            public void onError(SKStatusResponse statusResponse) {
                if (startGameListener != null)
                    startGameListener.onError(statusResponse);
            }

            @Override
            public void onResponse(SKRTStartResponseWrapper wrapper) {
                // We set the game's start time by the time the server indicated
                gameStartTime = computeElapsed(wrapper.getProcessingTime());
                if (startGameListener != null)
                    startGameListener.onResponse(wrapper.getWrappedResponse());
                listening = true;
                // Start polling for the opponent's moves
                pollOpponentMoves();
            }
        };

        /**
         * Opponent-move poll loop. A single error is retried once; a second consecutive error
         * stops polling and is reported.
         */
        private SKListenerInterface<SKRTPayloadResponse> pollListener = new SKListenerInterface<SKRTPayloadResponse>() {
            @Override
            public void onError(SKStatusResponse statusResponse) {
                errorCount++;
                if (errorCount > 1) {
                    stopListening();
                    if (opponentMovesListener != null)
                        opponentMovesListener.onError(statusResponse);
                } else {
                    // retry polling after the first error
                    pollOpponentMoves();
                }
            }

            @Override
            public void onResponse(SKRTPayloadResponse pollPayloadResponse) {
                boolean listeningCopy;
                // Reads the flag under stateLock, because stopListening can clear it from another
                // thread.
                synchronized (stateLock){ listeningCopy = listening; };

                if ( ! listeningCopy )
                    return;

                // Any successful response resets the count, so only two errors in a row stop
                // polling.
                errorCount = 0;

                if( isFinalState(pollPayloadResponse.getPlayerState()) ) {
                    stopListening();
                }

                // Keep polling even if the response is empty
                pollOpponentMoves();
                handlePayload(pollPayloadResponse);
            }
        };

        /**
         * Creates a game for an opponent to join.
         *
         * @param startGameListener listener to interface.
         * @param opponentMovesListener listener to interface.
         */
        @Override
        public void createGame(int fee, String gameDescription, String gameSettings, final SKListenerInterface<SKRTStartResponse> startGameListener,
                               final SKListenerInterface<SKRTPayloadResponse> opponentMovesListener) {
            // Stops any earlier polling before the new game's listeners and flags are set.
            stopListening();
            this.startGameListener = startGameListener;
            this.opponentMovesListener = opponentMovesListener;
            // Marks the game as waiting for an opponent, which the wait loop and terminate rely
            // on.
            gameCreated = true;
            opponentClaimed = false;
            errorCount = 0;

            ApiRequest apiRequest = RequestFactory.createRealTimeGame(fee, gameDescription, gameSettings,
                    new ResponseHandler<>(SKRTCreateResponse.class, createListener));

            RequestDispatcher.getInstance().sendRequest(apiRequest);
        }

        /**
         * Joins a game using the specified gameId.
         *
         * @param gameId the id of the game to join.
         * @param startGameListener listener to interface.
         * @param opponentMovesListener listener to interface.
         */
        @Override
        public void joinGame(String gameId, SKListenerInterface<SKRTStartResponse> startGameListener,
                             final SKListenerInterface<SKRTPayloadResponse> opponentMovesListener) {
            // Polling stops even when the gameId turns out to be invalid and the method returns
            // early.
            stopListening();

            if (StringUtils.isEmpty(gameId)) {
                if (startGameListener != null)
                    startGameListener.onError(new SKStatusResponse(eResponseStatus.INVALID_PARAMS_ERROR));
                return;
            }

            // The round trip of the join request is timed from here for computeElapsed.
            joinTime = SystemClock.elapsedRealtime();
            this.gameId = gameId;
            errorCount = 0;
            opponentClaimed = false;
            this.startGameListener = startGameListener;
            this.opponentMovesListener = opponentMovesListener;

            ApiRequest apiRequest = RequestFactory.joinRealTimeGame(gameId, new ResponseHandler<>(SKRTStartResponseWrapper.class, joinStartListener));

            RequestDispatcher.getInstance().sendRequest(apiRequest);
        }

        /**
         * Terminates pending game. Server removes player from game's players list.
         */
        @Override
        public void terminate(SKListenerInterface<SKStatusResponse> listener) {
            // Stored before the state check, so a later wait-loop or payload callback can still
            // report to this listener.
            this.terminateListener = listener;

            synchronized (stateLock) {
                // Once an opponent has joined or the game has started, gameCreated is false and
                // termination can no longer succeed.
                if ( ! gameCreated ) {
                    // player is already joined in server
                    if( terminateListener != null )
                        terminateListener.onError(new SKStatusResponse(eResponseStatus.TERMINATE_GAME_FAILED));
                    return;
                }

                // the next payload poll completes the termination
                gameCreated = false;
            }
        }


        /**
         * Retrieves the elapsed time since game started
         *
         * @return time in milliseconds.
         */
        @Override
        public long getTimeStampFromGameStart() {
            // Before a game has started, gameStartTime is 0, so this returns the full elapsed
            // realtime.
            return SystemClock.elapsedRealtime() - gameStartTime;
        }

        /**
         * Sends player's game move.
         *
         * @param payload string - player's payload
         * @param gameTime milliseconds - elapsed time from game's start. If not positive, the current
         *                 elapsed time since the game started is used.
         *
         * @param listener the move status callback
         */
        @Override
        public void sendPayload(String payload, final long gameTime, SKListenerInterface<SKStatusResponse> listener) {
            boolean listeningCopy;
            synchronized (stateLock){ listeningCopy = listening; };

            // Moves sent after listening stops are dropped silently, and their listener is never
            // called.
            if ( ! listeningCopy )
                return;

            // A gameTime of 0 or less is replaced by the current offset from the game start.
            final long gameTimeCopy = gameTime <= 0 ? 
                    SystemClock.elapsedRealtime() - gameStartTime :
                    gameTime;

            // Moves are grouped by game time, so two moves with the same timestamp go out in one
            // list under that key.
            synchronized ( movesLock ) {
                if ( ! pendingMoves.containsKey(gameTimeCopy) )
                {
                    final List<PendingMove> timePendingMoves = new ArrayList<>();
                    pendingMoves.put(gameTimeCopy, timePendingMoves);
                }

                // The payload is URL-encoded with the platform default charset. A null payload
                // fails here, under movesLock.
                final String encodedPayload = URLEncoder.encode(payload);
                final PendingMove pendingMove = new PendingMove(encodedPayload, listener);
                pendingMoves.get(gameTimeCopy).add(pendingMove);
            }

            flushMoves();
        }

        private void flushMoves() {
            // Leaves moves queued while the in-flight limit is reached. Each completed batch calls
            // flushMoves again to send them.
            if (pendingRequests >= maxRetries)
                return;
            Map<Long, List<PendingMove>> movesToSend;

            synchronized ( movesLock ) {
                if ( pendingMoves.isEmpty() )
                    return;

                // Takes a snapshot and clears the queue under the lock, so moves added during
                // sending go into the next batch.
                movesToSend = new HashMap<>(pendingMoves);
                pendingMoves.clear();
            }

            // check if there are any moves to send
            if (movesToSend.size() == 0)
                return;

            final List<SKListenerInterface<SKStatusResponse>> listeners = new ArrayList<>();
            final Map<Long, List<String>> movesPayloads = new HashMap<>();

            for (Long gameTime : movesToSend.keySet()) {
                if ( ! movesPayloads.containsKey(gameTime) )
                    movesPayloads.put(gameTime, new ArrayList<String>());

                List<PendingMove> timePendingMoves = movesToSend.get(gameTime);
                for( PendingMove timePendingMove : timePendingMoves ) {
                    // Listeners are added in the same order the payloads are iterated, so each one
                    // lines up with its move.
                    movesPayloads.get(gameTime).add(timePendingMove.getPayload());
                    // We want to have the listeners in the same order as the moves
                    listeners.add(timePendingMove.getListener());
                }
            }

            // Counted before sending. Both callbacks decrement the count and flush again, which
            // keeps the queue draining.
            pendingRequests++;
            SKListenerInterface<SKRTPayloadResponse> sendListener = new SKListenerInterface<SKRTPayloadResponse>() {
                @Override
                public void onError(SKStatusResponse statusResponse) {
                    // One failed batch fails every move listener in it. Those moves are not queued
                    // again.
                    for( SKListenerInterface<SKStatusResponse> listener : listeners )
                        listener.onError(statusResponse);
                    pendingRequests--;
                    flushMoves();
                }

                @Override
                public void onResponse(SKRTPayloadResponse sendPayloadResponse) {
                    // A send response can carry opponent moves, so it goes through the same
                    // delivery path as a poll.
                    handlePayload(sendPayloadResponse);

                    for( SKListenerInterface<SKStatusResponse> listener : listeners ) {
                        listener.onResponse(new SKStatusResponse(eResponseStatus.SUCCESS));
                    }
                    pendingRequests--;
                    flushMoves();
                }
            };

            ApiRequest apiRequest = RequestFactory.makeRealTimeMove(gameId, movesPayloads,
                    new ResponseHandler<>(SKRTPayloadResponse.class, sendListener));

            RequestDispatcher.getInstance().sendRequest(apiRequest);
        }

        private boolean isOpponentClaim(eRTPlayerState state) {
            return state == eRTPlayerState.OPPONENT_CLAIMED_LOSE ||
                    state == eRTPlayerState.OPPONENT_CLAIMED_TIE ||
                    state == eRTPlayerState.OPPONENT_CLAIMED_WIN;
        }

        /**
         * Filters responses before they reach the opponent-moves listener: wrong or missing game
         * ids, empty PLAYING updates, and repeated empty claims are dropped.
         */
        private void handlePayload(SKRTPayloadResponse response) {
            String responseGameId = response.getGameId();
            // only responses of the current game are delivered
            if (StringUtils.isEmpty(gameId) || StringUtils.isEmpty(responseGameId))
                return;
            if (!responseGameId.equals(gameId))
                return;

            eRTPlayerState playerState = response.getPlayerState();
            int movesCount = 0;
            if (response.getOpponentMoves() != null)
                movesCount = response.getOpponentMoves().size();

            // nothing to deliver while playing without new moves
            if (playerState == eRTPlayerState.PLAYING && movesCount == 0)
                return;

            synchronized (opponentLock) {
                boolean opponentClaim = isOpponentClaim(playerState);
                // an opponent's claim without moves is delivered only once
                if (opponentClaimed && movesCount == 0 && opponentClaim)
                    return;
                if (opponentClaim)
                    opponentClaimed = true;
            }

            if (opponentMovesListener != null)
                opponentMovesListener.onResponse(response);
        }

        /**
         * Reports player claim to server.
         *
         * @param claim see the possible types at {@link eRTPlayerClaim}
         * @param listener the claim status callback
         */
        @Override
        public void claim(eRTPlayerClaim claim, SKListenerInterface<SKRTPayloadResponse> listener) {
            // Polling stops before the claim is sent. The claim's result goes only to the given
            // listener, not through handlePayload.
            stopListening();
            ApiRequest apiRequest = RequestFactory.claimRealTimeReward(gameId, claim.getCode(),
                new ResponseHandler<>(SKRTPayloadResponse.class, listener));
            RequestDispatcher.getInstance().sendRequest(apiRequest);
        }

        /**
         * Wait-loop step: if terminate has cleared gameCreated, it reports success, ends the start
         * listener, and notifies the server; otherwise it sleeps and polls again.
         */
        private void awaitTermination() {
            synchronized (stateLock) {
                if ( ! gameCreated ) {
                    if (terminateListener != null)
                        terminateListener.onResponse(new SKStatusResponse(eResponseStatus.SUCCESS));
                    if ( startGameListener != null )
                        startGameListener.onError(new SKStatusResponse(eResponseStatus.GAME_TERMINATED));
                    sendTerminate();
                    return;
                }
            }

            try {
                // Blocks the calling thread for pollDelayMs, which is whatever thread runs the
                // response callback.
                Thread.sleep(pollDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            pollPayload();
        }

        /**
         * Estimates the server start moment as the response time minus half the network time.
         * Example: join at 1000, response at 1600, processing 200, network 400, result 1600 − 200
         * = 1400.
         */
        private long computeElapsed(int processingTime) {
            long responseTime = SystemClock.elapsedRealtime();
            long totalTime = responseTime - joinTime;
            return responseTime - ((totalTime - processingTime) / 2);
        }

        private void pollPayload(){
            ApiRequest apiRequest = RequestFactory.reconnectRealTimeGame(gameId,
                new ResponseHandler<>(SKRTPayloadResponse.class, payloadListener));
            RequestDispatcher.getInstance().sendRequest(apiRequest);
        }

        private void fetchGameStart() {
            ApiRequest apiRequest = RequestFactory.startRealTimeGame(gameId,
                new ResponseHandler<>(SKRTStartResponseWrapper.class, startListener));
            RequestDispatcher.getInstance().sendRequest(apiRequest);
        }

        /**
         * Does nothing once listening is false, which ends the poll loop.
         */
        private void pollOpponentMoves() {
            boolean listeningCopy;
            synchronized (stateLock){ listeningCopy = listening; };

            if ( ! listeningCopy )
                return;

            ApiRequest apiRequest = RequestFactory.queryRealTimeGame(gameId,
                new ResponseHandler<>(SKRTPayloadResponse.class, pollListener));
            RequestDispatcher.getInstance().sendRequest(apiRequest);
        }

        private void sendTerminate() {
            // The result of the terminate request is ignored
            SKListenerInterface<SKStatusResponse> listener = new SKListenerInterface<SKStatusResponse>() {
                @Override
                public void onResponse(SKStatusResponse response) { }

                @Override
                public void onError(SKStatusResponse error) { }
            };

            // Sent after local termination has already been reported, so its outcome changes
            // nothing here.
            ApiRequest apiRequest = RequestFactory.terminateRealTimeGame(gameId,
                new ResponseHandler<>(SKStatusResponse.class, listener));
            RequestDispatcher.getInstance().sendRequest(apiRequest);
        }

        private void stopListening() {
            synchronized (stateLock) {
                listening = false;
            }
        }

    }

    interface RealTimeGameService{


        /**
         * Creates a game for an opponent to join.
         *
         * @param startGameListener listener to interface.
         * @param opponentMovesListener listener to interface.
         */
        void createGame(int fee, String gameDescription, String gameSettings, final SKListenerInterface<SKRTStartResponse> startGameListener,
                                final SKListenerInterface<SKRTPayloadResponse> opponentMovesListener);

        /**
         * Joins a game using the specified gameId.
         *
         * @param gameId the id of the game to join.
         * @param startGameListener listener to interface.
         * @param opponentMovesListener listener to interface.
         */
        void joinGame(String gameId, SKListenerInterface<SKRTStartResponse> startGameListener,
                           final SKListenerInterface<SKRTPayloadResponse> opponentMovesListener);

        /**
         * Terminates pending game. Server removes player from game's players list.
         */
        void terminate(SKListenerInterface<SKStatusResponse> listener);

        /**
         * Retrieves the elapsed time since game started
         *
         * @return time in milliseconds.
         */
        long getTimeStampFromGameStart();

        /**
         * Sends player's game move.
         *
         * @param payload string - player's payload
         * @param gameTime milliseconds - elapsed time from game's start. If not positive, the current
         *                 elapsed time since the game started is used.
         *
         * @param listener the move status callback
         */
        void sendPayload(final String payload, final long gameTime, final SKListenerInterface<SKStatusResponse> listener);

        /**
         * Reports player claim to server.
         *
         * @param claim see the possible types at {@link eRTPlayerClaim}
         * @param listener the claim status callback
         */
        void claim(eRTPlayerClaim claim, SKListenerInterface<SKRTPayloadResponse> listener);

    }

    /**
     * Retrieves a list of available real time games that can be played.
     * @param offset list starts from given index.
     * @param limit the maximum number of games in the list.
     * @param listener the {@link SKRTLobbyResponse} wrapper around a list of available games and their prizes.
     */
    public void getGamesLobby(int offset, int limit, SKListenerInterface<SKRTLobbyResponse> listener) {
        ApiRequest apiRequest = RequestFactory.getRealTimeLobby(offset, limit,
                new ResponseHandler<>(SKRTLobbyResponse.class, listener));

        RequestDispatcher.getInstance().sendRequest(apiRequest);
    }

    /**
     * Opens the game lobby in a separate activity.
     * @param context activity context.
     * @param listener the {@link SKRTGameChosenResponse} wrapper around the selected gameId.
     *                 In case of an error, {@link com.zenvovex.api.responses.SKStatusResponse.eResponseStatus}
     *                 will be provided in the listener's response. Those errors will occur due to the following reasons:
     *                 1. The activity was closed by user.
     *                 2. Invalid context.
     */
    public void showGamesLobby(Context context, SKListenerInterface<SKRTGameChosenResponse> listener) {
        boolean isOnline = SKUIManager.getInstance().checkIfOnlineAndNotify(context, listener);
        if( !isOnline )
            return;
        String lobbyRoute = "rtgame/lobby";
        SKUIManager.getInstance().navigateToRootScreen(context, lobbyRoute, listener);
    }

    /**
     * Creates a game for an opponent to join.
     *
     * @param startGameListener listener to {@link com.zenvovex.api.responses.SKRTStartResponse}
     * @param opponentMovesListener listener to player's move {@link com.zenvovex.api.responses.SKRTPayloadResponse}
     */
    public void createGame(int fee, String gameDescription, String gameSettings,
                           final SKListenerInterface<SKRTStartResponse> startGameListener,
                           final SKListenerInterface<SKRTPayloadResponse> opponentMovesListener)
    {
        // A new service each time drops the previous game's state. Any callbacks still pending
        // belong to the old instance, whose polling is stopped first.
        stopEarlierGame();
        realTimeService = new ActiveRealTimeGameService();
        realTimeService.createGame(fee, gameDescription, gameSettings, startGameListener, opponentMovesListener);
    }

    /**
     * Joins a game using the specified gameId.
     *
     * @param gameId the id of the game to join.
     * @param startGameListener listener to {@link com.zenvovex.api.responses.SKRTStartResponse}.
     * @param opponentMovesListener listener to player's move {@link com.zenvovex.api.responses.SKRTPayloadResponse}
     */
    public void joinGame(String gameId, final SKListenerInterface<SKRTStartResponse> startGameListener,
                         final SKListenerInterface<SKRTPayloadResponse> opponentMovesListener)
    {
        stopEarlierGame();
        realTimeService = new ActiveRealTimeGameService();
        realTimeService.joinGame(gameId, startGameListener, opponentMovesListener);
    }

    private void stopEarlierGame() {
        if (realTimeService instanceof ActiveRealTimeGameService)
            ((ActiveRealTimeGameService) realTimeService).stopListening();
    }

    /**
     * Terminates pending game. Server removes player from game's players list.
     */
    public void terminatePendingGame(SKListenerInterface<SKStatusResponse> listener) {
        // Throws IllegalStateException if no game was created or joined.
        realTimeService.terminate(listener);
    }

    /**
     * Retrieves the elapsed time since game started
     *
     * @return time in milliseconds.
     */
    public long getTimeStampFromGameStart(){
        return realTimeService.getTimeStampFromGameStart();
    }

    /**
     * Sends player's game move.
     *
     * @param payload string - player's payload
     * @param timeStamp milliseconds - elapsed time from game's start. If not positive, the current
     *                  elapsed time since the game started is used.
     *
     * @param listener the move status callback {@link com.zenvovex.api.responses.SKStatusResponse}
     */
    public void sendPayload(final String payload, final long timeStamp, final SKListenerInterface<SKStatusResponse> listener) {
        realTimeService.sendPayload(payload, timeStamp, listener);
    }

    /**
     * Reports player claim to server.
     *
     * @param event see the possible types at {@link com.zenvovex.api.operations.SKRealTimeTools.eRTPlayerClaim}
     * @param listener the claim status callback {@link com.zenvovex.api.responses.SKRTPayloadResponse}
     */
    public void claim(eRTPlayerClaim event, SKListenerInterface<SKRTPayloadResponse> listener) {
        realTimeService.claim(event, listener);
    }

    /**
     * Code values are the ones sent in the claim request.
     */
    public enum eRTPlayerClaim
    {
        CLAIM_WIN (113),            // Client claims win result
        CLAIM_TIE (114),            // Client claims tie result
        CLAIM_LOSE (115),           // Client claims lose result
        OPPOSE_OPPONENT_CLAIM (116),
        QUIT(104);

        private int code;

        private eRTPlayerClaim(int c) {
            code = c;
        }

        public int getCode() {
            return code;
        }

        private static final Map<Integer, eRTPlayerClaim> typesByValue = new HashMap<Integer,eRTPlayerClaim>();

        static {
            for (eRTPlayerClaim type : eRTPlayerClaim.values()) {
                typesByValue.put(type.code, type);
            }
        }

        /**
         * Returns null for a code that no constant uses.
         */
        public static eRTPlayerClaim forValue(int value) {
            return typesByValue.get(value);
        }
    }

    public enum eRTPlayerState {
        CREATED(101),
        JOINED(102),
        TERMINATED(103),
        PLAYING(111),
        OPPONENT_CLAIMED_WIN(117),
        OPPONENT_CLAIMED_TIE(118),
        OPPONENT_CLAIMED_LOSE(119),
        GAME_WON(121),
        GAME_TIED(122),
        GAME_LOST(123),
        GAME_ERROR(999),
        ;

        private int code;

        private eRTPlayerState(int c)
        {
            code = c;
        }

        public int getCode()
        {
            return code;
        }

        private static final Map<Integer, eRTPlayerState> typesByValue = new HashMap<Integer, eRTPlayerState>();

        static
        {
            for (eRTPlayerState type : eRTPlayerState.values())
            {
                typesByValue.put(type.code, type);
            }
        }

        public static eRTPlayerState forValue(int value)
        {
            // Returns null for an unknown code, so callers that read getPlayerState from a
            // response may get null.
            return typesByValue.get(value);
        }
    }
}
