/*
 * Uploads one file as a multipart request and publishes the server's JSON reply through the static
 * uploadLiveData. Each call clears the LiveData, builds a part named "file" from the file, and
 * stores an encrypted time and zone in AppUtils.cache. It then enqueues the upload, and the
 * anonymous callback posts the body, or null on failure. No loading flag is kept, so overlapping
 * uploads all post into the same LiveData.
 */
package app.requests;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;

import app.network.ApiService;
import app.network.AppUtils;
import app.network.ApiClient;

import java.io.File;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUploader {

    /**
     * Static and public, so any caller can observe or reset it; null means either "in progress" or
     * "failed".
     */
    public static MutableLiveData<JsonObject> uploadLiveData = new MutableLiveData<>();

    public static void uploadFile(File file) {
        // Cleared first so an observer does not treat the previous upload's reply as this one's.
        uploadLiveData.setValue(null);

        ApiService api = ApiClient
                .getInstance()
                .create(ApiService.class);

        // The wildcard media type sends the file content without a specific content type, whatever
        // the file holds.
        RequestBody reqFile = RequestBody.create(
                MediaType.parse("*/*"),
                file
        );

        // The form field is named "file" and keeps the file's own name, for example "photo.jpg".
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "file",
                file.getName(),
                reqFile
        );

        // Encrypted time and timezone
        String hour = AppSyncEncryptDecrypt.Encrypt(
                AppSyncCurrentDate.getDateTimeInFormat("hh:mm")
        );
        String zone = AppSyncEncryptDecrypt.Encrypt(
                TimeZone.getDefault().getID()
        );

        // Keep the encrypted time and zone in the shared map
        AppUtils.cache.put("key", hour);
        AppUtils.cache.put("zone", zone);

        // Only the multipart part is passed to upload; the encrypted time and zone reach other
        // code only through AppUtils.cache.
        api.upload(body).enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.wtf(
                        "Hulk-" + getClass().getName() + "-" + AppUtils.currentLineNumber(),
                        "" + t
                );
                // A failed transfer posts null, the same value set before the upload started.
                uploadLiveData.setValue(null);
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // The value stays until its observer handles it and clears it, so a screen
                    // that is not active yet still receives it.
                    uploadLiveData.setValue(response.body());

                    Log.wtf(
                            "Hulk-" + getClass().getName() + "-" + AppUtils.currentLineNumber(),
                            "" + response.code()
                    );

                } catch (Exception e) {
                    Log.wtf(
                            "Hulk-" + getClass().getName() + "-" + AppUtils.currentLineNumber(),
                            "" + e
                    );
                    uploadLiveData.setValue(null);
                }
            }
        });
    }
}
