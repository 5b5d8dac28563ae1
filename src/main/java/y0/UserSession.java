/*
 * Gives typed reads of the private session preferences file, each with a fixed default when its
 * key is absent, and can clear the file. Other classes write through the public prefs field
 * directly.
 */
package y0;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

    public final SharedPreferences prefs;

    public UserSession(Context context) { prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE); }

    public String getFirstName() { return prefs.getString("first_name", ""); }

    public String getEmail() { return prefs.getString("email", ""); }

    public String getBalance() { return prefs.getString("balance", "0"); }

    public int getMemberId() { return prefs.getInt("member_id", 0); }

    public String getAuthToken() { return prefs.getString("auth_token", ""); }

    public String getSelectedCity() { return prefs.getString("selected_city", "delhi"); }

    /**
     * clear removes every key, including the cached profile, balance and support details, and not
     * only the login.
     */
    public void clearSession() { prefs.edit().clear().apply(); }
}
