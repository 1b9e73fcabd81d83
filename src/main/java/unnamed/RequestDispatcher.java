/*
 * Sends API requests on background threads, at most five at a time, and turns each task's result
 * message into a resend, an error delivery or a dispatch of the response. Tasks beyond the limit
 * wait in a first-in, first-out list guarded by a shared lock. It also holds the server base URL,
 * which response headers may replace, and offers a connectivity check.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvovex.api.responses.SKStatusResponse;

import java.util.ArrayList;

public class RequestDispatcher {
    private static Object lock = new Object();

    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * Count of started task threads, changed only under lock; a finishing task hands its slot to
     * the next pending task instead of lowering it.
     */
    private int activeThreads = 0;

    private static String baseUrl = "http://www.game-service.example/";

    private static RequestDispatcher instance = new RequestDispatcher();

    private RequestDispatcher() {
    }

    public static RequestDispatcher getInstance() {
        return instance;
    }

    public void sendRequest(final ApiRequest request) {
        // Construct the handler of the caller thread (UI)
        Handler creatorHandler = new Handler(Looper.getMainLooper()) {
            // Runs on the main looper whatever thread called sendRequest, so resends and
            // deliveries happen there.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    Logger.logWithFlag("Starting connection...", 8, true);
                    break;

                case 1:
                    // A failure resends while the request is enabled and getRetryCount is at most
                    // 2, so a failure at count 3 delivers FAILED_TO_CONNECT_TO_NETWORK.
                    if (request.isEnabled() && request.getRetryCount() <= 2) {
                        sendRequest(request);

                    } else {
                        request.deliver(new SKStatusResponse(SKStatusResponse.eResponseStatus.FAILED_TO_CONNECT_TO_NETWORK));
                    }
                    break;

                case 2:
                    request.dispatch();
                    break;
                }
            }
        };

        // Start the HTTP connection thread
        try {
            HttpRequestTask netTask = new HttpRequestTask(creatorHandler, request);
            this.execute(netTask);
        } catch (Exception ex) {
            request.deliver(new SKStatusResponse(SKStatusResponse.eResponseStatus.NETWORK_SEND_ERROR));
        }
    }

    private void execute(Runnable task) {
        synchronized (lock) {
            if (activeThreads < 5) {
                new Thread(task).start();
                activeThreads++;
            } else {
                pendingTasks.add(task);
            }
        }
    }

    public void onTaskFinished(Runnable task) {
        synchronized (lock) {
            if (!pendingTasks.isEmpty()) {
                task = pendingTasks.remove(0);
                // With five threads running and one task queued, a finishing task starts the
                // queued one and the count stays at five.
                new Thread(task).start();
            } else {
                activeThreads--;
            }
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        NetworkInfo[] ai = connectivityManager.getAllNetworkInfo();
        if (ai != null) {
            for (int i = 0; i < ai.length; i++) {
                // True as soon as any reported network is connected; a missing service or network
                // list gives false.
                if (ai[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        RequestDispatcher.baseUrl = baseUrl;
        Logger.logMessage("New Base URL: " + baseUrl, 8);
    }
}
