/*
 * Singleton that sends the customer-check request for one card id and holds the LiveData that
 * CustomerCheckCallback fills. The fetch stops with a toast on an emulator and clears the previous
 * result. It allows only one request at a time through a static loading flag that the callback
 * resets.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.CustomerCheckReq;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class CustomerCheckLoader {
    // Singleton
    @NotNull
    public static final CustomerCheckLoader INSTANCE = new CustomerCheckLoader();

    private CustomerCheckLoader() {}

    @NotNull
    private static MutableLiveData<CustomerCheckReq> customerLiveData = new MutableLiveData<>();
    @NotNull
    public final MutableLiveData<CustomerCheckReq> getCustomerLiveData() {
        return customerLiveData;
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
     * card_id is forwarded unchanged as a request argument, together with the stored purchase
     * code.
     */
    public final void fetchCustomerCheck(@NotNull Context appContext, @NotNull String card_id) {
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // Both values are cleared even when the loading check below returns early, so a repeated
        // call during a request empties the screen state until the callback posts.
        customerLiveData.setValue(null);
        statusLiveData.setValue(null);

        if (loading) return;
        loading = true;

        // The encrypted current time and zone id are sent alongside the card id; the zone id comes
        // from the device default, such as "Asia/Tokyo".
        String combinedHour = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        String combinedTimeZone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());

        ApiClient.getInstance()
                .create(ApiService.class)
                .getCustomerCheck(AppUtils.settings.getString("purchase_code"), card_id, combinedHour, combinedTimeZone)
                .enqueue(new CustomerCheckCallback(appContext));
    }

    /**
     * Only CustomerCheckCallback calls this, once the request ends either way.
     */
    public final void setLoading(boolean loading) {
        CustomerCheckLoader.loading = loading;
    }
}
