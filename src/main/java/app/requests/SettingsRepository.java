/*
 * Fetches the app settings for the stored user and exposes them through static LiveData that
 * SettingsCallback fills in. Each fetch clears the previous settings and status. If nothing is
 * pending, it raises the guard, encrypts the current time and zone ID, and enqueues the Retrofit
 * call. Only the callback lowers the guard, so repeated fetches during a pending request send
 * nothing new.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.SettingsReq;

import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class SettingsRepository {

    @NotNull
    public static final SettingsRepository instance = new SettingsRepository();
    /**
     * Static guard shared through instance; true from enqueue until SettingsCallback runs.
     */
    private static boolean requestInFlight = false;

    @NotNull
    private static MutableLiveData<SettingsReq> settingsLiveData = new MutableLiveData<>();
    @NotNull
    private static MutableLiveData<JSONObject> statusLiveData = new MutableLiveData<>();
    /**
     * A single object that the callback rewrites and reposts for every response.
     */
    @NotNull
    private static JSONObject statusJson = new JSONObject();

    private SettingsRepository() {}

    @NotNull
    public final MutableLiveData<JSONObject> getStatusLiveData() {
        return statusLiveData;
    }

    @NotNull
    public final JSONObject getStatusJson() {
        return statusJson;
    }

    @NotNull
    public final MutableLiveData<SettingsReq> getSettingsLiveData() {
        return settingsLiveData;
    }

    public final void fetchSettings(@NotNull final Context appContext){
        // The early return comes before the clearing, so the old settings and status remain
        // visible.
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // Cleared before the guard check, so calling again while a fetch is pending empties both
        // LiveData until that fetch's response refills them.
        settingsLiveData.setValue(null);
        statusLiveData.setValue(null);

        //  If request already in flight, return
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        String encrypted_time_stamp = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        // The zone is the default ID, for example Asia/Tokyo, and is encrypted like the time.
        String encrypted_timezone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());


        ApiClient.getInstance().create(ApiService.class).getSettings(AppUtils.settings.getString("purchase_code"), AppUtils.settings.getString("userid"), encrypted_time_stamp, encrypted_timezone).enqueue(new SettingsCallback(appContext));
    }


    /**
     * SettingsCallback passes false here on both of its paths; until then fetchSettings returns
     * early.
     */
    public final void setRequestInFlight(boolean boolValue) {
        requestInFlight = boolValue;
    }
}
