/*
 * Dispatches clicks from the home screen's tabs and drawer rows by a fixed index. Indexes 0, 1, 2
 * and 5 act without touching the drawer. Every other index first closes all drawers and then opens
 * a section fragment, dials or mails stored support details, fetches support contacts, shows the
 * app version or logs out.
 */
package Y0;

import Q0.ApiClient;
import W0.SectionFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GravityCompat;

import com.galvinor.app.ui.home.HomeActivity;

public class HomeClickListener implements View.OnClickListener {

    private final HomeActivity a;
    private final int index;

    public HomeClickListener(HomeActivity a, int index) { this.a = a; this.index = index; }

    @Override public void onClick(View v) {
        switch (index) {
            case 0: case 5:
                // Index 5 stores delhi and colors delhiLabel; index 0 stores mumbai and colors
                // kalyanLabel. The coloring comes after initCityTabs.
                a.session.prefs.edit().putString("selected_city", index == 5 ? "delhi" : "mumbai").apply();
                a.initCityTabs();
                (index == 5 ? a.delhiLabel : a.kalyanLabel).setTextColor(0xFFD81B60);
                return;
            case 1: a.openWalletTab(); return;
            case 2: a.drawerLayout.openDrawer(GravityCompat.START); return;
        }
        // Reached only by indexes other than 0, 1, 2 and 5; an unlisted index such as 3 only
        // closes the drawers.
        a.drawerLayout.closeDrawers();
        switch (index) {
            case 4: a.initCityTabs(); break;
            case 8: show("statement"); break;
            case 9: show("transfer"); break;
            case 10: open(Intent.ACTION_DIAL, "tel:", "support_phone"); break;
            case 11: open(Intent.ACTION_SENDTO, "mailto:", "support_email"); break;
            case 12: HomeActivity.openSupportChat(a, null); break;
            case 13: show("password"); break;
            case 14: show("faqs"); break;
            // Clears every stored preference, not only the login, before finishing the activity
            // with those below it.
            case 15: a.session.clearSession(); a.finishAffinity(); break;
            // Kind 3 makes ApiCallback store the contacts and then open the chat, or open it with
            // null on failure.
            case 16: a.enqueue(ApiClient.getService().fetchSupportContacts(), new ApiCallback(a, 3)); break;
            case 17:
                // If the package lookup fails, the exception is ignored and no toast is shown.
                try {
                    Toast.makeText(a, "Version " + a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {}
                break;
            case 18: show("mlm"); break;
        }
    }

    /**
     * A new fragment on every click, carrying the section name that SectionFragment reads when it
     * builds its view.
     */
    private void show(String section) {
        SectionFragment f = new SectionFragment();
        f.setArguments(new Bundle());
        f.getArguments().putString("section", section);
        a.showFragment(f);
    }

    private void open(String action, String scheme, String key) {
        // A missing or empty stored value shows a toast instead of starting anything; a stored
        // phone 123 with scheme tel: starts a dial intent for tel:123.
        String value = a.session.prefs.getString(key, "");
        if (value.isEmpty()) Toast.makeText(a, "Support not available", Toast.LENGTH_SHORT).show();
        else a.startActivity(new Intent(action, Uri.parse(scheme + value)));
    }
}
