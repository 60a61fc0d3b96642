/*
 * Exercises the loaders' guard against overlapping calls and their error reporting against local
 * HTTP servers. The first test fires each loader twice before any answer, changes the server's
 * data, and then calls again; the exact answer lists show which calls went through. The second
 * stops the server so both loaders fail, then restarts it and expects success, which only happens
 * once the failure has cleared the flag. The third points eight loaders at a server that answers
 * 500 and expects each status to be false.
 */
package app.requests;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.*;

import apistub.ApiStubServer;
import appsync.ai.kotlintemplate.Reqs.*;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The loaders' in-flight flag and failure path, on DashboardCountersLoader and UserDetailsRepository. */
public class RequestFlagsTest extends AppTest {

    /**
     * The loaders are singletons, so their LiveData values persist across calls within a test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DashboardCountersLoader counters = DashboardCountersLoader.INSTANCE;
    private final UserDetailsRepository users = UserDetailsRepository.instance;

    @Test
    public void repeatCallWhileOneIsPendingSendsNothing() throws Exception {
        signIn("mess");
        List<String> sales = new ArrayList<>();
        List<Boolean> logins = new ArrayList<>();
        Observer<DashboardCountersReq> onCounters = r -> { if (r != null) sales.add(r.getDashboardCountersResponse().getTotalSalesToday()); };
        Observer<UserDetailsReq> onUser = r -> { if (r != null) logins.add(r.getStatus()); };
        counters.getDashboardLiveData().observeForever(onCounters);
        users.getUserDetailsLiveData().observeForever(onUser);
        try {
            counters.fetchDashboardCounters(ctx);
            users.fetchUserDetails(ctx, "admin", "admin123");
            // Sent while the first counters call is pending; had it gone out, a second "0" would
            // appear in sales.
            counters.fetchDashboardCounters(ctx);
            // Only the admin123 login may be answered here; an answer to this wrong password would
            // put false second in logins before the later call.
            users.fetchUserDetails(ctx, "admin", "wrong");
            waitFor(() -> sales.size() >= 1 && logins.size() >= 1);

            // A customer and a payment of 150 change today's sales, so the next counters call must
            // answer "150".
            call("save_customer", "mobile", "900", "name", "Asha", "card_id", "04:A1", "gender", "female", "is_update", "no", "customer_id", "");
            call("add_payment", "customer_id", "1", "amount", "150", "userid", "1", "remark", "Lunch", "type", "in", "card_id", "04:A1", "img_url", "");
            counters.fetchDashboardCounters(ctx);
            users.fetchUserDetails(ctx, "admin", "wrong");
            waitFor(() -> sales.size() >= 2 && logins.size() >= 2);
            // Sleeping and then idling the main looper lets any late answer be delivered before
            // the exact list comparisons.
            Thread.sleep(300); // room for a stray answer, had a repeat call been sent
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("0", "150"), sales);
            assertEquals(Arrays.asList(true, false), logins);
        } finally {
            counters.getDashboardLiveData().removeObserver(onCounters);
            users.getUserDetailsLiveData().removeObserver(onUser);
        }
    }

    @Test
    public void failedCallReportsOnFailureAndClearsTheFlag() throws Exception {
        signIn("mess");
        // With the server stopped, both calls fail at the connection.
        server.stop();
        counters.fetchDashboardCounters(ctx);
        users.fetchUserDetails(ctx, "admin", "admin123");
        waitFor(() -> counters.getStatusLiveData().getValue() != null && users.getStatusLiveData().getValue() != null);
        for (JSONObject status : new JSONObject[] {counters.getStatusLiveData().getValue(), users.getStatusLiveData().getValue()}) {
            assertFalse(status.getBoolean("status"));
            assertEquals("Failed to load data internally: onFailure-45", status.getString("message"));
        }
        // A failure fills only the status LiveData and leaves the data LiveData null.
        assertNull(counters.getDashboardLiveData().getValue());
        assertNull(users.getUserDetailsLiveData().getValue());

        // The new server may listen on another port, so the base URL property is set again. Both
        // loaders succeeding proves the failure cleared each in-flight flag; otherwise these calls
        // would be dropped.
        server = ApiStubServer.start("admin", "admin123", "admin", serverSettings(), "21");
        System.setProperty("api.base.url", server.baseUrl());
        counters.fetchDashboardCounters(ctx);
        users.fetchUserDetails(ctx, "admin", "admin123");
        waitFor(() -> counters.getStatusLiveData().getValue() != null && users.getStatusLiveData().getValue() != null);
        assertTrue(counters.getStatusLiveData().getValue().getBoolean("status"));
        assertTrue(users.getStatusLiveData().getValue().getBoolean("status"));
    }

    @Test
    public void httpErrorStatusIsReportedAsAnError() throws Exception {
        signIn("mess");
        // Port 0 lets the system pick a free port; every request gets status 500 with no body,
        // because -1 means no response length.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            counters.fetchDashboardCounters(ctx);
            users.fetchUserDetails(ctx, "admin", "admin123");
            SettingsRepository.instance.fetchSettings(ctx);
            AppSettingsLoader.INSTANCE.fetchSettings(ctx);
            CustomersLoader.INSTANCE.fetchCustomers(ctx, 0, "");
            CustomerCheckLoader.INSTANCE.fetchCustomerCheck(ctx, "04:A1");
            RemarkSuggestionsRepository.instance.fetchRemarkSuggestions(ctx);
            PaymentRepository.instance.submitPayment(ctx, "1", "150", "Lunch", "in", "04:A1", "");
            List<LiveData<JSONObject>> statuses = Arrays.asList(counters.getStatusLiveData(), users.getStatusLiveData(),
                    SettingsRepository.instance.getStatusLiveData(), AppSettingsLoader.INSTANCE.getStatusLiveData(),
                    CustomersLoader.INSTANCE.getStatusLiveData(), CustomerCheckLoader.INSTANCE.getStatusLiveData(),
                    RemarkSuggestionsRepository.instance.getStatusLiveData(), PaymentRepository.instance.getStatusLiveData());
            // Waits until all eight loaders have reported, so a status of false means an HTTP
            // error is treated as a failure even though the connection succeeded.
            waitFor(() -> statuses.stream().allMatch(s -> s.getValue() != null));
            for (LiveData<JSONObject> s : statuses) assertFalse(s.getValue().getBoolean("status"));
        } finally {
            // Stopping with a delay of 0 closes the server at once, and the finally block does so
            // even when a check fails.
            failing.stop(0);
        }
    }
}
