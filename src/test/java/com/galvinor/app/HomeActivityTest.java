package com.galvinor.app;

import static android.os.Looper.getMainLooper;
import static com.galvinor.app.ui.home.HomeActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import W0.*;
import android.app.*;
import android.content.*;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.GameServer;
import y0.UserSession;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = new UserSession(app).prefs;
    private GameServer game;
    private ActivityController<HomeActivity> controller;
    private HomeActivity a;

    @Before public void login() throws Exception {
        game = new GameServer();
        game.login(prefs, 0);
        prefs.edit().putLong("version_check_timestamp", System.currentTimeMillis()).apply();
    }

    @After public void stop() throws Exception { game.server.shutdown(); }

    private void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        a = controller.get();
        GameServer.await(() -> prefs.contains("wa_no") && prefs.contains("balance"));
    }

    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Class<?> shown() {
        shadowOf(getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }

    /** The shown section's views: a form's two fields and button, then the answer. */
    private TextView part(int i) { return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0)).getChildAt(i); }

    private void await(TextView v, String part) throws Exception {
        GameServer.await(() -> v.getText().toString().contains(part));
        assertTrue(v.getText().toString(), v.getText().toString().contains(part));
    }

    private String started() { return shadowOf(app).getNextStartedActivity().getDataString(); }

    @Test public void startShowsTheMemberFromTheServer() throws Exception {
        start(null);
        await(a.nameText, "Arjun");
        assertEquals("A arjun@example.com ₹ 1500 ₹ 1500 ID: 1001", text(R.id.drawerAvatarInitial) + " " + text(R.id.drawerMemberEmail)
                + " " + text(R.id.balanceText) + " " + text(R.id.drawerMemberBalance) + " " + text(R.id.drawerMemberId));
    }

    @Test public void offlineSendsNothingAndShowsTheStoredSession() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        prefs.edit().putString("first_name", "ravi").putString("balance", "10").apply();
        start(null);
        assertEquals("No internet connection R ravi ₹ 10", getTextOfLatestToast() + " " + text(R.id.drawerAvatarInitial) + " "
                + text(R.id.drawerMemberName) + " " + text(R.id.balanceText));
        assertEquals(0, game.server.getRequestCount());
    }

    @Test public void refusedTokenEndsTheSession() throws Exception {
        prefs.edit().putString("auth_token", "stolen").apply();
        start(null);
        assertEquals("Your session has ended. Please log in again.", shadowOf(getLatestAlertDialog()).getMessage());
        assertFalse(prefs.contains("member_id"));
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test public void cityTabsFollowTheRowsAndTheActiveFlags() throws Exception {
        start(null);
        click(R.id.navRow2);
        assertEquals("mumbai " + AltHomeFragment.class, prefs.getString("selected_city", "") + " " + shown());
        assertNotEquals(a.delhiLabel.getCurrentTextColor(), a.kalyanLabel.getCurrentTextColor());
        click(R.id.navRow3);
        click(R.id.navHome);
        assertEquals(AltHomeFragment.class, shown());
        assertFalse(a.swipeRefresh.isEnabled());
        Object[][] cases = {{"delhi", true, true, HomeFragment.class}, {"mumbai", true, false, HomeFragment.class},
                {"delhi", false, true, AltHomeFragment.class}, {"mumbai", false, false, AltHomeFragment.class}, {"delhi", false, false, HomeFragment.class}};
        for (Object[] c : cases) {
            prefs.edit().putString("selected_city", (String) c[0]).putBoolean("delhi_active", (Boolean) c[1]).putBoolean("mumbai_active", (Boolean) c[2]).apply();
            a.initCityTabs();
            assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], shown());
        }
    }

    @Test public void walletTabOpensFromTheExtraAtStartAndLater() throws Exception {
        Intent wallet = new Intent(app, HomeActivity.class).putExtra("open_tab", "wallet");
        start(wallet);
        assertEquals(WalletFragment.class, shown());
        click(R.id.navRow1);
        controller.newIntent(wallet);
        assertEquals(WalletFragment.class, shown());
    }

    @Test public void laterResumeAndPullToRefreshAskForTheBalance() throws Exception {
        start(null);
        controller.pause().resume();
        a.swipeRefresh.setRefreshing(true);
        ((OnRefreshListener) ReflectionHelpers.getField(a.swipeRefresh, "mListener")).onRefresh();
        GameServer.await(() -> !a.swipeRefresh.isRefreshing());
        assertEquals("[/balance, /balance, /balance]", game.paths.toString().replaceAll(", /(profile|support)", ""));
        game.server.shutdown();
        a.swipeRefresh.setRefreshing(true);
        a.refreshBalance();
        GameServer.await(() -> !a.swipeRefresh.isRefreshing());
        assertFalse(a.swipeRefresh.isRefreshing());
    }

    @Test public void backClosesTheDrawerThenTheExitDialogsButtons() throws Exception {
        start(null);
        click(R.id.btnProfile);
        for (int i = 0; i < 80; i++) {
            if (i == 40) { assertTrue(a.drawerLayout.isDrawerOpen(Gravity.START)); a.onBackPressed(); }
            a.drawerLayout.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(a.drawerLayout.isDrawerOpen(Gravity.START));
        assertNull(ShadowDialog.getLatestDialog());
        for (int button : new int[] {R.id.btnCancel, R.id.btnOk, R.id.btnLogout}) {
            a.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(button != R.id.btnCancel, a.isFinishing());
            assertEquals(button != R.id.btnLogout, prefs.contains("member_id"));
        }
    }

    @Test public void memberIdTapCopiesIt() throws Exception {
        start(null);
        click(R.id.drawerMemberId);
        assertEquals("1001 Member ID copied", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText() + " " + getTextOfLatestToast());
    }

    @Test public void drawerItemsDoTheirJobs() throws Exception {
        start(null);
        click(R.id.navMLM);
        await(part(0), "Level 1: Meera (1002)");
        assertTrue(a.swipeRefresh.isEnabled());
        click(R.id.navFaqs);
        await(part(0), "How do I add money?");
        click(R.id.navTransfer);
        part(0).setText("1002");
        part(2).performClick();
        assertEquals("Please fill in Amount", getTextOfLatestToast());
        part(1).setText("100");
        part(2).performClick();
        await(part(3), "Transferred ₹ 100");
        await(a.balanceTop, "₹ 1400");
        click(R.id.navStatement);
        await(part(0), "05 Dec: Withdrawal -500\nTransfer to 1002: -100");
        assertFalse(game.paths.contains("/password"));
        click(R.id.navCallMaster);
        click(R.id.navEmailMaster);
        prefs.edit().putString("wa_no", "1111111111").apply();
        click(R.id.navWishMaster);
        click(R.id.navContact);
        GameServer.await(() -> prefs.getString("wa_no", "").equals("9876543210"));
        assertEquals("https://wa.me/919876543210 https://wa.me/911111111111 mailto:support@example.com tel:9876543210",
                started() + " " + started() + " " + started() + " " + started());
        click(R.id.navVersion);
        assertEquals("Version 2.0", getTextOfLatestToast());
        click(R.id.navLogout);
        assertTrue(a.isFinishing() && !prefs.contains("member_id"));
    }

    @Test public void supportChatLinkRules() throws Exception {
        start(null);
        openSupportChat(a, "t.me/helpdesk");
        assertEquals("https://t.me/helpdesk", started());
        openSupportChat(a, "98765 43210");
        assertEquals("com.whatsapp", shadowOf(app).peekNextStartedActivity().getPackage());
        prefs.edit().putString("wa_no", "+91 98765-43210").apply();
        openSupportChat(a, " ");
        assertEquals("https://wa.me/919876543210 https://wa.me/919876543210", started() + " " + started());
        prefs.edit().remove("wa_no").apply();
        openSupportChat(a, null);
        assertEquals("Support not available", getTextOfLatestToast());
    }

    @Test public void dailyVersionCheckOffersOnlyANewerVersion() throws Exception {
        start(null);
        for (String live : new String[] {"2.0", "2.1"}) {
            prefs.edit().remove("version_check_timestamp").apply();
            game.data.getAsJsonObject("settings").addProperty("live_version", live);
            start(null);
            GameServer.await(() -> getLatestAlertDialog() != null);
            assertEquals(live, live.equals("2.1"), getLatestAlertDialog() != null && prefs.contains("version_check_timestamp"));
        }
        assertEquals(2, game.paths.stream().filter("/version"::equals).count());
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("https://example.com/app.apk", started());
        for (String newer : new String[] {"2.0.1", "v2.1", "10"}) assertTrue(newer, isVersionNewerThan2(newer));
        for (String older : new String[] {"2", "2.0.0", "1.9.9", "beta", null}) assertFalse(older, isVersionNewerThan2(older));
    }
}
