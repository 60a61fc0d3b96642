/*
 * Handles the result of the user details request enqueued by UserDetailsRepository and publishes
 * it through that repository's static state. Every path begins by releasing the in-flight guard,
 * so the details can be requested again. It then overwrites the status, message and e keys of the
 * shared status object, posts it, and posts the details body or null. Observers must rely on the
 * status, since a null details value follows both failures and bodiless successes.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import appsync.ai.kotlintemplate.Reqs.UserDetailsReq;

import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class UserDetailsCallback implements Callback<UserDetailsReq> {

    /**
     * Read only in onFailure, to stop the wait dialog.
     */
    final Context context;

    UserDetailsCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(@NotNull Call<UserDetailsReq> call, @NotNull Response<UserDetailsReq> response) {
        try {
            UserDetailsRepository repository = UserDetailsRepository.instance;
            // Done before anything that can throw, so a failed put cannot block later
            // fetchUserDetails calls.
            repository.setRequestInFlight(false);
            try {
                // An HTTP error status carries no body: it is reported as an error below.
                if (!response.isSuccessful()) throw new HttpException(response);
                // Reuses the repository's one status object; every response changes it in place
                // and posts the same reference.
                repository.getStatusJson().put("status", true);
                repository.getStatusJson().put("message", "data loaded successfully");
                repository.getStatusJson().put("e", "No error");
                // Even a 2xx reply with a null body is reported as a success here, and null is
                // then posted as the details.
                repository.getStatusLiveData().setValue(repository.getStatusJson());

                // The value stays until its observer handles it and clears it, so a screen that
                // is not active yet still receives it.
                repository.getUserDetailsLiveData().setValue(response.body());
            } catch (Exception e) {
                // Catches the HttpException from a non-2xx status and any exception from the puts;
                // e keeps the exception object.
                Log.wtf("Hulk-" + UserDetailsCallback.class.getName() + "-" + AppUtils.currentLineNumber(), e + "");

                repository.getStatusJson().put("status", false);
                repository.getStatusJson().put("message", "Error loading data: catch-32");
                repository.getStatusJson().put("e", e);
                repository.getStatusLiveData().setValue(repository.getStatusJson());

                repository.getUserDetailsLiveData().setValue(null);
            }
        } catch (Throwable thrown) {
            // The checked JSONException from put, or anything else thrown, propagates unchanged
            // instead of wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFailure(@NotNull Call<UserDetailsReq> call, @NotNull Throwable t) {
        try {
            // Runs when no HTTP response was received; only this path stops the wait dialog.
            AppSyncPleaseWait.stopDialog(context);
            UserDetailsRepository repository = UserDetailsRepository.instance;
            repository.setRequestInFlight(false);
            Log.wtf("Hulk-" + UserDetailsCallback.class.getName() + "-" + AppUtils.currentLineNumber(), t + "");

            repository.getStatusJson().put("status", false);
            repository.getStatusJson().put("message", "Failed to load data internally: onFailure-45");
            repository.getStatusJson().put("e", t);
            repository.getStatusLiveData().setValue(repository.getStatusJson());

            repository.getUserDetailsLiveData().setValue(null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    //  Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers use throw sneakyThrow(x) so the compiler sees the statement end; the erased cast
        // rethrows the original throwable.
        throw (T) thrown;
    }
}
