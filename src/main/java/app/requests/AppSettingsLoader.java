/*
 * Singleton that starts the app-settings request and owns the LiveData that AppSettingsCallback
 * fills. fetchSettings stops on an emulator and clears both values. It then uses a static loading
 * flag so that only one request is in flight, and the callback clears the flag when the request
 * ends.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.AppSettingsReq;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class AppSettingsLoader {
    // Singleton
    @NotNull
    public static final AppSettingsLoader INSTANCE = new AppSettingsLoader();

    private AppSettingsLoader() {}

    @NotNull
    private static MutableLiveData<AppSettingsReq> settingsLiveData = new MutableLiveData<>();
    @NotNull
    public final MutableLiveData<AppSettingsReq> getSettingsLiveData() {
        return settingsLiveData;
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

    public final void fetchSettings(@NotNull Context appContext) {
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // Clearing happens before the loading check, so a call made while a request is running
        // still resets both values but sends nothing new.
        settingsLiveData.setValue(null);
        statusLiveData.setValue(null);

        if (loading) return;
        loading = true;

        // The time and the zone id, for example "Europe/Berlin", are both passed through Encrypt
        // before they go out as request arguments.
        String hour = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        String zone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());

        ApiClient.getInstance()
                .create(ApiService.class)
                .getAppSettings(AppUtils.settings.getString("purchase_code"), hour, zone)
                .enqueue(new AppSettingsCallback(appContext));
    }

    public final void setLoading(boolean loading) {
        AppSettingsLoader.loading = loading;
    }
}
