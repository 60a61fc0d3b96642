/*
 * Covers the dashboard in MainActivity: the business name and today's counters, copying server
 * settings into local settings, and footers and labels that depend on role and mode. It also
 * covers the update-needed sheet, the session and licence checks that log out to the splash
 * screen, the navigation drawer, the cards that open other screens, and the dialog shown on an
 * emulator. Tests set PurchaseCodeLoader's loading flag before the screen opens so the licence
 * request stays pending, and the flag is cleared after each test. waitForAnswers polls the status
 * LiveData of the counters, settings and, when asked, app-settings loaders before their effects
 * are checked.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.*;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.teamup.app_sync.*;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import apistub.ApiStubServer;
import app.network.AppUtils;
import app.requests.*;
import smart.tap.rappid.in.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the dashboard. The stub's licence check always refuses (and logs out), so most tests hold it back as a pending request. */
public class DashboardTest extends ScreenTestBase {

    private static final String STORE = "https://play.google.com/store/apps/details?id=smart.tap.rappid.in";

    @Override
    protected Map<String, String> serverSettings() {
        // The settings the server returns; the first test checks that each one is copied into
        // AppUtils.settings under the same key.
        return Map.of("thermal_printer", "1", "nfc_reader", "1", "remark_suggestions", "0", "customer_mobile_otp", "1",
                "customer_image_option", "1", "auto_cutter", "enabled", "printer_size", "3");
    }

    @Before
    public void grantNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    @After
    public void releaseLicenceCheck() {
        PurchaseCodeLoader.INSTANCE.setLoading(false);
    }

    /** Opens the dashboard with the licence check pending and waits for its other answers. */
    private ActivityController<MainActivity> dashboard() throws Exception {
        PurchaseCodeLoader.INSTANCE.setLoading(true);
        // Clearing the static sheet view means a sheet left from an earlier test cannot be taken
        // for an update prompt.
        AppSyncBottomSheetDialog.view2 = null;
        ActivityController<MainActivity> c = build(MainActivity.class, null).setup();
        waitForAnswers(true);
        return c;
    }

    private static void waitForAnswers(boolean appSettings) throws Exception {
        // The refresh tests pass false and so do not wait on AppSettingsLoader's status.
        waitFor(() -> DashboardCountersLoader.INSTANCE.getStatusLiveData().getValue() != null
                && SettingsRepository.instance.getStatusLiveData().getValue() != null
                && (!appSettings || AppSettingsLoader.INSTANCE.getStatusLiveData().getValue() != null));
    }

    private void assertLoggedOut(MainActivity a) throws Exception {
        // Logging out must start the splash screen, finish the dashboard, clear the login flag and
        // empty the stored purchase code.
        assertEquals("SplashScreen", waitForNextScreen());
        assertTrue(a.isFinishing());
        assertFalse(AppUtils.settings.getBoolean("login"));
        assertEquals("", AppUtils.settings.getString("purchase_code"));
    }

