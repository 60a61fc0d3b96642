/*
 * Retrofit callback for the app-settings request that reports the outcome through two LiveData
 * objects held by AppSettingsLoader: a status JSONObject and the parsed AppSettingsReq. Both
 * methods first clear the loader's loading flag so that the next fetchSettings call can enqueue
 * again. A successful response posts status true and the body. A transport failure, an HTTP error
 * status or a JSON error posts status false with the throwable, and null as the settings.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import appsync.ai.kotlintemplate.Reqs.AppSettingsReq;

import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class AppSettingsCallback implements Callback<AppSettingsReq> {
    /**
     * Kept only so onFailure can close the please-wait dialog tied to this context.
     */
    final Context appContext;
    AppSettingsCallback(Context appContext) { this.appContext = appContext; }

    @Override
    public void onFailure(@NotNull Call<AppSettingsReq> call, @NotNull Throwable throwable) {
        try {
            AppSyncPleaseWait.stopDialog(appContext);
            // Clearing the flag here and in onResponse releases the guard in fetchSettings; if it
            // stayed true, every later fetch would return without sending a request.
            AppSettingsLoader.INSTANCE.setLoading(false);

            Log.wtf("Hulk-" + AppSettingsCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + throwable);

            // The loader hands out one shared JSONObject, so put overwrites the fields left by the
            // previous result and the same reference is posted again.
            MutableLiveData<JSONObject> statusLiveData = AppSettingsLoader.INSTANCE.getStatusLiveData();
            JSONObject statusInfo = AppSettingsLoader.INSTANCE.getStatusInfo();
            statusInfo.put("status", false);
            statusInfo.put("message", "Failed to load data internally: onFailure-45");
            statusInfo.put("e", throwable);
            statusLiveData.setValue(statusInfo);

            MutableLiveData<AppSettingsReq> settingsLiveData = AppSettingsLoader.INSTANCE.getSettingsLiveData();
            settingsLiveData.setValue(null);
        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException, which the Callback methods cannot
            // declare, so it leaves here unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResponse(@NotNull Call<AppSettingsReq> call, @NotNull Response<AppSettingsReq> response) {
        try {
            // This runs before the status check, so an error response also reopens the loader for
            // a new fetch.
            AppSettingsLoader.INSTANCE.setLoading(false);

            try {
                // An HTTP error status carries no body: it is reported as an error below.
                if (!response.isSuccessful()) throw new HttpException(response);
                MutableLiveData<JSONObject> statusLiveData = AppSettingsLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = AppSettingsLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", true);
                statusInfo.put("message", "data loaded successfully");
                statusInfo.put("e", "No error");
                statusLiveData.setValue(statusInfo);

                MutableLiveData<AppSettingsReq> settingsLiveData = AppSettingsLoader.INSTANCE.getSettingsLiveData();
                // The value stays until its observer handles it and clears it, so a screen that
                // is not active yet still receives it.
                settingsLiveData.setValue(response.body());
            } catch (Exception e) {
                // Catches the HttpException thrown above as well as JSON errors from put; for an
                // HttpException the logged text carries the HTTP code, such as "HTTP 404".
                Log.wtf("Hulk-" + AppSettingsCallback.class.getName() + "-" + AppUtils.currentLineNumber(), "" + e);

                MutableLiveData<JSONObject> statusLiveData = AppSettingsLoader.INSTANCE.getStatusLiveData();
                JSONObject statusInfo = AppSettingsLoader.INSTANCE.getStatusInfo();
                statusInfo.put("status", false);
                statusInfo.put("message", "Error loading data: catch-32");
                statusInfo.put("e", e);
                statusLiveData.setValue(statusInfo);

                MutableLiveData<AppSettingsReq> settingsLiveData = AppSettingsLoader.INSTANCE.getSettingsLiveData();
                // Null tells observers that no settings arrived, matching what onFailure posts.
                settingsLiveData.setValue(null);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original throwable is
        // thrown as it is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
