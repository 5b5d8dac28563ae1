/*
 * Robolectric tests that start HomeActivity against a GameServer and check what the home screen
 * shows. They cover how the activity reacts to insets, taps, back presses, new intents and
 * pull-to-refresh, and how it handles an offline start, a refused token and a newer version. Each
 * test gets a fresh server and a logged-in session. Replies that arrive later are waited for with
 * await, and the main-looper work queued by a click is run with idle.
 */
package com.galvinor.app;

import static android.os.Looper.getMainLooper;
import static com.galvinor.app.ui.home.HomeActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static stubs.GameServer.await;

import W0.*;
import android.app.*;
import android.content.*;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import com.galvinor.app.ui.home.HomeActivity;
import d1.WalletFragment;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer game;
    private SharedPreferences prefs;
    private ActivityController<HomeActivity> controller;
    private HomeActivity a;

    @Before public void start() throws Exception {
        game = new GameServer();
        prefs = game.login();
        // A check time of now; the version test removes it to make the check run.
        prefs.edit().putLong("version_check_timestamp", System.currentTimeMillis()).apply();
    }

    /**
     * Frees the port; the next test's GameServer sets a new api.url, which makes ApiClient build a
     * new service.
     */
    @After public void stop() throws Exception { game.server.shutdown(); }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        a = controller.get();
        // Waits until the support contact reply has been stored, so each test starts from a
        // settled screen.
        await(() -> prefs.contains("wa_no"));
    }

    private static void idle() { shadowOf(getMainLooper()).idle(); }

    /**
     * Presses the positive button of the latest AlertDialog and runs the work it queued.
     */
    private static void ok() { getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle(); }

    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private void click(int id) { a.findViewById(id).performClick(); idle(); }

    /**
     * Idles first so pending fragment transactions are committed before the container is read.
     */
    private Class<?> shown() { idle(); return a.getSupportFragmentManager().findFragmentById(R.id.container).getClass(); }

    /**
     * Child i of the section layout; for transfer, 0 is the member ID field, 1 the amount, 2 Send
     * and 3 the result text.
     */
    private TextView part(int i) { return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0)).getChildAt(i); }

    /**
     * Each call takes the next started activity, so repeated calls read them in start order.
     */
    private String started() { return shadowOf(app).getNextStartedActivity().getDataString(); }

    @Test public void startShowsTheMemberFromTheServerAndCopiesTheId() {
        open(null);
        // Name, balance and ID come from the first member in the data file, through the profile
        // and balance replies.
        await(() -> text(R.id.drawerMemberName).equals("Arjun") && text(R.id.balanceText).equals("₹ 1500"));
        assertEquals("A ID: 1001", a.avatarInitial.getText() + " " + text(R.id.drawerMemberId));
        // A top inset of 30 must become the header's top padding and a bottom inset of 40 the
        // mapContainer's bottom padding; the TouchDelegate exists only after idle runs the posted
        // task.
        a.drawerLayout.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 30, 0, 40)).build());
        idle();
        View header = a.findViewById(R.id.header);
        assertEquals("30 40 true", header.getPaddingTop() + " " + a.findViewById(R.id.mapContainer).getPaddingBottom() + " " + (header.getTouchDelegate() != null));
        click(R.id.drawerMemberId);
        assertEquals("1001", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test public void offlineSendsNothing() {
        // With no active network, enqueue drops every call, so the server counts zero requests.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("No internet connection 0", getTextOfLatestToast() + " " + game.server.getRequestCount());
    }

    @Test public void refusedTokenEndsTheSession() {
        // The server answers a token it does not match with 401 and Session ended; the test waits
        // for both the dialog and member_id being gone.
        prefs.edit().putString("auth_token", "stolen").apply();
        a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> getLatestAlertDialog() != null && !prefs.contains("member_id"));
        assertEquals("Session ended", shadowOf(getLatestAlertDialog()).getMessage());
        ok();
        assertTrue(a.isFinishing());
    }

    @Test public void cityTabsFollowTheRowsAndTheActiveFlags() {
        open(null);
        // navRow2 shows AltHomeFragment while both cities are active, but HomeFragment once
        // mumbai_active is false; with only mumbai active, navRow1 shows AltHomeFragment, so the
        // active flags override the row tapped.
        click(R.id.navRow2);
        assertEquals(AltHomeFragment.class, shown());
        assertNotEquals(a.delhiLabel.getCurrentTextColor(), a.kalyanLabel.getCurrentTextColor());
        prefs.edit().putBoolean("mumbai_active", false).apply();
        click(R.id.navRow2);
        assertEquals(HomeFragment.class, shown());
        prefs.edit().putBoolean("delhi_active", false).putBoolean("mumbai_active", true).apply();
        click(R.id.navRow1);
        assertEquals(AltHomeFragment.class, shown());
    }

    @Test public void walletTabOpensFromTheExtraAtStartAndLater() {
        // The open_tab extra must show WalletFragment both at creation and when delivered later
        // through newIntent; navRow3 must open it too.
        Intent wallet = new Intent(app, HomeActivity.class).putExtra("open_tab", "wallet");
        open(wallet);
        assertEquals(WalletFragment.class, shown());
        click(R.id.navHome);
        assertEquals(HomeFragment.class, shown());
        controller.newIntent(wallet);
        assertEquals(WalletFragment.class, shown());
        click(R.id.navHome);
        click(R.id.navRow3);
        assertEquals(WalletFragment.class, shown());
    }

    @Test public void laterResumeAndPullToRefreshAskForTheBalance() throws Exception {
        open(null);
        // Pull-to-refresh starts disabled; the drawer test waits for it to become enabled after a
        // section opens.
        assertFalse(a.swipeRefresh.isEnabled());
        controller.pause().resume();
        // Read from the private mListener field, as SwipeRefreshLayout has no public getter for
        // its listener.
        OnRefreshListener pull = ReflectionHelpers.getField(a.swipeRefresh, "mListener");
        a.swipeRefresh.setRefreshing(true);
        pull.onRefresh();
        // Waits for the spinner to stop and the server's request count to reach the expected total
        // after a resume and one pull.
        await(() -> !a.swipeRefresh.isRefreshing() && game.server.getRequestCount() == 5);
        // With the server down, the balance call fails, and the spinner must still stop through
        // the failure path.
        game.server.shutdown();
        a.swipeRefresh.setRefreshing(true);
        pull.onRefresh();
        await(() -> !a.swipeRefresh.isRefreshing());
    }

    @Test public void backClosesTheDrawerThenTheExitDialogsButtons() {
        open(null);
        click(R.id.btnProfile);
        // Runs 80 frames of 16 ms and presses back at frame 40 once the drawer is open, giving
        // both the opening and the closing animation time to finish.
        for (int i = 0; i < 80; i++) {
            if (i == 40) { assertTrue(a.drawerLayout.isDrawerOpen(Gravity.START)); a.onBackPressed(); }
            a.drawerLayout.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Back with the drawer open only closes the drawer and opens no dialog.
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.START) || getLatestDialog() != null);
        // Each back press opens the exit dialog: Cancel keeps the activity and session, Ok
        // finishes but keeps member_id, and Logout finishes and clears it.
        for (int button : new int[] {R.id.btnCancel, R.id.btnOk, R.id.btnLogout}) {
            a.onBackPressed();
            getLatestDialog().findViewById(button).performClick();
            assertEquals(button != R.id.btnCancel, a.isFinishing());
            assertEquals(button != R.id.btnLogout, prefs.contains("member_id"));
        }
    }

    @Test public void drawerItemsAndSupportChatLinksDoTheirJobs() {
        open(null);
        click(R.id.navFaqs);
        // The faqs rows come from the settings section of the data file.
        await(() -> part(0).getText().toString().startsWith("How do I add money?") && a.swipeRefresh.isEnabled());
        click(R.id.navTransfer);
        // Filling only the member ID must stop the send with a toast naming Amount.
        part(0).setText("1002");
        part(2).performClick();
        assertEquals("Please fill in Amount", getTextOfLatestToast());
        part(1).setText("100");
        part(2).performClick();
        // A transfer of 100 from 1500 leaves 1400, shown only after SectionFragment asks for a
        // balance refresh.
        await(() -> text(R.id.balanceText).equals("₹ 1400"));
        click(R.id.navCallMaster);
        prefs.edit().putString("wa_no", "1111111111").apply();
        click(R.id.navWishMaster);
        click(R.id.navContact);
        await(() -> prefs.getString("wa_no", "").equals("9876543210"));
        assertEquals("https://wa.me/919876543210 https://wa.me/911111111111 tel:9876543210", started() + " " + started() + " " + started());
        // A link passed in gets an https scheme in front of it.
        openSupportChat(a, "t.me/helpdesk");
        assertEquals("https://t.me/helpdesk", started());
        prefs.edit().remove("wa_no").apply();
        // With no link and no stored wa_no, only a toast appears.
        openSupportChat(a, null);
        assertEquals("Support not available", getTextOfLatestToast());
        click(R.id.navVersion);
        assertEquals("Version 2.0", getTextOfLatestToast());
        click(R.id.navLogout);
        assertTrue(a.isFinishing() && !prefs.contains("member_id"));
    }

    @Test public void dailyVersionCheckOffersANewerVersion() {
        // Without a stored check time, starting the activity runs the version check, and a
        // live_version of 2.1 must raise the update dialog.
        prefs.edit().remove("version_check_timestamp").apply();
        game.data.getAsJsonObject("settings").addProperty("live_version", "2.1");
        open(null);
        await(() -> getLatestAlertDialog() != null && prefs.contains("version_check_timestamp"));
        ok();
        assertEquals("https://example.com/app.apk", started());
        // 2.0.1 counts as newer and 2.0 does not.
        assertTrue(isVersionNewerThan2("2.0.1") && !isVersionNewerThan2("2.0"));
    }
}
