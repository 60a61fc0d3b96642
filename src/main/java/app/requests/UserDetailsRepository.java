/*
 * Requests user details for a given email and password and exposes the reply through static
 * LiveData that UserDetailsCallback fills in. Each call clears the previous details and status.
 * Unless a request is pending, it raises the guard, encrypts the current clock time and zone ID,
 * and enqueues the Retrofit call along with the stored purchase code. Only the callback lowers the
 * guard, so at most one lookup is outstanding at a time.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.UserDetailsReq;

import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class UserDetailsRepository {

    @NotNull
    public static final UserDetailsRepository instance = new UserDetailsRepository();
    /**
     * Static and shared through instance; true from enqueue until UserDetailsCallback runs.
     */
    private static boolean requestInFlight = false;

    @NotNull
    private static MutableLiveData<UserDetailsReq> userDetailsLiveData = new MutableLiveData<>();
    @NotNull
    private static MutableLiveData<JSONObject> statusLiveData = new MutableLiveData<>();
    /**
     * Kept as one object that the callback rewrites and reposts on each reply.
     */
    @NotNull
    private static JSONObject statusJson = new JSONObject();

    private UserDetailsRepository() {}

    @NotNull
    public final MutableLiveData<JSONObject> getStatusLiveData() {
        return statusLiveData;
    }

    @NotNull
    public final JSONObject getStatusJson() {
        return statusJson;
    }

    @NotNull
    public final MutableLiveData<UserDetailsReq> getUserDetailsLiveData() {
        return userDetailsLiveData;
    }

    public final void fetchUserDetails(@NotNull final Context appContext, @NotNull String email, @NotNull String password){
        // Leaves earlier values untouched, because it returns before the clearing below.
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // Cleared before the guard check, so a second call during a pending request blanks both
        // LiveData while sending nothing; the pending reply then fills them.
        userDetailsLiveData.setValue(null);
        statusLiveData.setValue(null);

        //  If request already in flight, return
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        String encrypted_time_stamp = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        // The default zone ID, for example Australia/Sydney, is encrypted before it is sent.
        String encrypted_timezone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());


        ApiClient.getInstance().create(ApiService.class).getUserDetails(AppUtils.settings.getString("purchase_code"), email, password, encrypted_time_stamp, encrypted_timezone).enqueue(new UserDetailsCallback(appContext));
    }


    /**
     * UserDetailsCallback passes false on both its paths; until then fetchUserDetails returns
     * early.
     */
    public final void setRequestInFlight(boolean boolValue) {
        requestInFlight = boolValue;
    }
}
