/*
 * Starts the stub API server, points the app at it, then walks the screens from the launcher
 * entry, opening each screen the previous one starts. Every opened screen is printed and drawn to
 * a numbered PNG. On the purchase-code screen it submits a code, waits for the answering toast,
 * prints it and takes a second screenshot.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;


import apistub.ApiStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

import resources.ResourceIds;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the API server's replacement on 127.0.0.1, then the manifest's
 * launcher entry. Prints each screen that opens and saves a screenshot of it under
 * target/screenshots; on the purchase-code screen it enters a code and prints the server's answer.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Running count of screenshots, used to number the files in the order they were taken.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        // The property must be set before the first screen opens, so the app's requests go to the
        // stub.
        ApiStubServer server = ApiStubServer.start("admin", "admin123", "admin", new HashMap<>(), "21");
        System.setProperty("api.base.url", server.baseUrl());
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity screen = open(intent);
            // Follows at most five screens and stops early when a screen starts nothing.
            for (int i = 0; i < 5 && screen != null; i++) {
                // Three seconds of main-looper time lets timed steps run, such as the splash
                // delay.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                if (screen.getClass().getSimpleName().equals("Purchasecode")) {
                    ((EditText) screen.findViewById(ResourceIds.purchaseCodeInput)).setText("DEMO-1234");
                    ((Button) screen.findViewById(ResourceIds.verifyButton)).performClick();
                    // Waits up to 10 seconds of real time, idling the looper, for the server's
                    // answer to appear as a toast.
                    long deadline = System.currentTimeMillis() + 10_000;
                    while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(5);
                    }
                    System.out.println("Entered purchase code DEMO-1234; the app shows: " + ShadowToast.getTextOfLatestToast());
                    screenshot(screen, "after-code");
                }
                // The screen this one started, if any, becomes the next to open; null ends the
                // walk.
                Intent next = shadowOf(screen).getNextStartedActivity();
                screen = next == null ? null : open(next);
            }
        } finally {
            server.stop();
        }
    }

    private Activity open(Intent intent) throws Exception {
        // Loads the screen class named by the intent's component, checked to be an Activity, so
        // any screen in the chain can be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen opened: " + type.getSimpleName());
        screenshot(activity, type.getSimpleName());
        return activity;
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so setup must already have measured and
        // laid it out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir property can override the default target/screenshots folder.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // The prefix is two digits, so the first screen, SplashScreen, is saved as
        // 01-SplashScreen.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }
}
