package support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import app.network.AppUtils;
import actions.CustomerDeleter;
import api.Requests;
import app.requests.*;
import apistub.ApiStubServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API server's replacement on 127.0.0.1 with the app pointed at it,
 * the app's settings store on this test's application, and a wait for asynchronous answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiStubServer server;
    private final List<LifecycleOwner> screens = new ArrayList<>();

    /** The business settings the server answers with; a test class may change them. */
    protected Map<String, String> serverSettings() {
        Map<String, String> settings = new HashMap<>();
        settings.put("thermal_printer", "0");
        settings.put("nfc_reader", "0");
        settings.put("remark_suggestions", "1");
        settings.put("customer_image_option", "0");
        settings.put("auto_cutter", "disabled");
        settings.put("printer_size", "2");
        return settings;
    }

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start("admin", "admin123", "admin", serverSettings(), "21");
        System.setProperty("api.base.url", server.baseUrl());
        AppUtils.initSettings(RuntimeEnvironment.getApplication());
        // An answer stays until a screen takes it; a new process holds none, so none is left from an earlier test.
        for (MutableLiveData<?> held : held()) held.setValue(null);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { if (a instanceof LifecycleOwner) screens.add((LifecycleOwner) a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** Screens a test leaves open stop observing, so they take no answer meant for a later test's screen. */
    @After
    public void stopServer() {
        server.stop();
        for (LifecycleOwner screen : screens) for (MutableLiveData<?> held : held()) held.removeObservers(screen);
    }

    private static List<MutableLiveData<?>> held() {
        return Arrays.asList(DashboardCountersLoader.INSTANCE.getDashboardLiveData(),
                AppSettingsLoader.INSTANCE.getSettingsLiveData(), CustomerCheckLoader.INSTANCE.getCustomerLiveData(),
                CustomersLoader.INSTANCE.getCustomersLiveData(), PaymentRepository.instance.getPaymentLiveData(),
                RemarkSuggestionsRepository.instance.getRemarkSuggestionsLiveData(), SettingsRepository.instance.getSettingsLiveData(),
                UserDetailsRepository.instance.getUserDetailsLiveData(), FileUploader.uploadLiveData,
                CustomerDeleter.deleteResponseLiveData, Requests.INSTANCE.getSaveCustomerResponse());
    }

    /** The stored state Login leaves behind after a successful sign-in. */
    protected static void signIn(String appType) {
        AppUtils.settings.putString("purchase_code", "DEMO-1");
        AppUtils.settings.putString("business_name", "Demo Shop");
        AppUtils.settings.putString("app_type", appType);
        AppUtils.settings.putString("userid", "1");
        AppUtils.settings.putString("role", "admin");
        AppUtils.settings.putString("user_name", "admin");
        AppUtils.settings.putString("password", "admin123");
        AppUtils.settings.putBoolean("login", true);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timeout");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Posts a form straight to the server (to set up or read its data); pairs of name, value. */
    protected JsonObject call(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder("purchase_code=DEMO-1");
        for (int i = 0; i < pairs.length; i += 2) {
            form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
