/*
 * Shows a full-screen, untitled dialog that hosts a WebView. All views are built in the
 * constructor; show() then loads either a URL or raw HTML. The WebView stays hidden behind a
 * "Loading..." label until progress reaches 100. A JavaScriptInterface is exposed to the page as
 * "zenvovex". Page finish and page error both close the shared ProgressManager dialog. On dismiss,
 * the dialog reports a user cancel through ListenerRegistry if it was marked cancelled, and then
 * destroys its WebView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovex.api.operations.SKApplicationData;
import com.zenvovex.api.responses.SKStatusResponse;
import com.zenvovex.deviceSpecific.ui.screens.JavaScriptInterface;

import java.util.UUID;

public class PopupDialog extends Dialog {
	
	private String url;
	/**
	 * When true, url holds HTML markup rather than an address.
	 */
	private boolean loadAsHtml;
	private final WebView webView;
	private Context context;
	private WebView initialWebView;
	private UUID requestId;
	private int width;
	private int height;
	private TextView loadingLabel;
	/**
	 * Set by markCancelled and cleared by clearCancelled; it is read only by the dismiss listener.
	 */
	private boolean cancelOnDismiss = false;
	private int theme;

	public PopupDialog(Context context, String url, int width, int height,
			WebView initialWebView, int theme, UUID uuid, boolean loadAsHtml) {
		
		super(context, theme);
		this.url = url;
		this.loadAsHtml = loadAsHtml;
		this.context = context;
		this.requestId = uuid;
		this.width = width;
		this.height = height;
		this.initialWebView = initialWebView;
		this.theme = theme;

		webView = new WebView(this.context);
		this.setupViews();
	}

	/**
	 * Copies every setting, including the cancel flag, but builds its own new WebView and views,
	 * so the two dialogs share no view objects.
	 */
	public PopupDialog(PopupDialog other) {
		super(other.context, other.theme);
		this.url = other.url;
		this.loadAsHtml = other.loadAsHtml;
		this.context = other.context;
		this.requestId = other.requestId;
		this.width = other.width;
		this.height = other.height;
		this.initialWebView = other.initialWebView;
		this.cancelOnDismiss = other.cancelOnDismiss;
		this.theme = other.theme;

		webView = new WebView(this.context);
		this.setupViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews() {
		
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Window features must be requested before setContentView, which is called at the end of
		// this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		JavaScriptInterface.setWebViewCookie(context, SKApplicationData.getInstance().getCookie());

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// The given size is used only when both dimensions are positive; otherwise the layout
		// fills the parent.
		if(width > 0 && height > 0) {
			layoutParams = new LayoutParams(width, height);
		}
		
		linearLayout.setLayoutParams(layoutParams);
		this.getWindow().setLayout(layoutParams.width, layoutParams.height);
		
		loadingLabel = new TextView(context);
		loadingLabel.setText("Loading...");
		loadingLabel.setLayoutParams(layoutParams);
		loadingLabel.setGravity(Gravity.CENTER);
		
		webView.setVisibility(View.GONE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Downloads are not handled in the WebView; the URL is passed to an ACTION_VIEW intent
		// instead.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);  
		        i.setData(Uri.parse(url));  
		        webView.getContext().startActivity(i);
				
			}});
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return JavaScriptInterface.openInBrowserUnlessPlatformPage(context, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the shared progress dialog, then calls the page's SKOnPopupLoaded
				// function.
				ProgressManager.getInstance().dismiss();
				super.onPageFinished(view, url);
				webView.loadUrl("javascript:SKOnPopupLoaded()");
			}
			
			// On a load error, the progress dialog is closed and the content is replaced with a
			// built-in fallback page.
			public void onReceivedError(WebView view, int errorCode,
		            String description, String failingUrl) {
				ProgressManager.getInstance().dismiss();
		          String defaultHtml = "<html>" +
		          		" <head>" +
		          		" <script type=\"text/javascript\">" +
		          		"  </script>" +
		          		" </head>" +
		          		" <body style=\"background: -webkit-gradient(linear, left top, left bottom, from(#3A6991), to(#3B95E3));\">" +
		          		" <p style=\"color:white;\">Oops... We were unable to retrieve the<br />requested page. Please try again later... </p>" +
		          		" </body>" +
		          		" </html>";
		          view.loadData(defaultHtml, "text/html", "UTF-8");
		          super.onReceivedError(view, errorCode, description, failingUrl);
		    }
		});
		
		webView.setLayoutParams(layoutParams);
		WebSettings settings = webView.getSettings();
		
		
		settings.setSavePassword(false);
        settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		
		
		webView.setWebChromeClient(new WebChromeClient() {
		    
		    public void onProgressChanged(WebView view, int progress)   
		    {
		        // The label and the WebView swap visibility only when progress reaches exactly
		        // 100.
		        if(progress == 100) {
		            
		            loadingLabel.setVisibility(View.GONE);
		            webView.setVisibility(View.VISIBLE);
		        }
		   }
		    
		    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		        Logger.logWithFlag("onConsoleMessage", 2, false);
		        super.onConsoleMessage(message, lineNumber, sourceID);
		        Logger.logMessage("javascript message: " + message, 2);
		    }
		});
		
		
		// The interface is bound to the caller-supplied WebView when one exists, otherwise to this
		// dialog's own WebView.
		WebView jsWebview = (initialWebView == null ? webView : initialWebView);

		JavaScriptInterface jsi = new JavaScriptInterface(context,
				jsWebview, this, requestId);
		webView.addJavascriptInterface(jsi, "zenvovex");

		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Takes focus on touch down or up so the WebView can receive input; returning
				// false leaves the event for the WebView's own handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!view.hasFocus()) {
						view.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		linearLayout.addView(loadingLabel);
		linearLayout.addView(webView);
		this.setContentView(linearLayout);
		
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface paramDialogInterface) {  
				// requestId ties the USER_CANCELED response to the listener waiting on this popup.
				if(cancelOnDismiss)	{
					ListenerRegistry.getInstance().respond(requestId, new SKStatusResponse(SKStatusResponse.eResponseStatus.USER_CANCELED));
				}
				webView.destroy();  
			}  
		});  
	}

	public void show() {
		// In HTML mode the markup is loaded as is; otherwise the cookie is set again and extra
		// parameters are added to the URL before it loads.
		if (this.loadAsHtml) {
			this.webView.loadData(this.url, "text/html", "UTF-8");
		} else {
			JavaScriptInterface.setWebViewCookie(context, SKApplicationData
					.getInstance().getCookie());

			this.url = JavaScriptInterface.fixUrlToIncludeExtraParameters(
					this.url, width, height);

			this.webView.loadUrl(this.url);
		}
		// Content loading starts before the dialog becomes visible.
		super.show();
	}
	
	public void clearCancelled() {
		this.cancelOnDismiss = false;
	}
	
	public void markCancelled() {
		this.cancelOnDismiss = true;
	}
	
	@Override
	public void onBackPressed() {
		Logger.logMessage("@@@@onBackPressed!!!!!!!", 0);
		this.dismiss();
	}
	
	/**
	 * Non-positive sizes and sizes equal to the current WebView layout are ignored; otherwise both
	 * the window and the WebView take the new size.
	 */
	public void resize(int width, int height) {
		if(width <= 0 || height <= 0) {
			return;
		}
		
		ViewGroup.LayoutParams currentParams = this.webView.getLayoutParams();
		
		if(currentParams.height == height && currentParams.width == width) {
			return;
		}
		LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		LinearLayout linearLayout = new LinearLayout(this.getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(layoutParams);
		this.getWindow().setLayout(layoutParams.width, layoutParams.height);
		
		this.webView.setLayoutParams(layoutParams);
	}
}
