package app.requests;

import android.util.Log;

import androidx.lifecycle.t_2;

import com.google.gson.JsonObject;
import com.teamup.app_sync.AppSyncCurrentDate;
import com.teamup.app_sync.AppSyncEncryptDecrypt;

import app.network.ApiService;
import app.network.AppUtils;
import app.network.ApiClientHolder;

import java.io.File;
import java.util.TimeZone;

import s4.b_2;
import s4.d_2;
import s4.u_2;

import y3.a0_2;
import y3.e0_2;
import y3.z_2;

/**
 * There is no in-flight flag here, so overlapping uploads all share the static uploadLiveData.
 */
public class FileUploader {

    public static t_2<JsonObject> uploadLiveData = new t_2<>();

    public static void uploadFile(File file) {
        // uploadLiveData is passed null before sending and again last on every completion path.
        uploadLiveData.o(null);

        ApiService api = ApiClientHolder
                .getInstance()
                .b(ApiService.class);

        e0_2 reqFile = e0_2.c(
                z_2.g("*/*"),
                file
        );

        a0_2.c_2 body = a0_2.c_2.b(
                "file",
                file.getName(),
                reqFile
        );

        e0_2.d(
                z_2.g("text/plain"),
                file.getName()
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

        // The encrypted time and zone go only into AppUtils.cache under "key" and "zone"; the
        // upload call itself takes just the multipart body.
        api.upload(body).l(new d_2<JsonObject>() {

            @Override
            public void onFailure(b_2<JsonObject> call, Throwable t) {
                // getClass() here is the anonymous callback class, so the tag shows its generated
                // name rather than FileUploader.
                Log.wtf(
                        "Hulk-" + getClass().getName() + "-" + AppUtils.currentLineNumber(),
                        "" + t
                );
                uploadLiveData.o(null);
            }

            @Override
            public void onResponse(b_2<JsonObject> call, u_2<JsonObject> response) {
                try {
                    // response.a() is followed by null, so whatever arrives is never the last
                    // value passed to uploadLiveData.
                    uploadLiveData.o(response.a());

                    Log.wtf(
                            "Hulk-" + getClass().getName() + "-" + AppUtils.currentLineNumber(),
                            "" + response.d()
                    );

                    // Reset the value
                    uploadLiveData.o(null);

                } catch (Exception e) {
                    Log.wtf(
                            "Hulk-" + getClass().getName() + "-" + AppUtils.currentLineNumber(),
                            "" + e
                    );
                    uploadLiveData.o(null);
                }
            }
        });
    }
}
