/*
 * Entry screen that sets up shared settings, shows a full-screen layout and, after two seconds,
 * routes to the next screen. The activity is published as a static context through Companion. The
 * delayed routing is posted to a main-thread handler, which onDestroy clears. Routing first checks
 * connectivity; when the device is offline, checkInternet opens NoInternet and no other route is
 * taken.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.teamup.app_sync.AppSyncChangeNavigationColor;
import com.teamup.app_sync.AppSyncFullScreenView;
import com.teamup.app_sync.AppSyncInternet;
import com.teamup.app_sync.AppSyncTextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

public final class SplashScreen extends AppCompatActivity {

    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Set in onCreate through Companion; Companion.getAppContext throws until then.
     */
    public static Context appContext;

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    // Holds the delayed routing, so leaving or recreating this screen cancels it.
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Picks the next screen: main when logged in, purchase code entry when none is stored, otherwise login.
    private static final void openNextScreen(SplashScreen activity) {
        Intent intent;
        // This screen closes before routing, so back from any route cannot return to it.
        activity.finish();
        if (activity.checkInternet(Companion.getAppContext())) {
            // The "login" flag wins: a logged-in user goes to MainActivity even when no purchase
            // code is stored.
            if (AppUtils.settings.getBoolean("login")) {
                intent = new Intent(Companion.getAppContext(), MainActivity.class);
                activity.startActivity(intent);
            } else if (!AppSyncTextUtils.check_empty_and_null(AppUtils.settings.getString("purchase_code"))) {
                AppUtils.INSTANCE.openActivity(Companion.getAppContext(), Purchasecode.class);
            } else {
                intent = new Intent(Companion.getAppContext(), Login.class);
                activity.startActivity(intent);
            }
        }
        // The fade is applied on every path, including the offline one where NoInternet was
        // opened.
        AppUtils.applyFadeTransition(Companion.getAppContext());
    }

    public final boolean checkInternet(@NotNull Context context) {
        if (!AppSyncInternet.isConnectionAvailable(context)) {
            AppUtils.INSTANCE.openActivity(context, NoInternet.class);
        }
        return AppSyncInternet.isConnectionAvailable(context);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        AppSyncFullScreenView.FullScreencall(this);
        AppSyncChangeNavigationColor.change(this);
        setContentView(R.layout.activity_splash_screen);
        Companion.setAppContext(this);
        // Settings are set up here, before the delayed routing and the other screens read
        // AppUtils.settings.
        AppUtils.initSettings(this);
        // Routing runs 2000 ms later on the main thread, unless onDestroy removes it first.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SplashScreen.openNextScreen(SplashScreen.this);
            }
        }, 2000L);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, so routing
        // never runs after this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static accessor for the shared context; its only instance is the Companion field, since the
     * constructor is private.
     */
    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final Context getAppContext() {
            Context context = SplashScreen.appContext;
            if (context != null) {
                return context;
            }
            throw new IllegalStateException("appContext has not been initialized");
        }

        public final void setAppContext(@NotNull Context context) {
            SplashScreen.appContext = context;
        }
    }
}
