/*
 * Retrofit callback for the paged customer-list request that publishes the result through
 * CustomersLoader's status JSONObject and customers LiveData. Both methods reset the loader's
 * loading flag before anything else so paging can continue. A 2xx response posts status true and
 * the CustomersReq body. A failure, an error status or a JSON error posts status false with the
 * throwable and null as the list.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.CustomersReq;

import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class CustomersCallback implements Callback<CustomersReq> {
    /**
     * Held so onFailure can stop the please-wait dialog for this context.
     */
    final Context appContext;
    CustomersCallback(Context appContext) { this.appContext = appContext; }

    @Override
    public void onFailure(@NotNull Call<CustomersReq> call, @NotNull Throwable throwable) {
        try {
            AppSyncPleaseWait.stopDialog(appContext);
            // Resetting the flag lets the next page or search be requested; fetchCustomers returns
            // early while it is true.
            CustomersLoader.INSTANCE.setLoading(false);

            Log.wtf("Hulk-" + CustomersCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + throwable);

            MutableLiveData<JSONObject> statusLiveData = CustomersLoader.INSTANCE.getStatusLiveData();
            // The shared statusInfo object is mutated in place and posted again, so observers
            // always receive the same reference.
            JSONObject statusInfo = CustomersLoader.INSTANCE.getStatusInfo();
            statusInfo.put("status", false);
            statusInfo.put("message", "Failed to load data internally: onFailure-45");
            statusInfo.put("e", throwable);
            statusLiveData.setValue(statusInfo);

            MutableLiveData<CustomersReq> customersLiveData = CustomersLoader.INSTANCE.getCustomersLiveData();
            customersLiveData.setValue(null);
        } catch (Throwable thrown) {
            // Lets a JSONException from put escape this method without being declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResponse(@NotNull Call<CustomersReq> call, @NotNull Response<CustomersReq> response) {
        try {
            // Done first so that any outcome of the response frees the loader.
            CustomersLoader.INSTANCE.setLoading(false);

            try {
                // An HTTP error status carries no body: it is reported as an error below.
                if (!response.isSuccessful()) throw new HttpException(response);
                MutableLiveData<JSONObject> statusLiveData = CustomersLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = CustomersLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", true);
                statusInfo.put("message", "data loaded successfully");
                statusInfo.put("e", "No error");
                statusLiveData.setValue(statusInfo);

                MutableLiveData<CustomersReq> customersLiveData = CustomersLoader.INSTANCE.getCustomersLiveData();
                // The value stays until its observer handles it and clears it, so a screen that
                // is not active yet still receives it.
                customersLiveData.setValue(response.body());
            } catch (Exception e) {
                // Reached for a non-2xx status through the HttpException above, or when building
                // the success status fails.
                Log.wtf("Hulk-" + CustomersCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + e);

                MutableLiveData<JSONObject> statusLiveData = CustomersLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = CustomersLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", false);
                statusInfo.put("message", "Error loading data: catch-32");
                statusInfo.put("e", e);
                statusLiveData.setValue(statusInfo);

                MutableLiveData<CustomersReq> customersLiveData = CustomersLoader.INSTANCE.getCustomersLiveData();
                // Null marks that this page produced no list, as in onFailure.
                customersLiveData.setValue(null);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast never fails and the caught throwable keeps its own type.
        throw (T) thrown;
    }
}
