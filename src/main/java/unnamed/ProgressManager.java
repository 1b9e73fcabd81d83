/*
 * Keeps at most one ProgressDialog app-wide, through a single shared instance. Calling show
 * replaces any dialog already open and starts a timer that closes it after timeoutMillis (35000 by
 * default). Both methods are synchronized over the shared dialog and timer.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressManager {
	private static final ProgressManager INSTANCE = new ProgressManager();
	public static int timeoutMillis = 35000;
	
	private ProgressDialog progressDialog = null;
	
	private Timer timer = new Timer();
	
	private ProgressManager() {
		
	}
	
	class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			ProgressManager.this.dismiss();
		}
	}
	
	public static ProgressManager getInstance() {
		return ProgressManager.INSTANCE;
	}
	
	public synchronized void dismiss() {
		if(progressDialog == null) {
			return;
		}		
		// Cancelling stops a pending timeout; show creates a fresh Timer because a cancelled Timer
		// cannot schedule again.
		this.timer.cancel();
		
		progressDialog.dismiss();
		progressDialog = null;
	}
	public synchronized void show(Context context, String title, String message) {	
		
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Prevents the previous dialog's timeout from closing the new one.
		this.timer.cancel();
		
		progressDialog  = ProgressDialog.show(context, title, message, true);
		progressDialog.setProgressStyle(android.R.attr.progressBarStyleHorizontal);
		
		timer = new Timer();
		timer.schedule(new TimeoutTask(), ProgressManager.timeoutMillis);
	}
}
