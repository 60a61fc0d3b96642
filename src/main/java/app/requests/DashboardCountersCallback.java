/*
 * Retrofit callback for the dashboard-counters request that reports through
 * DashboardCountersLoader's status JSONObject and dashboard LiveData. Both methods clear the
 * loader's loading flag first so the counters can be fetched again. A 2xx response posts status
 * true and the DashboardCountersReq body. A transport failure, an error status or a JSON error
 * posts status false with the throwable and null as the counters.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.DashboardCountersReq;

import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class DashboardCountersCallback implements Callback<DashboardCountersReq> {
    /**
     * Used only in onFailure to dismiss the please-wait dialog for this context.
     */
    final Context appContext;
    DashboardCountersCallback(Context appContext) { this.appContext = appContext; }

    @Override
    public void onFailure(@NotNull Call<DashboardCountersReq> call, @NotNull Throwable throwable) {
        try {
            AppSyncPleaseWait.stopDialog(appContext);
            // fetchDashboardCounters refuses to send while the flag is set, so clearing it here is
            // what makes a retry possible after a failed call.
            DashboardCountersLoader.INSTANCE.setLoading(false);

            Log.wtf("Hulk-" + DashboardCountersCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + throwable);

            MutableLiveData<JSONObject> statusLiveData = DashboardCountersLoader.INSTANCE.getStatusLiveData();
            // The same JSONObject is shared with the success path, so the keys written here
            // replace whatever the last success stored.
            JSONObject statusInfo = DashboardCountersLoader.INSTANCE.getStatusInfo();
            statusInfo.put("status", false);
            statusInfo.put("message", "Failed to load data internally: onFailure-45");
            statusInfo.put("e", throwable);
            statusLiveData.setValue(statusInfo);

            MutableLiveData<DashboardCountersReq> dashboardLiveData = DashboardCountersLoader.INSTANCE.getDashboardLiveData();
            dashboardLiveData.setValue(null);
        } catch (Throwable thrown) {
            // JSONObject.put can throw the checked JSONException; it is passed on as it is instead
            // of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResponse(@NotNull Call<DashboardCountersReq> call, @NotNull Response<DashboardCountersReq> response) {
        try {
            // Cleared whatever the response holds, so a failed status code does not lock the
            // loader.
            DashboardCountersLoader.INSTANCE.setLoading(false);

            try {
                // An HTTP error status carries no body: it is reported as an error below.
                if (!response.isSuccessful()) throw new HttpException(response);
                // Only a 2xx response gets this far, because of the check above.
                MutableLiveData<JSONObject> statusLiveData = DashboardCountersLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = DashboardCountersLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", true);
                statusInfo.put("message", "data loaded successfully");
                statusInfo.put("e", "No error");
                statusLiveData.setValue(statusInfo);

                MutableLiveData<DashboardCountersReq> dashboardLiveData = DashboardCountersLoader.INSTANCE.getDashboardLiveData();
                // The value stays until its observer handles it and clears it, so a screen that
                // is not active yet still receives it.
                dashboardLiveData.setValue(response.body());
            } catch (Exception e) {
                // Collects the HttpException for an error status and any failure from the success
                // branch into one status-false report.
                Log.wtf("Hulk-" + DashboardCountersCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + e);

                MutableLiveData<JSONObject> statusLiveData = DashboardCountersLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = DashboardCountersLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", false);
                statusInfo.put("message", "Error loading data: catch-32");
                statusInfo.put("e", e);
                statusLiveData.setValue(statusInfo);

                MutableLiveData<DashboardCountersReq> dashboardLiveData = DashboardCountersLoader.INSTANCE.getDashboardLiveData();
                // Observers get null counters after the failed status, the same pair of values
                // that onFailure posts.
                dashboardLiveData.setValue(null);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // With T erased, the throw needs no cast check, and the method's return type lets call
        // sites use throw.
        throw (T) thrown;
    }
}
