/*
 * Singleton that requests a purchase code for a mobile number and holds the LiveData that
 * PurchaseCodeCallback fills. A fetch shows a toast and stops on an emulator, otherwise it clears
 * both values. It sends only when the static loading flag is false, and the callback resets that
 * flag when the request ends.
 */
package app.requests;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.PurchaseCodeReq;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class PurchaseCodeLoader {
    // Singleton
    @NotNull
    public static final PurchaseCodeLoader INSTANCE = new PurchaseCodeLoader();

    private PurchaseCodeLoader() {}

    @NotNull
    private static MutableLiveData<PurchaseCodeReq> purchaseCodeLiveData = new MutableLiveData<>();
    @NotNull
    public final MutableLiveData<PurchaseCodeReq> getPurchaseCodeLiveData() {
        return purchaseCodeLiveData;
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
     * Unlike the other loaders, this one sends the given mobile number instead of reading a
     * purchase code from settings.
     */
    public final void fetchPurchaseCode(@NotNull Context appContext, @NotNull String mobile) {
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // Cleared before the loading guard, so a repeated call during a pending request empties
        // both values but sends nothing new.
        purchaseCodeLiveData.setValue(null);
        statusLiveData.setValue(null);

        if (loading) return;
        loading = true;

        // The encrypted current time and zone id go with the mobile number as request arguments.
        String hour = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        String zone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());

        ApiClient.getInstance()
                .create(ApiService.class)
                .getPurchaseCode(mobile, hour, zone)
                .enqueue(new PurchaseCodeCallback(appContext));
    }

    /**
     * Called by PurchaseCodeCallback when the request ends either way.
     */
    public final void setLoading(boolean loading) {
        PurchaseCodeLoader.loading = loading;
    }
}
