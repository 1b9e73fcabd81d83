/*
 * Writes debug-level Android log lines, tagged with a fixed name and prefixed by a time and a
 * three-letter level label. Nothing is written unless the static enabled flag is true.
 */
package unnamed;

import android.util.Log;

import java.util.Date;

public class Logger {
    private static boolean enabled = false;

	private static void log(Object obj, int logLevel, boolean flagged, Throwable throwable) {
		// A flagged message starts with "!".
		String s = (flagged ? "!" : "") + timestamp() + " [" + hrLevel(logLevel)	+ "]: " + obj.toString();
		// A trailing newline is swapped for a literal backslash-n only when no throwable is
		// attached.
		if (s.endsWith("\n") && throwable == null) {
			s = s.substring(0, s.length() - 1);
			s += "\\n";
		}
		Log.d("Zenvovex", s, throwable);
	}

	public static void logWithFlag(Object obj, int logLevel, boolean flagged) {
		if (!enabled)
			return;
		log(obj, logLevel, flagged, null);
	}

	public static void logMessage(Object obj, int logLevel) {
		if (!enabled)
			return;
		logWithFlag(obj, logLevel, false);
	}
	
	private static String hrLevel(int logLevel) {
		String s;
		// Only the listed powers of two have labels; any other level, such as 0, shows "N/A".
		switch (logLevel) {
		case 2:
			s = "GEN";
			break;

		case 4:
			s = "FLO";
			break;

		case 8:
			s = "NET";
			break;

		case 0x10:
			s = "GUI";
			break;

		case 32:
			s = "DEV";
			break;

		case 64:
			s = "SMS";
			break;

		case 128:
			s = "RMS";
			break;

		case 256:
			s = "BB ";
			break;

		case 512:
			s = "GAM";
			break;

		default:
			s = "N/A";
			break;
		}
		return s;
	}
	
	private final static String timestamp()
    {
        Date d = new  Date(System.currentTimeMillis());
        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11 to 19 are
        // HH:mm:ss.
        return d.toString().substring(11, 19);
    }

}
