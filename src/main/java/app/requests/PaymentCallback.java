/*
 * Handles the result of the payment request that PaymentRepository enqueues, and publishes it
 * through that repository's static state. Both paths first release the repository's in-flight
 * guard so a new submission can be sent. They then rewrite the status, message and e keys of the
 * shared status object and post it, and finally post either the response body or null to the
 * payment LiveData. Observers should read the status to tell success from failure, because the
 * payload is null on each failure path.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class PaymentCallback implements Callback<JsonObject> {

    /**
     * Kept only so onFailure can pass it to AppSyncPleaseWait.stopDialog; onResponse never reads
     * it.
     */
    final Context context;

    PaymentCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
        try {
            PaymentRepository repository = PaymentRepository.instance;
            // The guard is released first, so even if a later put throws, the next submitPayment
            // call is not blocked.
            repository.setRequestInFlight(false);
            try {
                // An HTTP error status carries no body: it is reported as an error below.
                if (!response.isSuccessful()) throw new HttpException(response);
                // The same JSONObject is changed in place and posted again on every response, so
                // all observers share one instance whose three keys are overwritten each time.
                repository.getStatusJson().put("status", true);
                repository.getStatusJson().put("message", "data loaded successfully");
                repository.getStatusJson().put("e", "No error");
                // A 2xx response whose body is null still reports success here while the payload
                // posted next is null.
                repository.getStatusLiveData().setValue(repository.getStatusJson());

                // The value stays until its observer handles it and clears it, so a screen that
                // is not active yet still receives it.
                repository.getPaymentLiveData().setValue(response.body());
            } catch (Exception e) {
                // Reached for a non-2xx status and for any exception from the puts above; the
                // status then holds the exception object itself under e.
                Log.wtf("Hulk-" + PaymentCallback.class.getName() + "-" + AppUtils.currentLineNumber(), e + "");

                repository.getStatusJson().put("status", false);
                repository.getStatusJson().put("message", "Error loading data: catch-32");
                repository.getStatusJson().put("e", e);
                repository.getStatusLiveData().setValue(repository.getStatusJson());

                repository.getPaymentLiveData().setValue(null);
            }
        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException, so this and anything else thrown
            // here are rethrown unchanged, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
        try {
            // Runs when no HTTP response exists, such as a network or conversion error; the guard
            // is released here just as in onResponse.
            AppSyncPleaseWait.stopDialog(context);
            PaymentRepository repository = PaymentRepository.instance;
            repository.setRequestInFlight(false);
            Log.wtf("Hulk-" + PaymentCallback.class.getName() + "-" + AppUtils.currentLineNumber(), t + "");

            repository.getStatusJson().put("status", false);
            repository.getStatusJson().put("message", "Failed to load data internally: onFailure-45");
            repository.getStatusJson().put("e", t);
            repository.getStatusLiveData().setValue(repository.getStatusJson());

            repository.getPaymentLiveData().setValue(null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    //  Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write throw sneakyThrow(x), which ends the
        // statement for the compiler; the cast to T is erased, so the original throwable
        // propagates as is.
        throw (T) thrown;
    }
}
