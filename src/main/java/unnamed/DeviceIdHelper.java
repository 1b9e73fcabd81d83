/*
 * Builds a device identifier by trying several sources in turn: the secure ANDROID_ID, the system
 * setting of the same name, the telephony device id, then the Wi-Fi MAC address. Each later source
 * is tried only while the current value is empty or in the blacklist. Exceptions from any source
 * are swallowed. If nothing usable remains, an empty string is returned.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

public class DeviceIdHelper {
	public static String getDeviceId(Context context) {
		// Values in this list count as unusable, just like an empty one.
		List<String> blackListIds = Arrays.asList(
			"9774d56d682e549c", 
			"000000000000000");

		String id = null;
		int macLen = 16;
		
		try {
			id = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception ignored) {
		}

		if (StringUtils.isEmpty(id) || blackListIds.contains(id)) {
			try {
				id = Settings.System.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception ignored) {
			}
		}

		if (StringUtils.isEmpty(id) || blackListIds.contains(id)) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				id = telephonyManager.getDeviceId();
			} catch (Exception ignored) {
			}
		}

		if (StringUtils.isEmpty(id) || blackListIds.contains(id)) {
			try {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				id = wifiManager.getConnectionInfo().getMacAddress();
				// A null MAC makes this throw, which is caught and leaves id null, so the final
				// check yields "".
				id = id.replace(":", "");
				// Doubles the colon-free MAC until it reaches 16 characters, then keeps the last
				// 16; a 12-character MAC becomes 24 characters and then its final 16.
				while (id.length() < macLen) {
					id += id;
				}
				if (id.length() > macLen) {
					id = id.substring(id.length() - macLen, id.length());
				}
			} catch (Exception ignored) {
			}
		}

		if (StringUtils.isEmpty(id) || blackListIds.contains(id)) {
			id = "";
		}
		
		return id;
	}
}
