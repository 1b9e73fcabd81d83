/*
 * Drives the coin store screen's page bridge to send plain and payment SMS, checking what
 * Robolectric's SmsManager shadow recorded. The radio's verdict is replayed by broadcasting the
 * saved sent-intent with a chosen result code. Plain SMS report through toasts, and payment SMS
 * through the JavaScript callback loaded into the screen's WebView and the orders the server marks
 * as cancelled.
 */
package com.zenvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import com.zenvovex.api.operations.SKUIManager.eScreenType;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SmsTest extends SdkTestCase {

    private Activity screen;

    /**
     * The screen is kept in a field because smsSent broadcasts from it and lastLoaded reads its
     * WebView.
     */
    private JavaScriptInterface storePage() throws Exception {
        sk.getUIManager().showScreen(game, eScreenType.COINS_STORE);
        screen = startedScreen(game).get();
        return bridge(screen);
    }

    private static PendingIntent lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
    }

    /** What the phone's radio reports for the SMS the page sent. */
    private void smsSent(PendingIntent sent, int resultCode) {
        // An ordered broadcast starts with the given result code, which is how a sent-intent
        // receiver reads the outcome. The idle runs that receiver before the caller asserts.
        screen.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, resultCode, null, null);
        idle();
    }

    private void smsSent(int resultCode) {
        smsSent(lastSent(), resultCode);
    }

    @Test
    public void pageSendsAnSmsAndShowsItsConfirmation() throws Exception {
        JavaScriptInterface page = storePage();
        page.SendSMS("5551234", "JOIN 42", "Thanks!");
        idle();
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("JOIN 42", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        smsSent(Activity.RESULT_OK);
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());

        page.SendSMS("+1 555", "JOIN", "Thanks!");
        idle();
        // This number is not accepted, so the failure toast appears without any result broadcast.
        assertEquals("Unable to send SMS.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedPaymentSmsCancelsTheOrder() throws Exception {
        JavaScriptInterface page = storePage();
        page.SendPaymentSMS2("7777", "PAY 9", "order-1", "Paid", "paid", "notPaid");
        idle();
        assertEquals("PAY 9", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        smsSent(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("javascript:notPaid()", lastLoaded(screen));
        // The cancellation reaches the server over the network, so it is awaited rather than
        // checked at once.
        await(() -> server.getCancelledOrders().containsKey("order-1"));

        page.SendPaymentSMS2("not-a-number", "PAY 9", "order-2", "Paid", "paid", "notPaid");
        idle();
        // A non-numeric number cancels the order with no radio result at all.
        await(() -> server.getCancelledOrders().containsKey("order-2"));
        Map<String, Integer> cancelled = server.getCancelledOrders();
        assertEquals(Integer.valueOf(2), cancelled.get("order-2"));

        page.SendPaymentSMS2("8888", "PAY 5", "order-3", "Paid", "paid3", "notPaid3");
        idle();
        // The sent-intent for order-3 is captured before order-4 replaces it as the latest
        // message. This shows that results are matched per message: OK on the third loads paid3,
        // the radio-off result on the fourth loads notPaid4, and only order-4 is cancelled.
        PendingIntent third = lastSent();
        page.SendPaymentSMS2("8888", "PAY 6", "order-4", "Paid", "paid4", "notPaid4");
        idle();
        smsSent(third, Activity.RESULT_OK);
        assertEquals("javascript:paid3()", lastLoaded(screen));
        smsSent(SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals("javascript:notPaid4()", lastLoaded(screen));
        await(() -> server.getCancelledOrders().containsKey("order-4"));
        assertFalse(server.getCancelledOrders().containsKey("order-3"));
    }
}
