/*
 * Fetches the live version synchronously, records when the check ran, and if the live version is
 * newer, shows a dialog whose Update button opens the download link. execute() blocks on the
 * network, so this must run off the main thread; the dialog is posted back with runOnUiThread.
 */
package Y0;

import Q0.ApiClient;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.galvinor.app.ui.home.HomeActivity;
import com.google.gson.JsonObject;

public class VersionCheckTask implements Runnable {

    private final HomeActivity a;

    public VersionCheckTask(HomeActivity a, int index) { this.a = a; }

    @Override public void run() {
        // Any failure, such as no reply or a missing field, is swallowed before the timestamp is
        // written, so a failed check leaves the timestamp unchanged.
        try {
            JsonObject j = ApiClient.getService().fetchVersion().execute().body();
            String live = j.get("live_version").getAsString(), link = j.get("download_link").getAsString();
            a.session.prefs.edit().putLong("version_check_timestamp", System.currentTimeMillis()).apply();
            if (HomeActivity.isVersionNewerThan2(live)) a.runOnUiThread(() -> new AlertDialog.Builder(a).setTitle("Version " + live + " is out")
                    .setPositiveButton("Update", (d, w) -> a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))).show());
        } catch (Exception ignored) {}
    }
}
