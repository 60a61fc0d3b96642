/*
 * Handles the result of the remark suggestions request enqueued by RemarkSuggestionsRepository and
 * publishes it through that repository's static state. Whatever the outcome, it first releases the
 * repository's in-flight guard. It then overwrites the status, message and e keys of the shared
 * status object, posts it, and posts the suggestions body or null. A null payload means failure on
 * both error paths but can also follow a bodiless success, so observers should check the status
 * first.
 */
package app.requests;

import android.content.Context;
import android.util.Log;

import appsync.ai.kotlintemplate.Reqs.RemarkSuggestionsReq;

import com.teamup.app_sync.AppSyncPleaseWait;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class RemarkSuggestionsCallback implements Callback<RemarkSuggestionsReq> {

    /**
     * Used only by onFailure, to close the wait dialog through AppSyncPleaseWait.
     */
    final Context context;

    RemarkSuggestionsCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(@NotNull Call<RemarkSuggestionsReq> call, @NotNull Response<RemarkSuggestionsReq> response) {
        try {
            RemarkSuggestionsRepository repository = RemarkSuggestionsRepository.instance;
            // Released before any step that can throw, so a failing put cannot leave
            // fetchRemarkSuggestions blocked.
            repository.setRequestInFlight(false);
            try {
                // An HTTP error status carries no body: it is reported as an error below.
                if (!response.isSuccessful()) throw new HttpException(response);
                // Writes into the repository's single status object; the same reference is posted
                // each time, so earlier and later values are one object.
                repository.getStatusJson().put("status", true);
                repository.getStatusJson().put("message", "data loaded successfully");
                repository.getStatusJson().put("e", "No error");
                // A successful response with a null body, such as a 204, still posts status true
                // followed by a null payload.
                repository.getStatusLiveData().setValue(repository.getStatusJson());

                // The value stays until its observer handles it and clears it, so a screen that
                // is not active yet still receives it.
                repository.getRemarkSuggestionsLiveData().setValue(response.body());
            } catch (Exception e) {
                // Catches the HttpException thrown above as well as errors from the puts; the
                // exception itself is stored under e.
                Log.wtf("Hulk-" + RemarkSuggestionsCallback.class.getName() + "-" + AppUtils.currentLineNumber(), e + "");

                repository.getStatusJson().put("status", false);
                repository.getStatusJson().put("message", "Error loading data: catch-32");
                repository.getStatusJson().put("e", e);
                repository.getStatusLiveData().setValue(repository.getStatusJson());

                repository.getRemarkSuggestionsLiveData().setValue(null);
            }
        } catch (Throwable thrown) {
            // Rethrows the JSONException that put declares, plus any other throwable, without
            // wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFailure(@NotNull Call<RemarkSuggestionsReq> call, @NotNull Throwable t) {
        try {
            // Covers calls that produced no HTTP response at all; unlike onResponse, this path
            // closes the wait dialog.
            AppSyncPleaseWait.stopDialog(context);
            RemarkSuggestionsRepository repository = RemarkSuggestionsRepository.instance;
            repository.setRequestInFlight(false);
            Log.wtf("Hulk-" + RemarkSuggestionsCallback.class.getName() + "-" + AppUtils.currentLineNumber(), t + "");

            repository.getStatusJson().put("status", false);
            repository.getStatusJson().put("message", "Failed to load data internally: onFailure-45");
            repository.getStatusJson().put("e", t);
            repository.getStatusLiveData().setValue(repository.getStatusJson());

            repository.getRemarkSuggestionsLiveData().setValue(null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    //  Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw sneakyThrow(x); because
        // the cast is erased, the original throwable escapes with its own type.
        throw (T) thrown;
    }
}
