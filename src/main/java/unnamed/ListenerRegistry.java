package unnamed;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKStatusResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the listeners of screens and popups under an id that can travel in an intent, until the
 * screen answers.
 */
public class ListenerRegistry {

    private static final ListenerRegistry instance = new ListenerRegistry();

    /**
     * Guarded by this object's lock.
     */
    private final Map<UUID, SKListenerInterface> listeners = new HashMap<UUID, SKListenerInterface>();

    private ListenerRegistry() {
        //singleton
    }

    public static ListenerRegistry getInstance() {
        return instance;
    }

    /**
     * @return a new id for the listener; a null listener gets one too.
     */
    public synchronized UUID register(SKListenerInterface listener) {
        UUID id = UUID.randomUUID();
        // A null listener is stored too, and respond then does nothing.
        listeners.put(id, listener);
        return id;
    }

    /**
     * Hands the response to the listener of that id once, then forgets it: onError for a status
     * other than SUCCESS, onResponse otherwise. An unknown id gets nothing.
     */
    public void respond(UUID id, SKBase response) {
        SKListenerInterface listener;
        synchronized (this) {
            // Removed under the lock, so only one caller gets the listener; it is called outside
            // the lock.
            listener = listeners.remove(id);
        }
        if (listener == null) {
            return;
        }
        // Any response that is not a status always goes to onResponse.
        if (response instanceof SKStatusResponse
                && ((SKStatusResponse) response).getStatusCode() != SKStatusResponse.eResponseStatus.SUCCESS.getCode()) {
            listener.onError((SKStatusResponse) response);
        } else {
            listener.onResponse(response);
        }
    }

    /**
     * The same as respond, called where the screen then closes.
     */
    public void respondAndExit(UUID id, SKBase response) {
        respond(id, response);
    }
}
