/*
 * Base for activities that send Retrofit calls through enqueue, which first checks for a connected
 * network. It delivers every reply to the caller's callback except a 401, which becomes a call to
 * onSessionEnded with the server's message.
 */
package R0;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends FragmentActivity {

    public boolean isOfflineAllowed() { return false; }

    public abstract void onSessionEnded(String message);

    public <T> void enqueue(Call<T> call, Callback<T> callback) {
        NetworkInfo network = getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Unless a subclass returns true from isOfflineAllowed, a call made with no connected
        // network is never sent and its callback never runs.
        if ((network == null || !network.isConnected()) && !isOfflineAllowed()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override public void onResponse(Call<T> c, Response<T> response) {
                if (response.code() != 401) { callback.onResponse(c, response); return; }
                try {
                    // Expects the 401 error body to be JSON with a string message field; an
                    // IOException while reading it reaches the caller as onFailure.
                    onSessionEnded(new Gson().fromJson(response.errorBody().string(), JsonObject.class).get("message").getAsString());
                } catch (IOException e) { onFailure(c, e); }
            }

            @Override public void onFailure(Call<T> c, Throwable t) { callback.onFailure(c, t); }
        });
    }
}
