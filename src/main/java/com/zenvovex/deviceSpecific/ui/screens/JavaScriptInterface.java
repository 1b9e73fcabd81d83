package com.zenvovex.deviceSpecific.ui.screens;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zenvovex.api.listeners.SKListenerInterface;
import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.responses.SKBase;
import com.zenvovex.api.responses.SKChallengeChosenResponse;
import com.zenvovex.api.responses.SKChallengeOpponentChosenResponse;
import com.zenvovex.api.responses.SKFeeChosenResponse;
import com.zenvovex.api.responses.SKRTGameChosenResponse;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.api.responses.SKTournamentChosenResponse;
import com.zenvovex.api.responses.SKTurnbasedGameChosenResponse;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PaymentOrderTracker;
import unnamed.ListenerRegistry;
import unnamed.RequestDispatcher;
import unnamed.SessionPrefs;
import unnamed.AnchorNavigator;
import unnamed.ServiceRegistry;
import unnamed.UrlListenerRequest;
import unnamed.FunctionCallRequest;
import unnamed.JavaScriptCallback;
import unnamed.ContextHolder;
import unnamed.LoggingChromeClient;
import unnamed.PopupDialog;
import unnamed.Logger;
import unnamed.ProgressManager;
import unnamed.ToastHelper;
import unnamed.StringUtils;

public class JavaScriptInterface {

	class SmsSendReceiver extends BroadcastReceiver {
		private final String _message;

		public SmsSendReceiver(String message) {
			_message = message;
		}

		public void onReceive(Context paramContext, Intent paramIntent) {
			// The receiver removes itself on the first result, so one send gives at most one
			// toast. Clearing the field lets the next send register a fresh receiver.
			unregisterReceiver(this);
			smsSentReceiver = null;

			switch (getResultCode()) {
			case Activity.RESULT_OK:
				if (!StringUtils.isEmpty(_message)) {
					ToastHelper.show(context, _message);
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				ToastHelper.show(context, "Generic failure - Unable to send SMS.");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				ToastHelper.show(context, "Radio off - Unable to send SMS.");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				ToastHelper.show(context, "Null PDU - Unable to send SMS.");
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				ToastHelper.show(context, "No service - Unable to send SMS.");
				break;

			}
		}
	}

	class PaymentSmsReceiver extends BroadcastReceiver {

		private final String orderId;
		private final String message;
		private final String onSuccessFunction;
		private final String onFailureFunction;

		public PaymentSmsReceiver(String orderId, String message, String onSuccessFunction, String onFailureFunction) {
			this.orderId = orderId;
			this.message = message;
			this.onSuccessFunction = onSuccessFunction;
			this.onFailureFunction = onFailureFunction;
		}

		@Override
		public void onReceive(Context receiverContext, Intent intent) {

			// This is a one-shot receiver. It is unregistered before the page is called back, so
			// each payment SMS reports once.
			unregisterReceiver(this);
			paymentSmsReceiver = null;

			String jsCode = "";

			switch (getResultCode()) {
			case Activity.RESULT_OK:
				// On success the page is called only when the message is non-null and non-empty.
				// With an empty message a sent payment reports nothing to the page.
				if (message != null && !message.equals("")) {
					Logger.logWithFlag("received notification of payment-sent", 2, false);
					// The success code is the function name with "()" appended, e.g. "paid"
					// becomes "paid()".
					jsCode = onSuccessFunction + "()";
					executeJavaScriptCode(jsCode);
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				// Every listed failure calls the page's failure function and also closes the order
				// as failed. Result codes not listed do neither.
				jsCode = onFailureFunction + "()";
				executeJavaScriptCode(jsCode);
				onPaymentSmsFailed(orderId);
				break;
			}
		}
	}

	public class PopupResponseListener implements SKListenerInterface<SKBase> {

		private UUID listenerId;

		public PopupResponseListener(UUID listenerId) {
			this.listenerId = listenerId;
		}

		@Override
		public void onError(SKStatusResponse status) {

			// Navigation happens before the response is forwarded, so whoever handles it sees the
			// screen already going back.
			navigateBackOrFinish();

			ListenerRegistry.getInstance().respond(listenerId, status);

		}

		@Override
		public void onResponse(SKBase response) {

			navigateBackOrFinish();

			ListenerRegistry.getInstance().respond(listenerId, response);
		}

		/**
		 *  Sending the user back on the WebView history, or on the Activity stack.
		 */
		private void navigateBackOrFinish() {
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				((Activity)context).finish();
			}
		}

	}

	/**
	 * The Handler uses the looper of the thread that builds this object. Page calls arrive on
	 * another thread, so most methods post their work here.
	 */
	final private Handler handler = new Handler();

