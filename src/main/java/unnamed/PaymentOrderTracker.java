package unnamed;

import com.zenvovex.api.responses.SKStatusResponse;

/**
 * Tells the server how a payment order ended.
 */
public class PaymentOrderTracker {

    /**
     * Cancels the order on the server; the answer is not waited for.
     */
    public static void finishOrder(String orderId, int reason) {
        ApiRequest request = RequestFactory.cancelPayment(orderId, reason,
                new ResponseHandler<SKStatusResponse>(SKStatusResponse.class, null));
        RequestDispatcher.getInstance().sendRequest(request);
    }
}
