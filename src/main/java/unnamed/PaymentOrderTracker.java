package unnamed;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.responses.SKStatusResponse;

/**
 * Tells the server how a payment order ended.
 */
public class PaymentOrderTracker {

    /**
     * Cancels the order on the server. The result is ignored, but a listener is still given so that
     * a refused session logs in again and the request is resent.
     */
    public static void finishOrder(String orderId, int reason) {
        // Both callbacks do nothing, so the caller never learns whether cancelling worked.
        SKListenerInterface<SKStatusResponse> listener = new SKListenerInterface<SKStatusResponse>() {
            @Override
            public void onResponse(SKStatusResponse response) { }

            @Override
            public void onError(SKStatusResponse error) { }
        };
        ApiRequest request = RequestFactory.cancelPayment(orderId, reason,
                new ResponseHandler<SKStatusResponse>(SKStatusResponse.class, listener));
        // Returns before the server answers.
        RequestDispatcher.getInstance().sendRequest(request);
    }
}