	public Context context = null;

	private BroadcastReceiver paymentSmsReceiver, smsSentReceiver;
	public WebView webView = null;
	public PopupDialog popup = null;
	public boolean refreshAllowed = true;
    private final UUID listenerId;

	private boolean openNewWindowClicked;
	private Object lock  = new Object();

	/**
	 * This method is responsible for set the cookies so we can include them in
	 * the WebView Requests.
	 * 
	 * @param context
	 *            - the context of the current Activity.
	 * @param cookies
	 *            - The cookies we want to set.
	 */
	public static void setWebViewCookie(Context context, String cookies) {
		// CookieSyncManager.getInstance fails unless createInstance was called first.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// The cookie is bound to the current base url only.
		cookieManager.setCookie(RequestDispatcher.getInstance().getBaseUrl(), cookies);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Keeps the platform's pages in the WebView, with the bridge, and opens any other page in the
	 * browser.
	 * 
	 * @return whether the WebView must leave the url alone.
	 */
	public static boolean openInBrowserUnlessPlatformPage(Context context, String url) {
		// This is a plain prefix test on the raw strings; scheme and host are not parsed.
		if (url.startsWith(RequestDispatcher.getInstance().getBaseUrl())) {
			return false;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

	/**
	 * This is idempotent. For example, with "page?x=1", width 480 and height 800 it returns
	 * "page?x=1&SkHeight=800&SkWidth=480&SkSdkVer=" followed by the SDK version. Calling it again
	 * returns the same url unchanged.
	 */
	public static String fixUrlToIncludeExtraParameters(String url, int width, int height) {

		// SkHeight anywhere in the url, even outside the query, counts as already fixed.
		if (url.indexOf("SkHeight") != -1)
			return url;

		StringBuilder mutableUrl = new StringBuilder(url);

		// Any '?' already present means a query exists, so the parameters are joined with '&'.
		if (url.contains("?")) {
			mutableUrl.append('&');
		} else {
			mutableUrl.append('?');
		}
		mutableUrl.append("SkHeight=" + height + "&SkWidth=" + width + "&SkSdkVer=" + SKApplicationData.getInstance().getSdkVersion());

		return mutableUrl.toString();
	}



	public JavaScriptInterface(Context context, WebView webView, PopupDialog popup, UUID listenerId) {
		this.context = context;
		this.webView = webView;
		this.popup = popup;
		refreshAllowed = true;
        this.listenerId = listenerId;
	}

	/**
	 * This method is responsible to Do the chlik on the login button in the
	 * login page.
	 * 
	 * @param successFunctionName
	 *            - The function to execute in case of a successfull login.
	 * @param errorFunctionName
	 *            - the function to execute in case of a failed login.
	 */
	public void DoLogin(final String successFunctionName, final String errorFunctionName) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				if (checkIfOnlineAndNotify(context) == false)
					return;

				Logger.logWithFlag("doLogin: (javascript) successFunctionName:" + successFunctionName, 2, false);
				Logger.logWithFlag("doLogin: (javascript) errorFunctionName:" + errorFunctionName, 2, false);



				// The function names go in unquoted, so the page receives references to its own
				// functions, e.g. "sk_sdk_do_login(onOk, onErr)".
				String jsCode = "sk_sdk_do_login(" + successFunctionName + ", " + errorFunctionName + ")";
				executeJavaScriptCode(jsCode);

			}
		});
	}

	public void reOpenPopup() {
		popup.clearCancelled();
		// The copy is taken before innerClosePopup, because that call dismisses the dialog and
		// sets popup to null.
		PopupDialog secondPopup = new PopupDialog(popup);
		innerClosePopup();
		popup = secondPopup;
		secondPopup.show();
	}

