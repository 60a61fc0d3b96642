/*
 * Retrofit callback for the purchase-code request that reports through PurchaseCodeLoader's status
 * JSONObject and purchase-code LiveData. Both methods clear the loader's loading flag first. On a
 * response, status true is posted and the body is handed to observers, after which the LiveData is
 * reset to null. On a failure or a JSON error, status false with the throwable and a null value
 * are posted.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.PurchaseCodeReq;

import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PurchaseCodeCallback implements Callback<PurchaseCodeReq> {
    /**
     * Stored only so onFailure can close the please-wait dialog for this context.
     */
    final Context appContext;
    PurchaseCodeCallback(Context appContext) { this.appContext = appContext; }

    @Override
    public void onFailure(@NotNull Call<PurchaseCodeReq> call, @NotNull Throwable throwable) {
        try {
            AppSyncPleaseWait.stopDialog(appContext);
            // Clearing the flag lets fetchPurchaseCode send again; it returns early while the flag
            // is set.
            PurchaseCodeLoader.INSTANCE.setLoading(false);

            Log.wtf("Hulk-" + PurchaseCodeCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + throwable);

            MutableLiveData<JSONObject> statusLiveData = PurchaseCodeLoader.INSTANCE.getStatusLiveData();
            // statusInfo is the loader's one shared object, so these puts overwrite the last
            // result's fields.
            JSONObject statusInfo = PurchaseCodeLoader.INSTANCE.getStatusInfo();
            statusInfo.put("status", false);
            statusInfo.put("message", "Failed to load data internally: onFailure-45");
            statusInfo.put("e", throwable);
            statusLiveData.setValue(statusInfo);

            MutableLiveData<PurchaseCodeReq> purchaseCodeLiveData = PurchaseCodeLoader.INSTANCE.getPurchaseCodeLiveData();
            purchaseCodeLiveData.setValue(null);
        } catch (Throwable thrown) {
            // A JSONException from put is a checked exception that this method cannot declare; it
            // is rethrown unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResponse(@NotNull Call<PurchaseCodeReq> call, @NotNull Response<PurchaseCodeReq> response) {
        try {
            // Reset before the body is handled, so any response frees the loader.
            PurchaseCodeLoader.INSTANCE.setLoading(false);

            try {
                MutableLiveData<JSONObject> statusLiveData = PurchaseCodeLoader.INSTANCE.getStatusLiveData();
                // Fields are written into the shared object before it is posted, so observers read
                // all three keys together.
                JSONObject statusInfo = PurchaseCodeLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", true);
                statusInfo.put("message", "data loaded successfully");
                statusInfo.put("e", "No error");
                statusLiveData.setValue(statusInfo);

                MutableLiveData<PurchaseCodeReq> purchaseCodeLiveData = PurchaseCodeLoader.INSTANCE.getPurchaseCodeLiveData();
                // response.body() is followed at once by null, so null is always the last value
                // passed to purchaseCodeLiveData.
                purchaseCodeLiveData.setValue(response.body());

                purchaseCodeLiveData = PurchaseCodeLoader.INSTANCE.getPurchaseCodeLiveData();
                purchaseCodeLiveData.setValue(null);
            } catch (Exception e) {
                // Reached when building or posting the success status throws.
                Log.wtf("Hulk-" + PurchaseCodeCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + e);

                MutableLiveData<JSONObject> statusLiveData = PurchaseCodeLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = PurchaseCodeLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", false);
                statusInfo.put("message", "Error loading data: catch-32");
                statusInfo.put("e", e);
                statusLiveData.setValue(statusInfo);

                MutableLiveData<PurchaseCodeReq> purchaseCodeLiveData = PurchaseCodeLoader.INSTANCE.getPurchaseCodeLiveData();
                // A null value after status false marks that no purchase code came back.
                purchaseCodeLiveData.setValue(null);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
