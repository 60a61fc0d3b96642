/*
 * Drives the launch screens through their routes: the splash's timed choice among the dashboard,
 * purchase-code, login and no-internet screens, the purchase-code check against the server, and
 * sign-in. Each test first sets the stored settings the route and forms depend on. It then opens a
 * screen, moves time forward or clicks, and checks which screen is started next and what is left
 * stored.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.network.AppUtils;
import app.requests.PurchaseCodeLoader;
import app.requests.UserDetailsRepository;
import resources.ResourceIds;
import smart.tap.rappid.in.R;

import static org.junit.Assert.*;

/** Jobs 1-3: SplashScreen's routes, the purchase-code check and the sign-in. */
public class StartScreensTest extends ScreenTestBase {

    @Test
    public void launcherOpensSplashWhichRoutesSignedInUserToDashboardAfterTwoSeconds() {
        signIn("mess");
        // The manifest's launcher entry must resolve to SplashScreen, so this test starts where a
        // user's tap starts.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = build(SplashScreen.class, launch).setup().get();
        // Steps of 1900 and then 200 milliseconds put the two checks just before and just after
        // the two-second mark: nothing may start or finish early, and by 2100 the dashboard must
        // be started and the splash finishing.
        advance(1900);
        assertNull(next());
        assertFalse(splash.isFinishing());
        advance(200);
        assertEquals("MainActivity", nextScreen());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingSplashBeforeTwoSecondsOpensNothing() {
        signIn("mess");
        ActivityController<SplashScreen> splash = build(SplashScreen.class, null).setup();
        // A back press and then a full teardown leave the splash before its delay ends; advancing
        // the whole two seconds afterwards shows the pending route never fires.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        advance(2000);
        assertNull(next());
    }

    @Test
    public void splashRoutesToPurchaseCodeOrLoginAndOfflineOnlyToNoInternet() {
        // With no stored purchase code the splash asks for one. Once a code is stored it goes to
        // Login. Only a signed-in user who is offline gets NoInternet, and nothing else is started
        // after it.
        open(SplashScreen.class);
        advance(2000);
        assertEquals("Purchasecode", nextScreen());

        AppUtils.settings.putString("purchase_code", "DEMO-1");
        open(SplashScreen.class);
        advance(2000);
        assertEquals("Login", nextScreen());

        signIn("mess");
        setOnline(false);
        SplashScreen splash = open(SplashScreen.class);
        advance(2000);
        assertEquals("NoInternet", nextScreen());
        assertNull(next());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void purchaseCodeRefusalShowsServerMessageAndStays() throws Exception {
        Purchasecode screen = open(Purchasecode.class);
        ((EditText) screen.findViewById(ResourceIds.purchaseCodeInput)).setText("DEMO-1234");
        screen.findViewById(ResourceIds.verifyButton).performClick();
        waitFor(() -> toast() != null);
        assertEquals("Purchase code not valid", toast());
        assertFalse(screen.isFinishing());
        assertNull(next());
        // The refused code must not be stored; the setting still reads as empty.
        assertEquals("", AppUtils.settings.getString("purchase_code"));
    }

    @Test
    public void emptyPurchaseCodeSendsNothing() {
        // A fresh object placed in the loader's status works as a marker: an answer to any request
        // would replace it, so assertSame shows no call was made. The status is set back to null
        // so later tests do not find it.
        JSONObject untouched = new JSONObject();
        PurchaseCodeLoader.INSTANCE.getStatusLiveData().setValue(untouched);
        Purchasecode screen = open(Purchasecode.class);
        screen.findViewById(ResourceIds.verifyButton).performClick();
        advance(100);
        assertSame(untouched, PurchaseCodeLoader.INSTANCE.getStatusLiveData().getValue());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(toast());
        PurchaseCodeLoader.INSTANCE.getStatusLiveData().setValue(null);
    }

    private Login loginWith(String name, String password) {
        Login login = open(Login.class);
        ((EditText) login.findViewById(R.id.email)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void signInStoresTheUserAndOpensDashboard() throws Exception {
        AppUtils.settings.putString("purchase_code", "DEMO-1");
        // The name is padded with spaces, yet the stored user_name below is "admin", so sign-in
        // must trim the name.
        Login login = loginWith(" admin ", "admin123");
        assertEquals("MainActivity", waitForNextScreen());
        assertTrue(login.isFinishing());
        assertEquals("1", AppUtils.settings.getString("userid"));
        assertEquals("admin", AppUtils.settings.getString("role"));
        assertEquals("admin", AppUtils.settings.getString("user_name"));
        assertEquals("admin123", AppUtils.settings.getString("password"));
        assertTrue(AppUtils.settings.getBoolean("login"));
    }

    @Test
    public void signInAnsweredWhileAwayOpensDashboardOnReturn() throws Exception {
        AppUtils.settings.putString("purchase_code", "DEMO-1");
        loginWith("admin", "admin123");
        // The first recorded controller is Login's in this test. Pausing and stopping it before
        // the answer arrives checks that an answer received while stopped starts nothing until the
        // screen is started and resumed again.
        ActivityController<?> login = controllers.get(0).pause().stop();
        waitFor(() -> UserDetailsRepository.instance.getStatusLiveData().getValue() != null);
        assertNull(next());
        login.start().resume();
        assertEquals("MainActivity", nextScreen());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsAreNamed() throws Exception {
        Login login = loginWith("admin", "wrong");
        waitFor(() -> toast() != null);
        assertEquals("Invalid user name or password", toast());
        assertFalse(login.isFinishing());
        assertFalse(AppUtils.settings.getBoolean("login"));
        assertNull(next());

        // An empty name and a password of a single space each fail with a named message and start
        // nothing; a blank password counts as empty.
        loginWith("", "admin123");
        assertEquals("User Name required", toast());
        loginWith("admin", " ");
        assertEquals("password required", toast());
        assertNull(next());
    }

    @Test
    public void signUpLinkClearsLoginFlagAndOpensPurchaseCode() {
        signIn("mess");
        Login login = open(Login.class);
        // The header shows Demo Shop, the business name held by the signed-in state.
        assertEquals("Demo Shop", text(login, R.id.headertxt));
        login.findViewById(R.id.createlink).performClick();
        // The sign-up link must clear the login flag before moving on to the purchase-code screen.
        assertFalse(AppUtils.settings.getBoolean("login"));
        assertEquals("Purchasecode", nextScreen());
        assertTrue(login.isFinishing());
    }
}
