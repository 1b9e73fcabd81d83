/*
 * Shows a long-duration toast anchored at the bottom-left corner, with no offset.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {
	public static void show(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		toast.show();
	}
}
