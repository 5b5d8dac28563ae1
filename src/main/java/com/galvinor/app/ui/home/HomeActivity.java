/*
 * Runs the signed-in home screen: a navigation drawer with member details, city and wallet rows, a
 * swipe-to-refresh area and a fragment container. onCreate fills views from the session, sends the
 * profile, balance and support-contact requests, picks the starting city fragment and may start a
 * background version check. Replies and clicks go to listener and callback objects built with this
 * activity and an integer code. The balance is refreshed again on every resume after the first.
 * The wallet fragment can be opened from an intent extra at creation or later through onNewIntent.
 */
package com.galvinor.app.ui.home;

import B0.JsonRequestHelper;

import I.InsetsListener;

import N.TouchDelegateListener;

import P0.DialogActionListener;

import Q0.ApiClient;

import R0.BaseActivity;
import R0.DialogDismissListener;
import R0.MemberIdClickListener;

import W0.AltHomeFragment;
import W0.HomeFragment;

import Y0.ApiCallback;
import Y0.HomeClickListener;
import Y0.RefreshListener;
import Y0.SessionEndedOkListener;
import Y0.VersionCheckTask;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinor.app.R;
import com.google.gson.JsonObject;

import d1.WalletFragment;

import y0.UserSession;

public class HomeActivity extends BaseActivity {

    public static final int DEFAULT_TAB_INDEX = 0;

    /**
     * Starts as delhi, but onCreate and initCityTabs overwrite it with the session's selected
     * city.
     */
    public String city = "delhi";

    /**
     * Stays false until the first onResume, so that first resume, which directly follows
     * onCreate's own refreshBalance call, does not fetch the balance twice.
     */
    public boolean resumed = false;

    public UserSession session;
    public DrawerLayout drawerLayout;

    /**
     * Drawer rows. onCreate finishes the activity if any of the first three is missing, while the
     * fourth and fifth are optional and every use of them is null-checked.
     */
    public LinearLayout delhiRow;
    public LinearLayout kalyanRow;
    public LinearLayout thirdRow;
    public LinearLayout fourthRow;
    public LinearLayout fifthRow;

    public TextView delhiLabel;
    public TextView kalyanLabel;
    public TextView thirdLabel;
    public TextView fourthLabel;
    public TextView fifthLabel;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Header balance label, separate from balanceText in the drawer; refreshBalance writes the
     * cached balance to both.
     */
    public TextView balanceTop;

    public TextView avatarInitial;
    public TextView nameText;
    public TextView emailText;
    public TextView balanceText;

    @Override public final boolean isOfflineAllowed() { return false; }

    @Override
    public final void onSessionEnded(String message) {
        // The stored session is cleared before the message is shown, so it is gone even if the
        // dialog is never acknowledged.
        session.clearSession();

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle("Session Ended");
        builder.setMessage(message);
        // The dialog cannot be cancelled, so only its OK button, wired to SessionEndedOkListener,
        // closes it.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new SessionEndedOkListener(this, 0));
        builder.show();
    }

