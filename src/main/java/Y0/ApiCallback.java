/*
 * Stores one kind of server reply in the session preferences and, for the profile and balance
 * kinds, also writes the values into the activity's views.
 */
package Y0;

import android.content.SharedPreferences;

import com.galvinor.app.ui.home.HomeActivity;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 0 profile, 1 balance, 2 support contacts, 3 those and then the chat. */
public class ApiCallback implements Callback<JsonObject> {

    private final HomeActivity a;
    private final int kind;

    public ApiCallback(HomeActivity a, int kind) { this.a = a; this.kind = kind; }

    @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject j = response.body();
        // Every write for one reply goes into this single editor and is applied together below.
        SharedPreferences.Editor e = a.session.prefs.edit();
        if (kind == 0) {
            String name = j.get("first_name").getAsString(), email = j.get("email").getAsString();
            e.putString("first_name", name).putString("email", email);
            a.nameText.setText(name);
            // The avatar shows the first letter of the first name in upper case; a first name of
            // arjun shows A.
            a.avatarInitial.setText(name.substring(0, 1).toUpperCase());
            a.emailText.setText(email);
        } else if (kind == 1) {
            String balance = j.get("balance").getAsString();
            e.putString("balance", balance);
            // Both balance views get the same rupee-prefixed text, so a balance of 1500 shows ₹
            // 1500; the refresh spinner is then stopped.
            a.balanceTop.setText("₹ " + balance);
            a.balanceText.setText("₹ " + balance);
            a.swipeRefresh.setRefreshing(false);
        } else {
            for (String key : new String[] {"support_phone", "support_email", "wa_no"}) e.putString(key, j.get(key).getAsString());
            for (String key : new String[] {"delhi_active", "mumbai_active"}) e.putBoolean(key, j.get(key).getAsBoolean());
        }
        e.apply();
        // The chat opens with the number from this reply.
        if (kind == 3) HomeActivity.openSupportChat(a, j.get("wa_no").getAsString());
    }

    /**
     * A failure stores nothing; the balance kind still stops the spinner, and kind 3 still opens
     * the chat, passing null as the number.
     */
    @Override public void onFailure(Call<JsonObject> call, Throwable t) {
        if (kind == 1) a.swipeRefresh.setRefreshing(false);
        if (kind == 3) HomeActivity.openSupportChat(a, null);
    }
}
