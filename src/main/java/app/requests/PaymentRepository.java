/*
 * Sends a payment submission to the server and exposes the outcome through static LiveData that
 * PaymentCallback fills in. Each call clears the previous payload and status. Unless a request is
 * already pending, it then sets the in-flight guard, encrypts the current clock time and time zone
 * ID, and enqueues the Retrofit call. Only the callback clears the guard, so at most one
 * submission is outstanding at a time.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class PaymentRepository {

    @NotNull
    public static final PaymentRepository instance = new PaymentRepository();
    /**
     * Static, so every caller going through instance shares this one guard.
     */
    private static boolean requestInFlight = false;

    @NotNull
    private static MutableLiveData<JsonObject> paymentLiveData = new MutableLiveData<>();
    @NotNull
    private static MutableLiveData<JSONObject> statusLiveData = new MutableLiveData<>();
    /**
     * One object reused for every response; the callback overwrites its keys and posts it to
     * statusLiveData.
     */
    @NotNull
    private static JSONObject statusJson = new JSONObject();

    private PaymentRepository() {}

    @NotNull
    public final MutableLiveData<JSONObject> getStatusLiveData() {
        return statusLiveData;
    }

    @NotNull
    public final JSONObject getStatusJson() {
        return statusJson;
    }

    @NotNull
    public final MutableLiveData<JsonObject> getPaymentLiveData() {
        return paymentLiveData;
    }

    public final void submitPayment(@NotNull final Context appContext, @NotNull String customer_id, @NotNull String amount, @NotNull String remark, @NotNull String type, @NotNull String card_id, @NotNull String img_url){
        // On an emulator it returns before clearing anything, so earlier LiveData values stay and
        // no request is sent.
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // These are cleared even when the guard below returns early, so a second call during a
        // pending request wipes old values and the pending response refills them.
        paymentLiveData.setValue(null);
        statusLiveData.setValue(null);

        //  If request already in flight, return
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        String encrypted_time_stamp = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        // The default zone ID is a region name such as Europe/Paris; it is encrypted the same way
        // as the time.
        String encrypted_timezone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());


        ApiClient.getInstance().create(ApiService.class).addPayment(AppUtils.settings.getString("purchase_code"), customer_id, amount, AppUtils.settings.getString("userid"), remark, type, card_id, img_url, encrypted_time_stamp, encrypted_timezone).enqueue(new PaymentCallback(appContext));
    }


    /**
     * PaymentCallback calls this with false on both its paths; until then every later
     * submitPayment returns early.
     */
    public final void setRequestInFlight(boolean boolValue) {
        requestInFlight = boolValue;
    }
}
