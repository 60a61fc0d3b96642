/*
 * Retrofit callback for the customer-check request that writes its outcome into
 * CustomerCheckLoader's status JSONObject and customer LiveData. Both methods clear the loader's
 * loading flag first so a later fetchCustomerCheck is not blocked. A 2xx response posts status
 * true and the parsed CustomerCheckReq. A failed call, an error status or a JSON error posts
 * status false with the throwable and null as the customer.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.CustomerCheckReq;

import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class CustomerCheckCallback implements Callback<CustomerCheckReq> {
    /**
     * Needed only by onFailure to close the please-wait dialog shown for this context.
     */
    final Context appContext;
    CustomerCheckCallback(Context appContext) { this.appContext = appContext; }

    @Override
    public void onFailure(@NotNull Call<CustomerCheckReq> call, @NotNull Throwable throwable) {
        try {
            AppSyncPleaseWait.stopDialog(appContext);
            // Without this reset, the loading guard in fetchCustomerCheck would keep every later
            // check from being sent.
            CustomerCheckLoader.INSTANCE.setLoading(false);

            Log.wtf("Hulk-" + CustomerCheckCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + throwable);

            MutableLiveData<JSONObject> statusLiveData = CustomerCheckLoader.INSTANCE.getStatusLiveData();
            // statusInfo is the loader's single shared object; the three keys "status", "message"
            // and "e" are overwritten on each result.
            JSONObject statusInfo = CustomerCheckLoader.INSTANCE.getStatusInfo();
            statusInfo.put("status", false);
            statusInfo.put("message", "Failed to load data internally: onFailure-45");
            statusInfo.put("e", throwable);
            statusLiveData.setValue(statusInfo);

            MutableLiveData<CustomerCheckReq> customerLiveData = CustomerCheckLoader.INSTANCE.getCustomerLiveData();
            customerLiveData.setValue(null);
        } catch (Throwable thrown) {
            // A checked JSONException from put cannot be declared by onFailure, so it is rethrown
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResponse(@NotNull Call<CustomerCheckReq> call, @NotNull Response<CustomerCheckReq> response) {
        try {
            // Cleared before the status is examined, so a server error also frees the loader.
            CustomerCheckLoader.INSTANCE.setLoading(false);

            try {
                // An HTTP error status carries no body: it is reported as an error below.
                if (!response.isSuccessful()) throw new HttpException(response);
                MutableLiveData<JSONObject> statusLiveData = CustomerCheckLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = CustomerCheckLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", true);
                statusInfo.put("message", "data loaded successfully");
                statusInfo.put("e", "No error");
                statusLiveData.setValue(statusInfo);

                MutableLiveData<CustomerCheckReq> customerLiveData = CustomerCheckLoader.INSTANCE.getCustomerLiveData();
                // The value stays until its observer handles it and clears it, so a screen that
                // is not active yet still receives it.
                customerLiveData.setValue(response.body());
            } catch (Exception e) {
                // Handles both the HttpException raised for a non-2xx status and any exception
                // from the success branch, so observers always get a status after a response
                // arrives.
                Log.wtf("Hulk-" + CustomerCheckCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + e);

                MutableLiveData<JSONObject> statusLiveData = CustomerCheckLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = CustomerCheckLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", false);
                statusInfo.put("message", "Error loading data: catch-32");
                // The exception object itself is stored under "e", whereas the success path stores
                // the text "No error" there.
                statusInfo.put("e", e);
                statusLiveData.setValue(statusInfo);

                MutableLiveData<CustomerCheckReq> customerLiveData = CustomerCheckLoader.INSTANCE.getCustomerLiveData();
                // Posting null after the status lets observers treat an empty customer value as a
                // failed check.
                customerLiveData.setValue(null);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erased generic cast: the throwable passes through unchanged and the compiler accepts it
        // without a throws clause.
        throw (T) thrown;
    }
}