	/**
	 * This method is responsible to notify the Sk-Sdk that the login screen
	 * finished successfully.
	 */
	public void ExitUIAndNotifyLogin() {
		Logger.logMessage("Notifying login success", 2);

		handler.post(new Runnable() {
			public void run() {

                ListenerRegistry.getInstance().respondAndExit(listenerId, new SKStatusResponse(SKStatusResponse.eResponseStatus.SUCCESS));

				((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation")).finishActivity(new ContextHolder(context));

			}
		});
	}

	/**
	 * This method is responsible to change the Server Evironment on the Sdk /
	 * Server.
	 * 
	 * @param baseUrl
	 *            - The new base url of the server.
	 */
	public void ChangeBaseURL(final String baseUrl) {

		handler.post(new Runnable() {
			public void run() {

				// The base url changes first, so the cookie below is set for the new server.
				RequestDispatcher.getInstance().setBaseUrl(baseUrl);
				setWebViewCookie(context, SKApplicationData.getInstance().getCookie());

			}
		});

	}

	/**
	 * This method is responsible to send an SMS to a phone number.
	 * 
	 * @param phoneNumber
	 *            - The phone number to send to.
	 * @param message
	 *            - The message to send.
	 * @param confirmationMessage
	 *            - The confirmation message to show the user if the message was
	 *            sent successfully.
	 */
	public void SendSMS(final String phoneNumber, final String message, final String confirmationMessage) {

		Logger.logWithFlag("SendSMS clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {

				if (isValidSmsNumber(phoneNumber)) {
					try {
						sendSMS(phoneNumber, message, confirmationMessage);
					} catch (Exception e) {
						Toast.makeText(context, "Unable to send SMS.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "Unable to send SMS.", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * This method is responsible to show a Popup and, once the popup responds,
	 * go back to the page before.
	 * 
	 * @param url
	 *            - The Url to show in the popup.
	 */
	public void goBackAndShowPopup(final String url) {
		Logger.logWithFlag("goBackAndShowPopup clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {

				// These are strings because OpenPopupCommand parses them.
				String width = "100";
				String height = "100";

                // This wrapper first moves the WebView back, or finishes the activity, and then
                // passes the popup's answer to this interface's listener.
                UUID responseListenerId = ListenerRegistry.getInstance().register(new PopupResponseListener(listenerId));

                OpenPopupCommand(url, width, height, responseListenerId, false);

			}
		});

	}

	/**
	 * This method is responsible to Open a new Popup window to the web/
	 * 
	 * @param url
	 *            - The Url to show in the popup.
	 * @param widthStr
	 *            - The width of the popup.
	 * @param heightStr
	 *            - The height of the popup.
	 */
	public void OpenNewPopup(final String url, final String widthStr, final String heightStr) {
		handler.post(new Runnable() {

			@Override
			public void run() {
                OpenPopupCommand(url, widthStr, heightStr, listenerId, false);

			}
		});

	}

	/**
	 * This method is responsible to Open a new Popup window to a local html file.
	 *
	 * @param html
	 *            - The html file to show in the popup.
	 * @param widthStr
	 *            - The width of the popup.
	 * @param heightStr
	 *            - The height of the popup.
	 */
	public void openLocalPopup(final String html, final String widthStr, final String heightStr) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				OpenPopupCommand(html, widthStr, heightStr, listenerId, true);
			}
		});
	}

	/**
	 * This method is responsible to change the Url of the current popup window
	 * showed and if the popup window does not exists so a new Popup windows
	 * will be showed.
	 * 
	 * @param url
	 *            - The Url to set in the Popup window.
	 * @param widthStr
	 *            - The width of the popup.
	 * @param heightStr
	 *            - The height of the popup.
	 */
	public void ChangePopup(final String url, final String widthStr, final String heightStr) {
		Logger.logWithFlag("ChangePopup clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {
				// With no popup open this close does nothing, so the call simply opens a new
				// popup.
				innerClosePopup();
                OpenPopupCommand(url, widthStr, heightStr, listenerId, false);

			}
		});

	}

	/**
	 * This method is responsible to close the current Popup window showed on
	 * the screen.
	 */
	public void ClosePopup() {
		Logger.logWithFlag("ClosePopup clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {

				innerClosePopup();

			}
		});
	}

	/**
	 * This method is resposible to Close an Existing Popup window and reload
	 * the web view.
	 * 
	 * @param showProgress
	 *            - Indicates if we want to show a progress dialog on the
	 *            screen.
	 * @param progressMessage
	 *            - The progress message in the progress dialog (in case we
	 *            showed a Progress Dialog).
	 */
	public void ClosePopupAndRefreshWindow(final boolean showProgress, final String progressMessage) {
		Logger.logWithFlag("ClosePopupAndRefreshWindow clicked", 2, false);

		handler.post(new Runnable() {
			public void run() {
				// The popup is closed even when offline. Reload and progress happen only when
				// online.
				innerClosePopup();

				if (checkIfOnlineAndNotify(context) == false)
					return;

				webView.reload();

				if (showProgress == false)
					return;

				String message = progressMessage;
				// A null or empty message falls back to "Loading...".
				if (message == null || message.equals(""))
					message = "Loading...";

				ProgressManager.getInstance().show(context, "", message);

			}
		});
	}

	/**
	 * This method is responsible to open a new SKUIView window showing the
	 * given url.
	 * 
	 * @param url
	 *            - The Url to open in the new window.
	 * @param backCache
	 *            - Not used.
	 */
	public void OpenNewWindow(final String url, final boolean backCache) {
		// The test and the set happen together under the lock, so two quick calls open one window.
		// The flag is cleared again only in openWindowCore when offline, or through
		// setIsOpenNewWindowWasClicked.
		synchronized (lock) {
			if (openNewWindowClicked)
				return;

			openNewWindowClicked = true;
		}

		Logger.logWithFlag("OpenNewWindow clicked", 2, false);

		openWindowCore(url, SKUIView.class);

	}

	/**
	 * This method is resposible to open the Android Appl Market and show an
	 * application.
	 * 
	 * @param appName
	 *            - The market Url of the application.
	 */
	public void OpenMarketApp(final String appName) {
		Logger.logWithFlag("OpenMarketApp clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {
				if (checkIfOnlineAndNotify(context) == false)
					return;

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(appName));
					context.startActivity(intent);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

		});

	}

	/**
	 * This method is responsible to refresh the WebView according to the given url and show
	 * a progress dialog in case the showProgress parameters is true.
	 * 
	 * @param url
	 *            - the url to refresh.
	 * @param backCache
	 *            - Not used; the WebView cache is always disabled.
	 * @param showProgress
	 *            - Indicates if we want to show a progress dialog.
	 * @param progressMessage
	 *            - the message to show in the progress dialog.
	 */
	public void RefreshWindow(final String url, final boolean backCache, final boolean showProgress, final String progressMessage) {
		Logger.logWithFlag("RefreshWindow clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {
				// While refreshAllowed is false the whole call is ignored, including the
				// cache-mode change.
				if (refreshAllowed == false)
					return;

				// This is set before the online check, so the WebView stops using its cache even
				// when this call goes no further.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				if (checkIfOnlineAndNotify(context) == false)
					return;

				Logger.logWithFlag("is online", 2, false);

				// Setting and sending cookies to the URL to refresh
				setWebViewCookie(context, SKApplicationData.getInstance().getCookie());

				String fixedUrl = fixUrlToIncludeExtraParameters(url, SKApplicationData.getInstance().getScreenWidth(),
						SKApplicationData.getInstance().getScreenHeight());

				webView.loadUrl(fixedUrl);

				// The url is already loading. The progress dialog and chrome client apply only
				// while SKUIView is visible.
				if (SKUIView.isVisible() == false)
					return;

				Logger.logWithFlag("is online", 2, false);

				if (showProgress == true) {
					if (StringUtils.isEmpty(progressMessage) == false) {
						ProgressManager.getInstance().show(context, "", progressMessage);
					} else {
						ProgressManager.getInstance().show(context, "", "Loading...");
					}
				}

				// Each visible refresh installs a fresh LoggingChromeClient.
				webView.setWebChromeClient(new LoggingChromeClient());
			}
		});

	}

	/**
	 * This method is responsible to go back to the Previous screen.
	 */
	public void BackToPreviusWindow() {
		Logger.logWithFlag("BackToPreviusWindow clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {
				if (webView.canGoBack())
					webView.goBack();
				else
					((Activity) context).finish();

			}
		});

	}

	/**
	 * This method is responsible to reload the current Page on the WebView
	 */
	public void ReloadWindow() {
		Logger.logWithFlag("ReloadWindow fired", 2, false);

		handler.post(new Runnable() {

			public void run() {
				if (webView != null)
					webView.reload();

			}
		});
	}

	/**
	 * This method is resposible to close the Current UI the SK UIView screen.
	 */
	public void ExitUI() {
		Logger.logWithFlag("ExitUI clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {

				innerClosePopup();
				((Activity) context).finish();

			}
		});
	}

	/**
	 * This method is responsible to notify the SDK which FEE the user chose and
	 * to close the current popup.
	 * 
	 * @param feeString
	 *            - The Fee that the user chose.
	 */
	public void FeeChosen(String feeString) {

		// The fee is parsed on the calling thread before anything is posted. A non-numeric string
		// throws to the caller, and no response is sent.
		int fee = Integer.parseInt(feeString);

		Logger.logWithFlag("FeeChosen clicked", 2, false);

		handler.post(new Runnable() {
			public void run() {
				// Here the listener gets respond rather than respondAndExit, and then the popup
				// closes.
				ListenerRegistry.getInstance().respond(listenerId, new SKFeeChosenResponse(fee));
				innerClosePopup();


			}
		});
	}

	/**
	 * Notifies the SDK which turn based game the user chose and closes the
	 * current view.
	 */
	public void ExitUIAndJoinTBGame(final String gameID, final String settingsJson) {

		Logger.logWithFlag("ExitUIAndJoinTBGame clicked", 2, false);

		handler.post(new Runnable() {
			public void run() {
                // The listener is answered before the popup closes and the activity finishes.
                ListenerRegistry.getInstance().respondAndExit(listenerId, new SKTurnbasedGameChosenResponse(gameID, settingsJson));

				innerClosePopup();

				((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation")).finishActivity(new ContextHolder(context));
			}
		});
	}

	/**
	 * Notifies the SDK which challenge the user accepted and closes the
	 * current view.
	 */
	public void ExitUIAndAcceptChallenge(final String challengeId, final String settingsJson) {

		Logger.logWithFlag("ExitUIAndAcceptChallenge clicked", 2, false);

		handler.post(new Runnable() {
			public void run() {
                ListenerRegistry.getInstance().respondAndExit(listenerId, new SKChallengeChosenResponse(challengeId, settingsJson));

				innerClosePopup();

				((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation")).finishActivity(new ContextHolder(context));
			}
		});
	}

	public void ExitUIAndJoinRTGame(final String rtGameDataJSON, final String settingsJSON) {

		Logger.logWithFlag("ExitUIAndJoinRTGame clicked", 2, false);

		handler.post(new Runnable() {
			public void run() {
                ListenerRegistry.getInstance().respondAndExit(listenerId, new SKRTGameChosenResponse(rtGameDataJSON, settingsJSON));

				innerClosePopup();

				((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation")).finishActivity(new ContextHolder(context));
			}
		});
	}

	/**
	 * This method is responsible to notify the SDK which single player
	 * tournament from the single player tournaments page the user started and
	 * to close the current single player tournaments view.
	 *
	 * @param tournamentId
	 *            - The id of the tournament that the user started.
	 */
	public void ExitUIAndJoinSPGame(final String tournamentId) {

		Logger.logWithFlag("ExitUIAndJoinSPGame clicked", 2, false);

		handler.post(new Runnable() {
			public void run() {
                ListenerRegistry.getInstance().respondAndExit(listenerId, new SKTournamentChosenResponse(tournamentId));

				innerClosePopup();

				((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation")).finishActivity(new ContextHolder(context));
			}
		});
	}

	public void ChallengeFeeChosen(String playerID, String fee) {

		Logger.logWithFlag("ChallengeFeeChosen clicked", 2, false);

		// This is parsed before posting, so a bad fee posts nothing.
		final int finalFee = Integer.parseInt(fee);
		handler.post(new Runnable() {
			public void run() {
                ListenerRegistry.getInstance().respond(listenerId, new SKChallengeOpponentChosenResponse(playerID, finalFee));
				innerClosePopup();


			}
		});
	}

	public void OpenFullBrowser(final String url) {

		Logger.logWithFlag("Open browser to url: " + url, 2, false);

		handler.post(new Runnable() {

			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			}
		});

	}

	/**
	 * This method is responsible to close the current window.
	 */
	public void FinishActivity() {
		// This runs directly on the calling thread, not through the handler.
		innerClosePopup();
		((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation")).finishActivity(new ContextHolder(context));
	}

	public void SendPaymentSMS2(final String sendToNumber, final String smsText, final String orderID,
			final String howMuchNumbersNeedToBeSentSuccessMsg, final String onSuccessFunction, final String onFailureFunction) {

		Logger.logWithFlag("SendPaymentSMS2 clicked", 2, false);

		handler.post(new Runnable() {

			public void run() {

				// Both failure paths here only close the order. The page's failure function is
				// called only from PaymentSmsReceiver.
				if (isValidSmsNumber(sendToNumber)) {
					try {
						sendPaymentSmsCore(sendToNumber, smsText, howMuchNumbersNeedToBeSentSuccessMsg, orderID, onSuccessFunction,
								onFailureFunction);
					} catch (Exception e) {
						onPaymentSmsFailed(orderID);
					}
				} else {
					onPaymentSmsFailed(orderID);
				}
			}
		});
	}

	public void openAnchor(final String rawUrl, final String anchor) {

		Logger.logWithFlag("openAnchor", 2, false);

		handler.post(new Runnable() {
			public void run() {
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				if (checkIfOnlineAndNotify(context) == false)
					return;

				((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation"))
						.startActivityWithUrl(new UrlListenerRequest(context, anchor, rawUrl, null));
			}
		});

	}

	/**
	 * This runs on the calling thread. With no earlier page it finishes the activity.
	 */
	public void goBackToPreviousWeb() {
		if (webView == null)
			return;

		if (webView.canGoBack() == true) {
			webView.goBack();
			return;
		}

		currentActivity().finish();
	}

	public void goBackInHistory() {
		if (webView == null)
			return;

		webView.goBack();
	}

	/**
	 * With no current anchor nothing happens and the function is never run.
	 */
	public void goBackToLastAnchor(String lastFunctionToExecute) {

		Logger.logWithFlag("goBackToLastAnchor", 2, false);

		String anchor = ((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation")).getCurrentAnchorName();
		if (anchor == null)
			return;

		goBackToAnchor(anchor, lastFunctionToExecute);
	}

	public void goBackToAnchor(final String anchor, final String functionToExecute) {
		Logger.logWithFlag("goBackToAnchor", 2, false);

		handler.post(new Runnable() {

			public void run() {
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				if (checkIfOnlineAndNotify(context) == false)
					return;

				((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation"))
						.openScreenWithFunction(new FunctionCallRequest(context, anchor, functionToExecute));
			}
		});

	}

	public void getApplicationContext(final String onSuccessFunctionName, final String onFailFunctionName) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				String applicationContext = SKApplicationData.getInstance().getApplicationContext().getEncryptedString();

				String jsCode = "";
				if (StringUtils.isEmpty(applicationContext)) {
					jsCode = onFailFunctionName + "()";
				} else {
					// The value is placed inside single quotes as the function's one string
					// argument. An empty value calls the failure function with no arguments.
					jsCode = onSuccessFunctionName + "('" + applicationContext + "')";
				}

				executeJavaScriptCode(jsCode);
			}
		});
	}

	/**
	 * Logs in again from the saved credentials, or the device id, and answers the page through
	 * one of the two functions.
	 */
	public void loginWithSavedCredentials(final String successJavaScriptFunctionName, final String failJavaScriptFunctionName) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				new JavaScriptCallback(JavaScriptInterface.this, successJavaScriptFunctionName, failJavaScriptFunctionName)
						.execute(SKApplicationData.getInstance());
			}
		});
	}

	/**
	 * Read through shouldOverrideAndroidNavigationDefualtBehavior.
	 */
	private boolean overrideDefaultNavigation = false;

	public void overrideAndroidDefaultNavigationBehavior(boolean overrideDefault) {
		overrideDefaultNavigation = overrideDefault;
	}

	public void storeCookie(final String cookie, final String onSuccessFunctionName, final String onFailFunctionName) {
		Logger.logWithFlag("storeCookie", 2, false);

		handler.post(new Runnable() {

			@Override
			public void run() {
				// The cookie is stored even when context is null. Only the WebView cookie and the
				// success callback need context.
				SKApplicationData.getInstance().setCookie(cookie);

				// Override currently loaded cookie.
				if (context != null) {

					setWebViewCookie(context, cookie);

					String jsCode = onSuccessFunctionName + "()";
					executeJavaScriptCode(jsCode);
				} else {
					String jsCode = onFailFunctionName + "()";
					executeJavaScriptCode(jsCode);
				}

			}

		});
	}

	public void clearCookie(final String onSuccessFunctionName, final String onFailFunctionName) {
		Logger.logWithFlag("clearCookie", 2, false);

		handler.post(new Runnable() {

			@Override
			public void run() {
				SKApplicationData.getInstance().setCookie("");

				if (context != null) {
					CookieSyncManager.createInstance(context);
					CookieManager cookieManager = CookieManager.getInstance();
					// This removes every WebView cookie, not only those for the base url.
					cookieManager.removeAllCookie();
					CookieSyncManager.getInstance().sync();

					String jsCode = onSuccessFunctionName + "()";
					executeJavaScriptCode(jsCode);
				} else {
					String jsCode = onFailFunctionName + "()";
					executeJavaScriptCode(jsCode);
				}
			}

		});
	}


	public void storeCredentials(final String username, final String password, final String onSuccessFunctionName, final String onFailFunctionName) {
		Logger.logWithFlag("storeCredentials, username: " + username, 2, false);

		handler.post(new Runnable() {

			@Override
			public void run() {
				String jsCode;
				if (context != null) {
					SessionPrefs.getInstance().saveCredentials(username, password);
					jsCode = onSuccessFunctionName + "()";
				} else {
					jsCode = onFailFunctionName + "()";
				}
				executeJavaScriptCode(jsCode);
			}

		});
	}


	public void storeDeviceIdCompromised(final boolean isDeviceIdCompromised, final String onSuccessFunctionName, final String onFailFunctionName) {
		Logger.logWithFlag("storeDeviceIdCompromised, isDeviceIdCompromised: " + isDeviceIdCompromised, 2, false);

		handler.post(new Runnable() {

			@Override
			public void run() {
				String jsCode;
				if (context != null) {
					// true sets the stored flag and false clears it.
					if(isDeviceIdCompromised) {
						SessionPrefs.getInstance().setDeviceIdCompromised();
					} else {
						SessionPrefs.getInstance().clearDeviceIdCompromised();
					}
					jsCode = onSuccessFunctionName + "()";
				} else {
					jsCode = onFailFunctionName + "()";
				}
				executeJavaScriptCode(jsCode);
			}

		});
	}


	public void clearCredentials(final String onSuccessFunctionName, final String onFailFunctionName) {
		Logger.logWithFlag("clearCredentials", 2, false);

		handler.post(new Runnable() {

			@Override
			public void run() {
				// After everything is cleared, the compromised flag is set again. The success
				// function is always called.
				SessionPrefs.getInstance().clearAll();
				SessionPrefs.getInstance().setDeviceIdCompromised();
				String jsCode = onSuccessFunctionName + "()";
				executeJavaScriptCode(jsCode);
			}

		});
	}

	public void toast(final String message, final String onSuccessFunctionName, final String onFailFunctionName) {
		Logger.logWithFlag("toast, message: " + message, 2, false);

		handler.post(new Runnable() {

			@Override
			public void run() {
				String jsCode;
				if (context != null) {
					ToastHelper.show(context, message);
					jsCode = onSuccessFunctionName + "()";
					Logger.logWithFlag("about to call: " + jsCode, 2, false);
				} else {
					jsCode = onFailFunctionName + "()";
				}
				executeJavaScriptCode(jsCode);
			}

		});
	}

	public void goBackOrForwardInHistory(String stepsString) {
		Logger.logWithFlag("goBackOrForwardInHistory - steps: " + stepsString, 2, false);

		// This is parsed before posting; positive values go forward, negative values go back.
		final int steps = Integer.parseInt(stepsString);

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (webView == null)
					return;

				webView.goBackOrForward(steps);
			}

		});
	}

	/**
	 * Not posted; runs on the calling thread, as does hideProgress.
	 */
	public void showProgress(final String message) {
		ProgressManager.getInstance().show(context, "", message);
	}

	public void hideProgress() {
		ProgressManager.getInstance().dismiss();
	}

	public void opponentChosen(final String opponentName, final String url, final String widthStr,
			final String heightStr) {
		SKListenerInterface listener = new SKListenerInterface() {
			public void onFeeChosen(SKFeeChosenResponse response) {
				int fee = response.getFee();
				SKChallengeOpponentChosenResponse skResponse = new SKChallengeOpponentChosenResponse(opponentName, fee);

				// listenerId here is still the field, the caller of this interface, because the
				// local listenerId below is declared after this class. The popup answers the new
				// listener, and that listener answers the caller.
				ListenerRegistry.getInstance().respondAndExit(listenerId, skResponse);
				// "root" is the anchor and "FinishActivity" is the function to run there.
				goBackToAnchor("root", "FinishActivity");
			}

			@Override
			public void onResponse(SKBase response) {
				// Every response is handed on as an SKFeeChosenResponse; errors from the popup are
				// dropped by the empty onError.
				onFeeChosen((SKFeeChosenResponse) response);
			}

			@Override
			public void onError(SKStatusResponse response) {
			}
		};

		// This local shadows the field only for the Runnable below, so the popup reports to the
		// fee listener above, not to the caller.
		final UUID listenerId = ListenerRegistry.getInstance().register(listener);

		handler.post(new Runnable() {

			@Override
			public void run() {
				OpenPopupCommand(url, widthStr, heightStr, listenerId, false);
			}

		});
	}

	public void resizePopup(final String widthStr, final String heightStr) {
		// Both values are parsed before posting, even when no popup is open.
		final int width = Integer.parseInt(widthStr);
		final int height = Integer.parseInt(heightStr);

		handler.post(new Runnable() {

			@Override
			public void run() {
				// Resizing with no popup open is ignored.
				if (popup == null)
					return;

				popup.resize(width, height);
			}

		});
	}

	public void navigateToRootAnchor(final String url) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				((AnchorNavigator) ServiceRegistry.getInstance().get("zenvovex.services.navigation"))
						.startActivityWithUrl(new UrlListenerRequest(context, "root", url, null));
			}

		});
	}

	public boolean hasPermission(String permission) {
		// This checks the calling process or this app itself.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 ******************************************************* Private Methods**************************************************************************
	 */

	private void sendSMS(String phoneNumber, String message, String confirmationMessage) {
		// Unlike payment SMS, every plain SMS shares this one action.
		final String SENT = "SMS_SENT";

		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);

		smsSentReceiver = new SmsSendReceiver(confirmationMessage);

		// The receiver is registered before sending, so a fast result cannot arrive with no one
		// listening.
		context.registerReceiver(smsSentReceiver, new IntentFilter(SENT));

		SmsManager sms = SmsManager.getDefault();

		// No delivery intent is passed; only the sent result is reported.
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);
	}

	/**
	 * The sizes are parsed before the online check. When offline, the listener gets
	 * FAILED_TO_CONNECT_TO_NETWORK and no dialog is built.
	 */
	private void OpenPopupCommand(String url, String widthStr, String heightStr, final UUID listenerId, boolean local) {
		int width = Integer.parseInt(widthStr);
		int height = Integer.parseInt(heightStr);

		if (checkIfOnlineAndNotify(context) == false) {
			ListenerRegistry.getInstance().respond(listenerId, new SKStatusResponse(SKStatusResponse.eResponseStatus.FAILED_TO_CONNECT_TO_NETWORK));
			return;
		}

		popup = new PopupDialog(context, url, width, height, webView, android.R.style.Theme_Dialog, listenerId, local);

		popup.show();
	}

	/**
	 * Safe to call with no popup open. After a dismiss, popup is null, so the next open starts
	 * clean.
	 */
	private void innerClosePopup() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
			return;
		}
	}

	private void openWindowCore(final String url, final Class<? extends SKUIView> classToOpen) {
		handler.post(new Runnable() {

			public void run() {
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

				// The target activity reads the page from the "url" extra.
				Intent intent = new Intent(context, classToOpen);
				intent.putExtra("url", url);



				if (checkIfOnlineAndNotify(context) == false) {
					// Clearing the flag only on this path lets a later OpenNewWindow try again
					// after going offline. After a successful start it stays set.
					openNewWindowClicked = false;
					return;
				}

				context.startActivity(intent);
			}
		});
	}

	private void onPaymentSmsFailed(final String orderID) {
		// Every failed payment path ends here: an invalid number, an exception while sending, or a
		// failed sent result.
		PaymentOrderTracker.finishOrder(orderID, 2);

	}

	/**
	 * A null receiver is ignored.
	 */
	private void unregisterReceiver(BroadcastReceiver receiver) {
		if (receiver != null) {
			Logger.logWithFlag("about to unregister receiver", 2, false);
			context.unregisterReceiver(receiver);
		}
	}

	private void sendPaymentSmsCore(String sendToNumber, String smsText, String howMuchNumbersNeedToBeSentSuccessMsg, String orderID,
			String onSuccessFunction, String onFailureFunction) {

		// Each order gets its own action, so receivers for different orders do not catch each
		// other's results. For example, order 42 uses SMS_SENT_42.
		final String SENT = "SMS_SENT_" + orderID;

		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);

		paymentSmsReceiver = new PaymentSmsReceiver(orderID, howMuchNumbersNeedToBeSentSuccessMsg, onSuccessFunction, onFailureFunction);

		context.registerReceiver(paymentSmsReceiver, new IntentFilter(SENT));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(sendToNumber, null, smsText, sentPI, null);

	}

	/**
	 * Only a string made entirely of digits, at least one, passes. A leading '+', spaces or dashes
	 * make it fail, and so does the empty string.
	 */
	private boolean isValidSmsNumber(String smsNumber) {

		Pattern p = Pattern.compile("\\d+");

		Matcher m = p.matcher(smsNumber);

		return m.matches();

	}

	public void executeJavaScriptCode(String jsCode) {
		// Callers pass complete calls such as "paid()". With no WebView the code is dropped
		// without notice.
		if (webView != null)
			webView.loadUrl("javascript:" + jsCode);
	}

	boolean shouldOverrideAndroidNavigationDefualtBehavior() {
		return overrideDefaultNavigation;
	}

	/**
	 * context must be an Activity for this cast and the finish() calls that use it.
	 */
	private Activity currentActivity() {
		return (Activity) context;
	}

	void setIsOpenNewWindowWasClicked(boolean value) {
		openNewWindowClicked = value;
	}

	public void clearCache() {
		webView.clearCache(true);
	}

	/**
	 * The toast uses the given context, and false is returned when offline.
	 */
	private boolean checkIfOnlineAndNotify(Context context) {
		final boolean isOnline = RequestDispatcher.getInstance().isNetworkAvailable(context);

		if (isOnline == false) {
			ToastHelper.show(context, "Internet connection required");
		}

		return isOnline;
	}
}
