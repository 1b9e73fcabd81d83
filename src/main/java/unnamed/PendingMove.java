package unnamed;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKStatusResponse;

/**
 * A real-time move waiting to be sent, with the listener that hears how it went.
 */
public class PendingMove {

    /**
     * Both are fixed at construction; the listener hears how sending this payload went.
     */
    private final String payload;
    private final SKListenerInterface<SKStatusResponse> listener;

    public PendingMove(String payload, SKListenerInterface<SKStatusResponse> listener) {
        this.payload = payload;
        this.listener = listener;
    }

    public String getPayload() {
        return payload;
    }

    public SKListenerInterface<SKStatusResponse> getListener() {
        return listener;
    }
}
