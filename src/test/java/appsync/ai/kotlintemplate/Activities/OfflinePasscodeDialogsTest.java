/*
 * Exercises NoInternet, LockerPasscode and AppUtils' close-app dialog with ScreenTestBase's
 * helpers. setOnline drives the shadow ConnectivityManager, and back presses and dialog clicks go
 * through the latest custom dialog. Each check then reads the toast, isFinishing and the next
 * started activity.
 */
package appsync.ai.kotlintemplate.Activities;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import app.network.AppUtils;

import org.junit.*;

import resources.ResourceIds;
import smart.tap.rappid.in.R;

import static org.junit.Assert.*;

/** Jobs 12-14: the offline screen, the passcode screen and the close-app dialog (the unsafe-device dialog: DashboardTest). */
public class OfflinePasscodeDialogsTest extends ScreenTestBase {

    @Test
    public void retryWarnsWhileOfflineAndLeavesForSplashOnceOnline() {
        // With no network, retry only toasts; the screen stays and nothing is started.
        setOnline(false);
        NoInternet screen = open(NoInternet.class);
        screen.findViewById(ResourceIds.retryButton).performClick();
        assertEquals("No internet connection\nPlease check your internet connection and try again", toast());
        assertFalse(screen.isFinishing());
        assertNull(next());
        setOnline(true);
        screen.findViewById(ResourceIds.retryButton).performClick();
        assertEquals("SplashScreen", nextScreen());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOfflineAsksToCloseCancelExitOrRestart() {
        setOnline(false);
        NoInternet screen = open(NoInternet.class);
        // The close image and cancel each dismiss the dialog without finishing the screen.
        assertFalse(backThenClick(screen, ResourceIds.closeImage));
        assertFalse(backThenClick(screen, ResourceIds.cancelText));
        assertFalse(screen.isFinishing());
        // Exit finishes the screen without starting anything, whereas restart below also starts
        // SplashScreen.
        assertFalse(backThenClick(screen, ResourceIds.exitText));
        assertTrue(screen.isFinishing());
        assertNull(next());

        // A fresh screen is needed because the first one is finishing.
        NoInternet again = open(NoInternet.class);
        assertFalse(backThenClick(again, ResourceIds.restartText));
        assertTrue(again.isFinishing());
        assertEquals("SplashScreen", nextScreen());
    }

    private static void press(LockerPasscode p, int... ids) {
        // Clicks in order, so one, zero, nine gives "109".
        for (int id : ids) p.findViewById(id).performClick();
    }

    private static String input(LockerPasscode p) {
        return ((EditText) p.findViewById(R.id.passwordInput)).getText().toString();
    }

    /** Nothing in the app sets a passcode, so the screen says so and closes; its keypad still works and any code is wrong. */
    @Test
    public void passcodeKeypadAndNotReadyPasscode() {
        LockerPasscode p = open(LockerPasscode.class);
        assertEquals("Passcode was not ready", toast());
        assertTrue(p.isFinishing());
        View submit = p.findViewById(R.id.submit);
        assertFalse(submit.isEnabled());
        press(p, R.id.one_txt, R.id.zero_txt, R.id.nine_txt);
        assertEquals("109", input(p));
        assertTrue(submit.isEnabled());
        // Each cancel removes the last digit: "109" becomes "10", and two more leave it empty with
        // submit disabled.
        press(p, R.id.btncancel);
        assertEquals("10", input(p));
        press(p, R.id.btncancel, R.id.btncancel);
        assertEquals("", input(p));
        assertFalse(submit.isEnabled());

        // A wrong code shows the toast and clears the input.
        press(p, R.id.five_txt, R.id.submit);
        assertEquals("Wrong passcode\nplease enter correct passcode to proceed", toast());
        assertEquals("", input(p));
    }

    /** Shows AppUtils' close-app dialog on the screen, clicks its view id; answers whether it still shows. */
    private static boolean closeDialogThenClick(Activity screen, int id) {
        AppUtils.INSTANCE.showCloseAppDialog(screen);
        return clickInLatestDialog(id);
    }

    @Test
    public void closeAppDialogClosesCancelsExitsOrSignsOut() {
        LockerPasscode locker = open(LockerPasscode.class);
        // The passcode screen's back button opens the close-app dialog, and its cross dismisses
        // it.
        assertFalse(backThenClick(locker, ResourceIds.dialog_cross)); // the passcode screen's back shows it

        AddNewCustomer p = open(AddNewCustomer.class);
        // Cancel keeps the screen, close finishes it without starting anything, and sign-out
        // finishes it and starts SplashScreen.
        assertFalse(closeDialogThenClick(p, ResourceIds.dialog_sign_out_cancel));
        assertFalse(p.isFinishing());
        assertFalse(closeDialogThenClick(p, ResourceIds.dialog_close));
        assertTrue(p.isFinishing());
        assertNull(next());

        AddNewCustomer other = open(AddNewCustomer.class);
        assertFalse(closeDialogThenClick(other, ResourceIds.dialog_sign_out));
        assertTrue(other.isFinishing());
        assertEquals("SplashScreen", nextScreen());
    }
}