    @Override
    public final void onBackPressed() {
        // An open drawer absorbs the back press; otherwise super.onBackPressed is never called and
        // the exit dialog is shown instead.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_exit);

        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            // Width is 82% of the screen, truncated to int: a 1080-pixel-wide display gives 885
            // pixels; height wraps the dialog content.
            d.getWindow().setLayout((int)(getResources().getDisplayMetrics().widthPixels * 0.82), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Not cancellable, so back or an outside tap cannot dismiss it; only the three buttons
        // below act on it.
        d.setCancelable(false);

        d.findViewById(R.id.btnCancel).setOnClickListener(new DialogDismissListener(d, 1));
        d.findViewById(R.id.btnOk).setOnClickListener(new DialogActionListener(this, 1, d));
        d.findViewById(R.id.btnLogout).setOnClickListener(new DialogDismissListener(d, 2));

        d.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        session   = new UserSession(this);

        drawerLayout = findViewById(R.id.drawerLayout);
        delhiRow  = findViewById(R.id.navRow1);
        kalyanRow = findViewById(R.id.navRow2);
        thirdRow  = findViewById(R.id.navRow3);
        fourthRow = findViewById(R.id.navRow4);
        fifthRow  = findViewById(R.id.navRow5);

        // The first three rows and their labels are required; without them the activity shows a
        // toast and finishes before anything else is bound.
        if (delhiRow == null || kalyanRow == null || thirdRow == null) {
            Toast.makeText(this, "Error loading navigation menu", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        delhiLabel  = delhiRow.findViewById(R.id.navTvDelhi);
        kalyanLabel = kalyanRow.findViewById(R.id.navTvMilan);
        thirdLabel  = thirdRow.findViewById(R.id.navTvWallet);

        if (fourthRow != null) fourthLabel = fourthRow.findViewById(R.id.navTvFire);
        if (fifthRow  != null) fifthLabel  = fifthRow.findViewById(R.id.navTvSubscribe);

        if (delhiLabel == null || kalyanLabel == null || thirdLabel == null) {
            Toast.makeText(this, "Error loading navigation labels", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Hardcode labels so they never depend on remote data.
        if (delhiLabel  != null) delhiLabel.setText("Delhi");
        if (kalyanLabel != null) kalyanLabel.setText("Kalyan");

        // Window insets handling for the content area and the header
        View mapContainer = findViewById(R.id.mapContainer);
        ViewCompat.setOnApplyWindowInsetsListener(mapContainer, new InsetsListener(8));

        View navBtn = findViewById(R.id.btnNav);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), new TouchDelegateListener(navBtn));

        TextView walletText = findViewById(R.id.walletText);
        TextView walletBtn  = findViewById(R.id.walletRefreshBtn);
        balanceTop = findViewById(R.id.balanceText);
        ImageButton profileBtn = findViewById(R.id.btnProfile);

        avatarInitial = findViewById(R.id.drawerAvatarInitial);
        nameText      = findViewById(R.id.drawerMemberName);
        emailText     = findViewById(R.id.drawerMemberEmail);
        balanceText   = findViewById(R.id.drawerMemberBalance);

        View gateView = findViewById(R.id.gateBg);
        // The background animation only starts if the view exists and its background is an
        // AnimationDrawable.
        if (gateView != null && gateView.getBackground() instanceof android.graphics.drawable.AnimationDrawable) {
            ((android.graphics.drawable.AnimationDrawable)gateView.getBackground()).start();
        }

        String fn = session.getFirstName();
        String em = session.getEmail();

        // Name and avatar initial keep their layout defaults when the session has no first name; a
        // name such as sam gives the initial S.
        if (fn != null && !fn.isEmpty()) {
            nameText.setText(fn);
            avatarInitial.setText(fn.substring(0, 1).toUpperCase());
        }
        if (em != null && !em.isEmpty()) { emailText.setText(em); }

        if (balanceText != null) balanceText.setText("₹ " + session.getBalance());

        TextView memberIdTv = findViewById(R.id.drawerMemberId);
        if (memberIdTv != null) {
            // The member ID is shown with an ID: prefix, and its click listener receives the same
            // number read at this point.
            int memberId = session.getMemberId();
            memberIdTv.setText("ID: " + memberId);
            memberIdTv.setOnClickListener(new MemberIdClickListener(memberId, 3, this));
        }

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        // The balance is requested here, which is why onResume skips its first call.
        refreshBalance();

        JsonObject profileBody = new JsonObject();
        // The profile request body carries member_id and auth_token from the session; the reply
        // goes to ApiCallback with code 0, while codes 1 and 2 are used for balance and support
        // contacts.
        JsonRequestHelper.addMemberId(session, profileBody, "member_id");
        profileBody.addProperty("auth_token", session.getAuthToken());
        enqueue(ApiClient.getService().fetchProfile(profileBody), new ApiCallback(this, 0));

        // ── Sidebar menu item clicks ───────────────────────────────────────────
        profileBtn.setOnClickListener(new HomeClickListener(this, 2));
        findViewById(R.id.profileHeader).setOnClickListener(new HomeClickListener(this, 3));
        findViewById(R.id.navHome).setOnClickListener(new HomeClickListener(this, 4));
        findViewById(R.id.navStatement).setOnClickListener(new HomeClickListener(this, 8));
        findViewById(R.id.navCallMaster).setOnClickListener(new HomeClickListener(this, 10));
        findViewById(R.id.navEmailMaster).setOnClickListener(new HomeClickListener(this, 11));
        findViewById(R.id.navWishMaster).setOnClickListener(new HomeClickListener(this, 12));
        findViewById(R.id.navPasswordChange).setOnClickListener(new HomeClickListener(this, 13));
        findViewById(R.id.navFaqs).setOnClickListener(new HomeClickListener(this, 14));
        findViewById(R.id.navLogout).setOnClickListener(new HomeClickListener(this, 15));
        findViewById(R.id.navContact).setOnClickListener(new HomeClickListener(this, 16));
        findViewById(R.id.navVersion).setOnClickListener(new HomeClickListener(this, 17));
        findViewById(R.id.navMLM).setOnClickListener(new HomeClickListener(this, 18));
        findViewById(R.id.navTransfer).setOnClickListener(new HomeClickListener(this, 9));

        session.prefs.getBoolean("delhi_active", true);
        session.prefs.getBoolean("mumbai_active", true);

        // ── Support contacts (fetch once after login, silently) ────────────────
        enqueue(ApiClient.getService().fetchSupportContacts(), new ApiCallback(this, 2));

        // ── City tab initialisation ───────────────────────────────────────────
        // Wrapped in try-catch so a city-tab failure never crashes the app.
        city = session.getSelectedCity();

        // Only on a fresh start: when savedInstanceState is non-null the fragment manager restores
        // the container's fragment itself, and building one here would replace it.
        if (savedInstanceState == null) {
            try {
                initCityTabs();
            } catch (Exception e) {
                // A failure while building the city tabs is shown as a long toast and logged; the
                // rest of onCreate still runs.
                Toast.makeText(this, "Error loading home: " + e.getMessage(),
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        // Navigation rows
        delhiRow.setOnClickListener(new HomeClickListener(this, 5));
        // Optional rows get listeners only when present; kalyanRow is already known to be non-null
        // from the earlier check.
        if (fourthRow != null) fourthRow.setOnClickListener(new HomeClickListener(this, 6));
        if (fifthRow  != null) fifthRow.setOnClickListener(new HomeClickListener(this, 7));
        if (kalyanRow != null) kalyanRow.setOnClickListener(new HomeClickListener(this, 0));
        thirdRow.setOnClickListener(new HomeClickListener(this, 1));

        // The open_tab extra is honoured here only on a fresh start; later intents reach
        // onNewIntent.
        if (savedInstanceState == null && "wallet".equals(getIntent().getStringExtra("open_tab"))) openWalletTab();

        // ── Async version check (24h throttle) ────────────────────────────────
        long lastVersionCheck = session.prefs.getLong("version_check_timestamp", 0);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, within int range. A missing timestamp defaults to
        // 0, so a first launch always starts the check on a new thread.
        if (System.currentTimeMillis() - lastVersionCheck > 24 * 60 * 60 * 1000) {
            new Thread(new VersionCheckTask(this, 0)).start();
        }

        }

    public final void initCityTabs() {
        city = session.getSelectedCity();

        // Both active flags default to true when they were never stored.
        boolean delhiAct   = session.prefs.getBoolean("delhi_active", true);
        boolean mumbaiAct  = session.prefs.getBoolean("mumbai_active", true);
        // Cases for the choice below: mumbai with both cities active gives AltHomeFragment; mumbai
        // with mumbai inactive and delhi active gives HomeFragment; any other city with delhi
        // active gives HomeFragment; any other city with delhi inactive and mumbai active gives
        // AltHomeFragment; with both inactive, the chosen city's own fragment is kept.
        boolean isMumbai   = "mumbai".equalsIgnoreCase(city);
        // Switch to the other city only when the chosen one is inactive and the other is active
        Fragment init = (isMumbai && !mumbaiAct && delhiAct) || ((isMumbai || delhiAct || !mumbaiAct) && !isMumbai)
                ? new HomeFragment()
                : new AltHomeFragment();

        // Set hardcoded labels — independent of whether fragment loaded fine
        if (delhiLabel  != null) delhiLabel.setText("Delhi");
        if (kalyanLabel != null) kalyanLabel.setText("Kalyan");

        // showFragment also turns swipe refresh off, since both city fragments are in its
        // no-refresh set.
        showFragment(init);
        resetTabColors();
    }

    @Override public final void onNewIntent(Intent i) {
        // setIntent makes getIntent return the newest intent; any open_tab value other than wallet
        // leaves the current fragment in place.
        super.onNewIntent(i); setIntent(i);
        if ("wallet".equals(i.getStringExtra("open_tab"))) openWalletTab();
    }

    @Override public final void onResume() {
        super.onResume();
        if (resumed) refreshBalance();
        else resumed = true;
    }

    public final void refreshBalance() {
        // The cached session balance appears right away in both labels before the fresh request
        // below is sent.
        if (balanceTop  != null) balanceTop.setText("₹ " + session.getBalance());
        if (balanceText != null) balanceText.setText("₹ " + session.getBalance());

        JsonObject b = new JsonObject();
        JsonRequestHelper.addMemberId(session, b, "member_id");
        b.addProperty("auth_token", session.getAuthToken());
        // The reply to this member_id and auth_token request is handled by ApiCallback with code
        // 1.
        enqueue(ApiClient.getService().fetchBalance(b), new ApiCallback(this, 1));
    }

    public final void showFragment(Fragment f) {
        try {
            // Swipe refresh is off for the wallet fragment and both city fragments, and on for
            // every other fragment.
            boolean disableRefresh = (f instanceof WalletFragment
                    || f instanceof HomeFragment
                    || f instanceof AltHomeFragment);
            if (swipeRefresh != null) swipeRefresh.setEnabled(!disableRefresh);

            // commitAllowingStateLoss lets this run after state has been saved, such as from
            // onNewIntent, without throwing; the change can then be lost if the activity is
            // recreated. Any other error becomes a toast.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitAllowingStateLoss();
        } catch (Exception e) {
            Toast.makeText(this, "Error loading fragment: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Clears the tab colours and fetches the balance before swapping in the wallet; each call
     * builds a new WalletFragment instance.
     */
    public final void openWalletTab() { resetTabColors(); refreshBalance(); showFragment(new WalletFragment()); }

    public final void resetTabColors() {
        // If any of the three required labels is missing this does nothing; 0xFF333333 is an
        // opaque dark grey in ARGB.
        if (delhiLabel == null || kalyanLabel == null || thirdLabel == null) return;
        int grey = 0xFF333333;
        delhiLabel.setTextColor(grey);
        kalyanLabel.setTextColor(grey);
        thirdLabel.setTextColor(grey);
        if (fourthLabel != null) fourthLabel.setTextColor(grey);
        if (fifthLabel  != null) fifthLabel.setTextColor(grey);
    }

    public static void openSupportChat(HomeActivity a, String freshPhone) {
        // A non-blank freshPhone takes priority over the cached wa_no preference; a null or blank
        // one falls through to the cache.
        if (freshPhone != null && !freshPhone.trim().isEmpty()) {
            try {
                // Telegram link — open directly in Telegram
                if (freshPhone.contains("t.me") || freshPhone.contains("telegram")) {
                    String url = freshPhone.startsWith("http") ? freshPhone : "https://" + freshPhone;
                    a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return;
                }

                // Phone number → strip non-digits, prepend 91 if 10 digits, open WhatsApp
                String digits = freshPhone.replaceAll("[^0-9]", "");
                if (digits.length() == 10) digits = "91" + digits;
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://wa.me/" + digits));
                    // Setting the package targets the WhatsApp app; if it is missing,
                    // ActivityNotFoundException leads to the same link without a package, which
                    // any handler of the URL may open.
                    i.setPackage("com.whatsapp");
                    a.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    a.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://wa.me/" + digits)));
                }
            } catch (Exception e) {
                // Any failure in this branch, including the fallback start, ends in this toast.
                Toast.makeText(a, "Support link not available", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Fallback to cached wa_no from SharedPreferences
        String phone = a.session.prefs
                .getString("wa_no", "");
        // The cache defaults to an empty string, so a wa_no that was never stored reports support
        // as not available.
        if (phone == null || phone.trim().isEmpty()) {
            Toast.makeText(a, "Support not available", Toast.LENGTH_SHORT).show();
            return;
        }

        // Same digit handling and WhatsApp-then-plain-link fallback as above, but here only a
        // failure of the fallback shows a toast.
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 10) digits = "91" + digits;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://wa.me/" + digits));
            i.setPackage("com.whatsapp");
            a.startActivity(i);
        } catch (ActivityNotFoundException e) {
            try {
                a.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://wa.me/" + digits)));
            } catch (Exception e2) {
                Toast.makeText(a, "Could not open WhatsApp", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares the dot-separated numeric segments of live against 2.0, padding the shorter one
     * with zeros: 2.1 gives true at the second segment, 2 and 2.0 give false, and 10 gives true at
     * the first.
     */
    public static boolean isVersionNewerThan2(String live) {
        try {
            String[] lv = live.split("\\.");
            String[] sv = "2.0".split("\\.");
            int len = Math.max(lv.length, sv.length);
            for (int i = 0; i < len; i++) {
                // Non-digits are stripped from each segment; a segment with no digits, or a null
                // live, throws and is caught, so the method returns false.
                int l = i < lv.length ? Integer.parseInt(lv[i].replaceAll("[^0-9]", "")) : 0;
                int s = i < sv.length ? Integer.parseInt(sv[i].replaceAll("[^0-9]", "")) : 0;
                if (l > s) return true;
                if (l < s) return false;
            }
        } catch (Exception ignored) {}
        return false;
    }
}
