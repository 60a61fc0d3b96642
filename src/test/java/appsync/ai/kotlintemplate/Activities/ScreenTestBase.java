package appsync.ai.kotlintemplate.Activities;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teamup.app_sync.*;

import org.junit.After;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import support.AppTest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared help of the screen tests: opened screens are destroyed after each test, so their observers leave the static LiveData. */
public abstract class ScreenTestBase extends AppTest {

    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    protected <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        return c;
    }

    protected <T extends Activity> T open(Class<T> type) {
        return build(type, null).setup().get();
    }

    /** Leaves no dialog of the stand-ins showing: a later test would dismiss it in a new looper and fail. */
    @After
    public void destroyScreens() {
        shadowOf(Looper.getMainLooper()).idle();
        AppSyncCustomDialog.stopPleaseWaitDialog(null);
        AppSyncPleaseWait.stopDialog(null);
        AppSyncBottomSheetDialog.dismiss(null);
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started by any screen, or null. */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String nextScreen() {
        Intent i = next();
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Waits for a started activity and returns its simple class name. */
    protected static String waitForNextScreen() throws InterruptedException {
        String[] name = new String[1];
        waitFor(() -> (name[0] = nextScreen()) != null);
        return name[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses back, expects a dialog (AppSyncCustomDialog's), clicks its view id; answers whether it still shows. */
    protected static boolean backThenClick(Activity screen, int id) {
        screen.onBackPressed();
        return clickInLatestDialog(id);
    }

    /** Expects the latest dialog (AppSyncCustomDialog's) showing, clicks its view id; answers whether it still shows. */
    protected static boolean clickInLatestDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        AppSyncCustomDialog.view2.findViewById(id).performClick();
        return d.isShowing();
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
