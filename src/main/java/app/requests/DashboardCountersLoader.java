/*
 * Singleton that requests the dashboard counters for the stored purchase code and user id and
 * holds the LiveData that DashboardCountersCallback fills. A fetch stops with a toast on an
 * emulator and clears both values. It then sends only when the static loading flag is false, and
 * the flag stays set until the callback clears it.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.DashboardCountersReq;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class DashboardCountersLoader {
    // Singleton
    @NotNull
    public static final DashboardCountersLoader INSTANCE = new DashboardCountersLoader();

    private DashboardCountersLoader() {}

    @NotNull
    private static MutableLiveData<DashboardCountersReq> dashboardLiveData = new MutableLiveData<>();
    @NotNull
    public final MutableLiveData<DashboardCountersReq> getDashboardLiveData() {
        return dashboardLiveData;
    }

    @NotNull
    private static MutableLiveData<JSONObject> statusLiveData = new MutableLiveData<>();
    @NotNull
    public final MutableLiveData<JSONObject> getStatusLiveData() {
        return statusLiveData;
    }

    @NotNull
    private static JSONObject statusInfo = new JSONObject();
    @NotNull
    public final JSONObject getStatusInfo() {
        return statusInfo;
    }

    private static boolean loading = false;

    /**
     * Takes no user input; both identifiers are read from AppUtils.settings.
     */
    public final void fetchDashboardCounters(@NotNull Context appContext) {
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // Reset happens before the guard, so a second call during a pending request clears the
        // counters without sending again.
        dashboardLiveData.setValue(null);
        statusLiveData.setValue(null);

        if (loading) return;
        loading = true;

        // Time and zone are encrypted on each call, so every request carries the device's time at
        // the moment it was sent.
        String hourStr = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        String zoneStr = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());

        ApiClient.getInstance()
                .create(ApiService.class)
                .getDashboardCounters(
                        AppUtils.settings.getString("purchase_code"),
                        AppUtils.settings.getString("userid"),
                        hourStr,
                        zoneStr
                )
                .enqueue(new DashboardCountersCallback(appContext));
    }

    /**
     * Called by DashboardCountersCallback so the next fetch can proceed.
     */
    public final void setLoading(boolean loading) {
        DashboardCountersLoader.loading = loading;
    }
}
