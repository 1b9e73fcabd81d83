package com.zenvovex.api.listeners;

import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKStatusResponse;

/**
 * Receives the result of an SDK call: the parsed response, or the status of a failure.
 *
 * @param <T> the expected response type.
 */
public interface SKListenerInterface<T extends SKBase> {

    void onResponse(T response);

    /**
     * Through ListenerRegistry, every status other than SUCCESS comes here instead of onResponse.
     */
    void onError(SKStatusResponse status);
}
