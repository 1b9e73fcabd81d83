/*
 * Stores saved login credentials and a device-compromised flag in a private shared preferences
 * file. init must be called with a context first; until then every write is ignored and every read
 * returns null or false. Each write uses commit, so the change is on disk when the method returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionPrefs {

    private SharedPreferences prefs = null;
    private static final SessionPrefs instance = new SessionPrefs();

    private SessionPrefs() { }

    public static SessionPrefs getInstance(){
        return instance;
    }

    public void init(Context context){
        // Calling init again replaces the preferences with those from the new context; the file
        // name and mode stay the same.
        prefs = context.getSharedPreferences("ZENVOVEX", Context.MODE_PRIVATE);
    }

    public void saveCredentials(String user, String password){
        if (prefs == null){
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", user);
        editor.putString("password", password);
        editor.commit();
    }

    public void clearAll(){
        if (prefs == null){
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Removes every key, credentials and compromised flag alike.
        editor.clear();
        editor.commit();
    }

    public String getUsername(){
        if (prefs == null){
            return null;
        }

        return prefs.getString("username", null);
    }

    public String getPassword(){
        if (prefs == null){
            return null;
        }

        return prefs.getString("password", null);
    }

    public boolean hasCredentials(){
        if (prefs == null){
            return false;
        }

        String username = prefs.getString("username", null);
        String password = prefs.getString("password", null);

        // Both must be non-empty; a saved user name with an empty password counts as no
        // credentials.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)){
            return false;
        }

        return true;
    }

    public void setDeviceIdCompromised(){
        if (prefs == null){
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("deviceIdCompromised", true);
        editor.commit();
    }

    public void clearDeviceIdCompromised(){
        if (prefs == null){
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("deviceIdCompromised");
        editor.commit();
    }

    public boolean isDeviceIdCompromised(){
        if (prefs == null){
            return false;
        }

        // An absent key reads as false, so a cleared or never-set flag means not compromised.
        return prefs.getBoolean("deviceIdCompromised", false);
    }
}
