/*
 * Blocking screen shown while the device is offline. On creation and on each retry it checks
 * connectivity. Once the device is online, it clears the task and restarts from SplashScreen with
 * a fade, while a retry that still finds no connection shows an error popup. Back is overridden to
 * open a dialog, built from a custom layout, whose actions dismiss it, close the app, or restart
 * from the splash screen. Every helper reaches the context through getAppContext, so setAppContext
 * must run before any of them.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teamup.app_sync.AppSyncCustomDialog;
import com.teamup.app_sync.AppSyncInternet;
import com.teamup.app_sync.AppSyncToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.network.AppUtils;

import resources.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

public final class NoInternet extends AppCompatActivity {

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Holds this activity once onCreate runs; getAppContext throws until then.
     */
    public Context appContext;

    private final void setupRetryListener() {
        ((Button) getViewById(ResourceIds.retryButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NoInternet.onRetryClick(NoInternet.this, view);
            }
        });
    }

    private static final void onRetryClick(NoInternet activity, View view) {
        // Passing true makes an offline retry show the error popup instead of failing silently.
        activity.checkConnection(true);
    }

    private final void showNoInternetDialog() {
        // checkConnection also leaves for the splash screen if the connection is back, so the
        // dialog appears only while the device is still offline.
        if (!checkConnection(false)) {
            AppSyncCustomDialog.showDialog(getAppContext(), R.layout.dialog_close_app, R.color.BlackTransparent, true);
            // Root view of the dialog just shown, where the four listeners below are attached.
            View dialogView = AppSyncCustomDialog.view2;
            ((ImageView) dialogView.findViewById(ResourceIds.closeImage)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    NoInternet.onCloseClick(NoInternet.this, view);
                }
            });
            ((TextView) dialogView.findViewById(ResourceIds.cancelText)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    NoInternet.onCancelClick(NoInternet.this, view);
                }
            });
            ((TextView) dialogView.findViewById(ResourceIds.exitText)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    NoInternet.onExitClick(NoInternet.this, view);
                }
            });
            ((TextView) dialogView.findViewById(ResourceIds.restartText)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    NoInternet.onRestartClick(NoInternet.this, view);
                }
            });
        }
    }

    private static final void onCloseClick(NoInternet activity, View view) {
        AppSyncCustomDialog.stopPleaseWaitDialog(activity.getAppContext());
    }

    private static final void onCancelClick(NoInternet activity, View view) {
        AppSyncCustomDialog.stopPleaseWaitDialog(activity.getAppContext());
    }

    private static final void onExitClick(NoInternet activity, View view) {
        AppSyncCustomDialog.stopPleaseWaitDialog(activity.getAppContext());
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so exit leaves the app without opening another screen.
        activity.finishAffinity();
        AppUtils.applyFadeTransition(activity.getAppContext());
    }

    private static final void onRestartClick(NoInternet activity, View view) {
        AppSyncCustomDialog.stopPleaseWaitDialog(activity.getAppContext());
        // Restart clears the task the same way and then opens SplashScreen, so routing starts
        // over.
        activity.finishAffinity();
        AppUtils.INSTANCE.openActivity(activity.getAppContext(), SplashScreen.class);
    }

    // Goes back to the splash screen once a connection is available.
    private final boolean checkConnection(boolean showMessage) {
        if (AppSyncInternet.isConnectionAvailable(getAppContext())) {
            finishAffinity();
            AppUtils.INSTANCE.openActivity(getAppContext(), SplashScreen.class);
            AppUtils.applyFadeTransition(getAppContext());
        } else if (showMessage) {
            AppSyncToast.showPopup(getAppContext(), "No internet connection", "Please check your internet connection and try again", AppSyncToast.ERROR_DANGER, AppSyncToast.SHORT);
        }
        // The returned value comes from a fresh availability check.
        return AppSyncInternet.isConnectionAvailable(getAppContext());
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never simply closes this screen.
        showNoInternetDialog();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_no_internet);
        // Must run before checkConnection, which reads the context through getAppContext.
        setAppContext(this);
        // Redirects at once if the device is already online; passing false keeps the popup hidden
        // on first display.
        checkConnection(false);
        setupRetryListener();
    }

    /**
     * Caches found views by id so findViewById runs once per id; a missing view returns null
     * uncached, so it is looked up again next time.
     */
    @Nullable
    public View getViewById(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            View viewById = findViewById(id);
            if (viewById == null) {
                return null;
            }
            map.put(id, viewById);
            view = viewById;
        }
        return view;
    }

    @NotNull
    public final Context getAppContext() {
        Context context = this.appContext;
        if (context != null) {
            return context;
        }
        // Reached when a helper runs before setAppContext, that is before onCreate.
        throw new IllegalStateException("appContext has not been initialized");
    }

    public final void setAppContext(@NotNull Context context) {
        this.appContext = context;
    }
}
