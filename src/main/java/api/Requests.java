/*
 * Sends one add-or-edit customer request and publishes the server's JSON answer, or null on
 * failure, on a LiveData reached through the single INSTANCE. saveCustomer builds the call through
 * ApiClient, and a static flag blocks a new request until the callback clears it. Both
 * saveCustomer and the callback call setValue, so they must run on the main thread, which is where
 * Retrofit on Android delivers callbacks.
 */
package api;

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
 * Saves a customer (add or edit). Single shared instance; the server's answer is published on
 * saveCustomerResponse, and the screen that handles it resets it to null.
 */
public final class Requests {

    @NotNull
    public static final Requests INSTANCE = new Requests();
    /**
     * Set just before saveCustomer is sent; the callback clears it on response or failure.
     */
    private static boolean requestInFlight = false;

    @NotNull
    private static MutableLiveData<JsonObject> saveCustomerResponse = new MutableLiveData<>();

    private Requests() {}

    @NotNull
    public final MutableLiveData<JsonObject> getSaveCustomerResponse() {
        return saveCustomerResponse;
    }

    public final void saveCustomer(@NotNull final Context appContext, @NotNull String mobile, @NotNull String name, @NotNull String card_id, @NotNull String gender, @NotNull String is_update, @NotNull String customer_id) {
        if (AppUtils.isEmulator(appContext)) {
            AppSyncToast.showToast(appContext, "Device not trusted");
            return;
        }

        // This is cleared even when the request is refused below. A repeated save during a pending
        // one empties the LiveData, and the pending answer then refills it.
        saveCustomerResponse.setValue(null);

        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        String encrypted_time_stamp = AppSyncEncryptDecrypt.Encrypt(AppSyncCurrentDate.getDateTimeInFormat("hh:mm"));
        String encrypted_timezone = AppSyncEncryptDecrypt.Encrypt(TimeZone.getDefault().getID());

        // is_update and customer_id go to the server as given. The hh:mm time and the zone id are
        // encrypted into the hour and zone fields.
        ApiClient.getInstance().create(ApiService.class).saveCustomer(AppUtils.settings.getString("purchase_code"), mobile, name, card_id, gender, is_update, customer_id, encrypted_time_stamp, encrypted_timezone).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                requestInFlight = false;
                saveCustomerResponse.setValue(response.body());
            }

            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                AppSyncPleaseWait.stopDialog(appContext);
                requestInFlight = false;
                Log.wtf("Hulk-" + Requests.class.getName() + "-" + AppUtils.currentLineNumber(), t + "");
                saveCustomerResponse.setValue(null);
            }
        });
    }
}