    @Test
    public void dashboardShowsBusinessTodaysCountersAndStoresServerSettings() throws Exception {
        signIn("mess");
        call("save_customer", "mobile", "900", "name", "Asha", "card_id", "04:A1", "gender", "female", "is_update", "no", "customer_id", "");
        call("add_payment", "customer_id", "1", "amount", "150", "userid", "1", "remark", "Lunch", "type", "in", "card_id", "04:A1", "img_url", "");
        MainActivity a = dashboard().get();
        assertEquals("Demo Shop", text(a, R.id.businessName));
        assertEquals("Customers Today", text(a, R.id.customersTodays));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFooterCustomers).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFooterReports).getVisibility());
        // One customer and one payment of 150 were added today, so the counters read "1" and
        // "150".
        assertEquals("1", text(a, R.id.todayCustomers));
        assertEquals("150", text(a, R.id.todaySales));
        for (Map.Entry<String, String> e : serverSettings().entrySet()) {
            assertEquals(e.getKey(), e.getValue(), AppUtils.settings.getString(e.getKey()));
        }
        assertNull("version 21 asks no update", AppSyncBottomSheetDialog.view2);
    }

    @Test
    public void answersThatArriveBeforeTheDashboardShowsAreTakenWhenItDoes() throws Exception {
        signIn("mess");
        call("save_customer", "mobile", "900", "name", "Asha", "card_id", "04:A1", "gender", "female", "is_update", "no", "customer_id", "");
        call("add_payment", "customer_id", "1", "amount", "150", "userid", "1", "remark", "Lunch", "type", "in", "card_id", "04:A1", "img_url", "");
        PurchaseCodeLoader.INSTANCE.setLoading(true);
        // The activity is only created here, and the answers arrive before it starts and resumes,
        // so values posted early must still appear once it shows.
        ActivityController<MainActivity> c = build(MainActivity.class, null).create();
        waitForAnswers(true);
        c.start().resume();
        assertEquals("150", text(c.get(), R.id.todaySales));
        assertEquals("3", AppUtils.settings.getString("printer_size"));
    }

    @Test
    public void staffInAttendanceModeSeesNoAdminFootersAndUsersLabel() throws Exception {
        signIn("attendance");
        // The role is overridden after signing in so the dashboard is built for a staff user.
        AppUtils.settings.putString("role", "staff");
        MainActivity a = dashboard().get();
        assertEquals(View.GONE, a.findViewById(R.id.llFooterCustomers).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llFooterReports).getVisibility());
        assertEquals("Users Today", text(a, R.id.customersTodays));
        assertEquals(View.GONE, a.findViewById(R.id.cardTodayReports).getVisibility());
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() throws Exception {
        server.stop();
        // The server is restarted to report version 22, above the app's 21, so the sheet shows
        // both numbers; the base URL is set again for the new server.
        server = ApiStubServer.start("admin", "admin123", "admin", serverSettings(), "22");
        System.setProperty("api.base.url", server.baseUrl());
        signIn("mess");
        MainActivity a = dashboard().get();
        View sheet = AppSyncBottomSheetDialog.view2;
        assertEquals("Update app needed", text(sheet, R.id.title));
        assertEquals("21", text(sheet, R.id.currentVersion));
        assertEquals("22", text(sheet, R.id.requiredVersion));
        assertTrue(sheet.isAttachedToWindow());
        sheet.findViewById(R.id.close).performClick();
        // Half a second lets the sheet's dismissal finish before checking that it is detached.
        advance(500);
        assertFalse(sheet.isAttachedToWindow());
    }

    @Test
    public void licenceRefusalLogsOut() throws Exception {
        signIn("mess");
        // The licence check is not held back here, so its refusal logs the user out as the screen
        // opens.
        MainActivity a = open(MainActivity.class);
        assertLoggedOut(a);
        waitForAnswers(true);
    }

    @Test
    public void sessionCheckOnRefreshKeepsSameUserAndLogsOutChangedPassword() throws Exception {
        signIn("mess");
        ActivityController<MainActivity> c = dashboard();
        MainActivity a = c.get();
        // With the refresh flag set, pausing and resuming re-checks the session through
        // UserDetailsRepository; unchanged credentials keep the user logged in.
        MainActivity.setRefreshFlag(true);
        c.pause().resume();
        waitFor(() -> UserDetailsRepository.instance.getStatusLiveData().getValue() != null);
        waitForAnswers(false);
        assertFalse(a.isFinishing());
        assertTrue(AppUtils.settings.getBoolean("login"));

        // The stored password no longer matches the server's, so the next session check logs out
        // and shows "Session expired".
        AppUtils.settings.putString("password", "changed-elsewhere");
        MainActivity.setRefreshFlag(true);
        c.pause().resume();
        assertLoggedOut(a);
        assertEquals("Session expired", toast());
        waitForAnswers(false);
    }

    /** Lets the drawer's slide finish: it moves only when the window draws. */
    private static void slideDrawer(MainActivity a) {
        // One second lets the drawer's animation run, drawing the decor view into a bitmap moves
        // the slide, and 100 ms more lets it settle.
        advance(1000);
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        advance(100);
    }

    @Test
    public void drawerUpdateOpensStoreAndLogoutReturnsToSplash() throws Exception {
        signIn("mess");
        MainActivity a = dashboard().get();
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        a.findViewById(R.id.btnMenu).performClick();
        slideDrawer(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        a.findViewById(R.id.btnMenu).performClick();
        slideDrawer(a);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        Menu menu = ((NavigationView) a.findViewById(R.id.navigationView)).getMenu();
        // performIdentifierAction runs the navigation item's handler as a tap on it would.
        menu.performIdentifierAction(R.id.nav_update_app, 0);
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        menu.performIdentifierAction(R.id.nav_logout, 0);
        assertLoggedOut(a);
    }

    private String clickCard(MainActivity a, int card) {
        a.findViewById(card).performClick();
        return nextScreen();
    }

    @Test
    public void cardsOpenCustomersNfcAndWebPages() throws Exception {
        signIn("mess");
        MainActivity a = dashboard().get();
        assertEquals("Customers", clickCard(a, R.id.cardCustomers));
        assertEquals("NFCread", clickCard(a, R.id.cardReadNfc));
        // Each row holds the card id, page title, URL path and extra query text. For Sales History
        // the expected URL is the base followed by
        // "history/index?purchase_code=DEMO-1&userid=1&mobile=na&role=admin".
        Object[][] pages = {{R.id.cardReports, "Reports", "reports", ""}, {R.id.cardAccounts, "Accounts", "accounts", ""},
                {R.id.cardSettings, "Settings", "settings", ""}, {R.id.cardSalesHistory, "Sales History", "history", "&mobile=na"}};
        for (Object[] p : pages) {
            // Clearing the start URL keeps a value from an earlier card from passing the check.
            WebviewActivity.SharedState.setStartUrl("");
            assertEquals("WebviewActivity", clickCard(a, (Integer) p[0]));
            assertEquals(p[1], WebviewActivity.SharedState.getAppTitle());
            assertEquals(AppUtils.nfcMessBaseUrl + p[2] + "/index?purchase_code=DEMO-1&userid=1" + p[3] + "&role=admin",
                    WebviewActivity.SharedState.getStartUrl());
        }
    }

    @Test
    public void emulatorShowsUnsafeDeviceDialogSendsNothingAndCloseFinishes() throws Exception {
        signIn("mess");
        ActivityController<MainActivity> c = build(MainActivity.class, null);
        // The operator name is set before setup so the device check sees it when the screen is
        // created.
        shadowOf(c.get().getSystemService(TelephonyManager.class)).setNetworkOperatorName("Android");
        AppSyncCustomDialog.view2 = null;
        // The counters status is cleared first, so still finding null afterwards shows that no
        // counters request was answered.
        DashboardCountersLoader.INSTANCE.getStatusLiveData().setValue(null);
        MainActivity a = c.setup().get();
        View dialog = AppSyncCustomDialog.view2;
        assertNotNull(dialog.findViewById(R.id.close_img));
        assertEquals("Device not trusted", toast());
        assertNull(DashboardCountersLoader.INSTANCE.getStatusLiveData().getValue());
        dialog.findViewById(R.id.close_img).performClick();
        // Closing the dialog finishes the dashboard.
        assertTrue(a.isFinishing());
    }
}
