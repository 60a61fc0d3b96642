/*
 * Singleton that requests one page of customers filtered by a search string and keeps the LiveData
 * that CustomersCallback fills. Each fetch skips emulators, clears the old list and status, then
 * sends only when no request is in flight. The static loading flag is cleared by the callback.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.CustomersReq;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class CustomersLoader {
    // Singleton
    @NotNull
    public static final CustomersLoader INSTANCE = new CustomersLoader();

    private CustomersLoader() {}

    @NotNull
    private static MutableLiveData<CustomersReq> customersLiveData = new MutableLiveData<>();
    @NotNull
    public final MutableLiveData<CustomersReq> getCustomersLiveData() {
        return customersLiveData;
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
     * page and search are passed as given; for example page 2 with search "" is sent with an empty
     * search string.
     */
    public final void fetchCustomers(@NotNull Context appContext, int page, @NotNull String search) {
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // Cleared before the loading check, so paging while a request is pending blanks the list
        // without sending a second request.
        customersLiveData.setValue(null);
        statusLiveData.setValue(null);

        if (loading) return;
        loading = true;

        // The same encrypted time and zone pair is attached to every customer request.
        String hour = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        String zone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());

        ApiClient.getInstance()
                .create(ApiService.class)
                .getCustomers(AppUtils.settings.getString("purchase_code"), page, search, hour, zone)
                .enqueue(new CustomersCallback(appContext));
    }

    /**
     * Reset by CustomersCallback once a response or failure arrives.
     */
    public final void setLoading(boolean loading) {
        CustomersLoader.loading = loading;
    }
}
