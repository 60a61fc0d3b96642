/*
 * Requests the remark suggestion list for the stored user and exposes it through static LiveData
 * that RemarkSuggestionsCallback fills in. A fetch clears the old payload and status. If no
 * request is pending, it marks one in flight, encrypts the current clock time and zone ID, and
 * enqueues the Retrofit call with the stored purchase code and user ID. The callback clears the
 * guard, so overlapping fetches send only one request.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.RemarkSuggestionsReq;

import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class RemarkSuggestionsRepository {

    @NotNull
    public static final RemarkSuggestionsRepository instance = new RemarkSuggestionsRepository();
    /**
     * Shared static guard; it becomes true when a request is enqueued and false once
     * RemarkSuggestionsCallback runs.
     */
    private static boolean requestInFlight = false;

    @NotNull
    private static MutableLiveData<RemarkSuggestionsReq> remarkSuggestionsLiveData = new MutableLiveData<>();
    @NotNull
    private static MutableLiveData<JSONObject> statusLiveData = new MutableLiveData<>();
    /**
     * Mutated in place by the callback and posted again, never replaced.
     */
    @NotNull
    private static JSONObject statusJson = new JSONObject();

    private RemarkSuggestionsRepository() {}

    @NotNull
    public final MutableLiveData<JSONObject> getStatusLiveData() {
        return statusLiveData;
    }

    @NotNull
    public final JSONObject getStatusJson() {
        return statusJson;
    }

    @NotNull
    public final MutableLiveData<RemarkSuggestionsReq> getRemarkSuggestionsLiveData() {
        return remarkSuggestionsLiveData;
    }

    public final void fetchRemarkSuggestions(@NotNull final Context appContext){
        // Returning here skips the clearing below, so observers keep whatever was posted before.
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // This runs before the guard check, so a repeated call during a pending fetch still blanks
        // both LiveData until the pending response arrives.
        remarkSuggestionsLiveData.setValue(null);
        statusLiveData.setValue(null);

        //  If request already in flight, return
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        String encrypted_time_stamp = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        // The zone ID comes from the JVM default, for example America/New_York, and is encrypted
        // before being sent.
        String encrypted_timezone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());


        ApiClient.getInstance().create(ApiService.class).getRemarkSuggestions(AppUtils.settings.getString("purchase_code"), AppUtils.settings.getString("userid"), encrypted_time_stamp, encrypted_timezone).enqueue(new RemarkSuggestionsCallback(appContext));
    }


    /**
     * RemarkSuggestionsCallback resets this to false on both paths; while it stays true,
     * fetchRemarkSuggestions sends nothing.
     */
    public final void setRequestInFlight(boolean boolValue) {
        requestInFlight = boolValue;
    }
}
