/*
 * Handles the result of the settings request enqueued by SettingsRepository and reports it through
 * that repository's static LiveData. On every path it first frees the in-flight guard. It then
 * fills the shared status object with a status flag, a message and an error value, posts it, and
 * posts the settings body or null. The status separates outcomes; a null settings value alone does
 * not prove a failure.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import appsync.ai.kotlintemplate.Reqs.SettingsReq;

import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class SettingsCallback implements Callback<SettingsReq> {

    /**
     * Needed only by onFailure, which passes it to AppSyncPleaseWait.stopDialog.
     */
    final Context context;

    SettingsCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(@NotNull Call<SettingsReq> call, @NotNull Response<SettingsReq> response) {
        try {
            SettingsRepository repository = SettingsRepository.instance;
            // Cleared first, so a later exception cannot leave the next fetchSettings call stuck
            // behind the guard.
            repository.setRequestInFlight(false);
            try {
                // An HTTP error status carries no body: it is reported as an error below.
                if (!response.isSuccessful()) throw new HttpException(response);
                // The status object is the repository's one shared instance; each response
                // overwrites the same three keys and posts it again.
                repository.getStatusJson().put("status", true);
                repository.getStatusJson().put("message", "data loaded successfully");
                repository.getStatusJson().put("e", "No error");
                // A 2xx with no body takes this path too, giving status true and then a null
                // settings value.
                repository.getStatusLiveData().setValue(repository.getStatusJson());

                // The value stays until its observer handles it and clears it, so a screen that
                // is not active yet still receives it.
                repository.getSettingsLiveData().setValue(response.body());
            } catch (Exception e) {
                // Both the non-2xx HttpException and failures from put land here; e stores the
                // exception object, not its text.
                Log.wtf("Hulk-" + SettingsCallback.class.getName() + "-" + AppUtils.currentLineNumber(), e + "");

                repository.getStatusJson().put("status", false);
                repository.getStatusJson().put("message", "Error loading data: catch-32");
                repository.getStatusJson().put("e", e);
                repository.getStatusLiveData().setValue(repository.getStatusJson());

                repository.getSettingsLiveData().setValue(null);
            }
        } catch (Throwable thrown) {
            // Lets the checked JSONException from put escape without a throws clause, unchanged.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFailure(@NotNull Call<SettingsReq> call, @NotNull Throwable t) {
        try {
            // Reached when the call failed without any HTTP response; it also closes the wait
            // dialog, which onResponse does not do.
            AppSyncPleaseWait.stopDialog(context);
            SettingsRepository repository = SettingsRepository.instance;
            repository.setRequestInFlight(false);
            Log.wtf("Hulk-" + SettingsCallback.class.getName() + "-" + AppUtils.currentLineNumber(), t + "");

            repository.getStatusJson().put("status", false);
            repository.getStatusJson().put("message", "Failed to load data internally: onFailure-45");
            repository.getStatusJson().put("e", t);
            repository.getStatusLiveData().setValue(repository.getStatusJson());

            repository.getSettingsLiveData().setValue(null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    //  Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type exists so callers can write throw sneakyThrow(x); the erased cast
        // rethrows the original object.
        throw (T) thrown;
    }
}
