package Y0;

import Q0.ApiClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galvinor.app.ui.home.HomeActivity;
import com.google.gson.JsonObject;

/** Index 0 asks the server for the live version off the main thread; index 1 offers the update on the main thread. */
public class VersionCheckTask implements Runnable, DialogInterface.OnClickListener {

    private final HomeActivity a;
    private final int index;
    private String live;
    private String link;

    public VersionCheckTask(HomeActivity a, int index) { this.a = a; this.index = index; }

    @Override
    public void run() {
        if (index == 1) {
            new AlertDialog.Builder(a).setTitle("Update available").setMessage("Version " + live + " is available.")
                    .setPositiveButton("Update", this).setNegativeButton("Later", null).show();
            return;
        }
        try {
            JsonObject j = ApiClient.getService().fetchVersion().execute().body();
            VersionCheckTask offer = new VersionCheckTask(a, 1);
            offer.live = j.get("live_version").getAsString();
            offer.link = j.get("download_link").getAsString();
            a.session.prefs.edit().putLong("version_check_timestamp", System.currentTimeMillis()).apply();
            if (HomeActivity.isVersionNewerThan2(offer.live)) a.runOnUiThread(offer);
        } catch (Exception ignored) {}
    }

    @Override public void onClick(DialogInterface dialog, int which) { a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))); }
}
