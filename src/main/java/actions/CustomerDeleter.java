/*
 * Sends a delete request for one customer and publishes the server's JSON answer, or null on
 * failure, on a shared LiveData. deleteCustomer builds the call through ApiClient, and a static
 * flag stops a second request from starting until the callback clears it. Calls must come from the
 * main thread, because setValue is used both here and in the callback.
 */
package actions;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;
import com.teamup.app_sync.AppSyncPleaseWait;
import com.teamup.app_sync.AppSyncToast;

import java.util.TimeZone;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Deletes a customer on the server. The answer is published on deleteResponseLiveData, and the
 * screen that handles it resets it to null.
 */
public final class CustomerDeleter {

    /**
     * Set just before deleteCustomer is sent; the callback clears it on response or failure.
     */
    private static boolean requestInFlight = false;

    /**
     * Null means there is no answer yet. deleteCustomer and the failure callback both set it to
     * null, so an observer has to skip null values.
     */
    @NotNull
    public static final MutableLiveData<JsonObject> deleteResponseLiveData = new MutableLiveData<>();

    private CustomerDeleter() {}

    public static void deleteCustomer(@NotNull final Context appContext, @NotNull String customer_id) {
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // This is cleared before the in-flight check. A second tap while a request is pending
        // still empties the LiveData, and the pending answer then arrives and refills it.
        deleteResponseLiveData.setValue(null);

        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        // The encrypted hh:mm time and the time zone id go out as the hour and zone fields.
        String encrypted_time_stamp = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        String encrypted_timezone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());

        ApiClient.getInstance().create(ApiService.class).deleteCustomer(AppUtils.settings.getString("purchase_code"), customer_id, encrypted_time_stamp, encrypted_timezone).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                requestInFlight = false;
                deleteResponseLiveData.setValue(response.body());
            }

            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                AppSyncPleaseWait.stopDialog(appContext);
                requestInFlight = false;
                Log.wtf("Hulk-" + CustomerDeleter.class.getName() + "-" + AppUtils.currentLineNumber(), t + "");
                deleteResponseLiveData.setValue(null);
            }
        });
    }
}
