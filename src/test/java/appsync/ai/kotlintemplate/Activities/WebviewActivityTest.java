/*
 * Checks the screen that hosts the web pages: dashboard cards and print options must open it with
 * the right address and title. It also checks what each call from a page's script through the
 * bridge does: toasts, links, back handling, dashboard refresh, QR scans, file choice, image
 * sharing and location. A page is opened either from the intent another screen started, or by
 * setting the shared start address and building the screen with no intent. Results from the
 * scanner and chooser screens reach a paused page when it resumes.
 */
package appsync.ai.kotlintemplate.Activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import app.network.AppUtils;
import app.requests.*;
import app.scanner.ZxingScannerActivity;

import com.google.zxing.client.android.Intents;
import com.teamup.app_sync.AppSyncCustomDialog;
import com.teamup.app_sync.AppSyncEncryptDecrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import smart.tap.rappid.in.R;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebviewActivityTest extends AppTest {

    /**
     * Base of every page address; each expected URL is this plus a path and query.
     */
    private static final String PAGES = AppUtils.nfcMessBaseUrl;

    /** The dashboard with its answers in; the stub refuses every licence, which signs out: sign in again. */
    private ActivityController<MainActivity> startDashboard() throws Exception {
        signIn("mess");
        MainActivity.setRefreshFlag(false);
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        // The test acts only once all four start-up answers have arrived.
        waitFor(() -> DashboardCountersLoader.INSTANCE.getStatusLiveData().getValue() != null
                && PurchaseCodeLoader.INSTANCE.getStatusLiveData().getValue() != null
                && SettingsRepository.instance.getStatusLiveData().getValue() != null
                && AppSettingsLoader.INSTANCE.getStatusLiveData().getValue() != null);
        signIn("mess");
        // Clears whatever the dashboard started while starting up, so the next intent read is the
        // one a test click causes.
        shadowOf(dashboard.get()).clearNextStartedActivities();
        return dashboard;
    }

    private static Intent next(Activity from, Class<?> to) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next start
        // in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static WebviewActivity open(Activity from) {
        // setup takes the screen through create, start and resume with the intent the previous
        // screen started.
        return Robolectric.buildActivity(WebviewActivity.class, next(from, WebviewActivity.class)).setup().get();
    }

    private static ActivityController<WebviewActivity> page(String url) {
        // The start address must be set before building: the screen is built with no intent, so
        // its address comes from the shared state.
        WebviewActivity.SharedState.setStartUrl(PAGES + url);
        return Robolectric.buildActivity(WebviewActivity.class).setup();
    }

    private static WebviewActivity openPage(String url) {
        return page(url).get();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.app_header_txt)).getText().toString();
    }

    private static String loaded(WebviewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static void bridge(WebviewActivity page, String name, String data) {
        // Goes through call_to_function, the entry the page's script uses, with the action name,
        // its data and an empty third argument.
        new WebviewActivity.JsBridge(page).call_to_function(name, data, "");
    }

    @Test
    public void dashboardCardsOpenTheirPagesForTheSignedInUser() throws Exception {
        MainActivity dashboard = startDashboard().get();
        // The query comes from the signed-in state. Reports must load PAGES +
        // "reports/index?purchase_code=DEMO-1&userid=1&role=admin", and Sales History also carries
        // mobile=na before the role.
        String user = "?purchase_code=DEMO-1&userid=1&";
        Object[][] cards = {{R.id.cardReports, "Reports", "reports/index" + user + "role=admin"},
                {R.id.cardAccounts, "Accounts", "accounts/index" + user + "role=admin"},
                {R.id.cardSettings, "Settings", "settings/index" + user + "role=admin"},
                {R.id.cardSalesHistory, "Sales History", "history/index" + user + "mobile=na&role=admin"}};
        // Each click starts one page, which open takes off the queue, so every card is checked
        // against its own start.
        for (Object[] card : cards) {
            dashboard.findViewById((Integer) card[0]).performClick();
            WebviewActivity page = open(dashboard);
            assertEquals(card[1], title(page));
            assertEquals(PAGES + card[2], loaded(page));
        }
    }

    @Test
    public void bridgeToastsOpensLinksAndCloses() {
        WebviewActivity page = openPage("reports/index");
        bridge(page, "toaster", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // An outside link goes to the system as an ACTION_VIEW intent with the address as its
        // data.
        bridge(page, "open_url", "https://example.org/help");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/help", view.getDataString());
        bridge(page, "close_activity", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesToThePagesBackUrlOrClosesOnCloseActivity() {
        WebviewActivity page = openPage("reports/index");
        WebView web = page.findViewById(R.id.webView);
        // The page moves to a second address and reports history, so a plain back would go back in
        // the web view; the page then names its own back address.
        web.loadUrl(PAGES + "reports/day");
        shadowOf(web).setCanGoBack(true);
        bridge(page, "set_back_url", PAGES + "reports/list");
        new WebviewActivity.PageClient().onReceivedHttpError(web, new ImageRequest(), // a missing image keeps the history
                new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null));
        // The first back loads the named address instead of using history, and the screen stays
        // open.
        page.onBackPressed();
        assertEquals(PAGES + "reports/list", loaded(page));
        assertFalse(page.isFinishing());
        page.onBackPressed(); // the back url is used once, then history applies
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Naming close_activity as the back address makes the next back finish the screen.
        bridge(page, "set_back_url", "close_activity");
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void refreshNeededRefreshesTheDashboardOnResume() throws Exception {
        ActivityController<MainActivity> dashboard = startDashboard();
        TextView sales = dashboard.get().findViewById(R.id.todaySales);
        // The counter reads 0 before any sale, so a later 25 can only come from the refresh.
        assertEquals("0", sales.getText().toString());
        // The customer and the payment of 25 go straight to the server, so the dashboard's figures
        // are out of date until it reloads them.
        call("save_customer", "mobile", "900", "name", "Asha", "card_id", "04:A1", "gender", "female", "is_update", "no", "customer_id", "");
        call("add_payment", "customer_id", "1", "amount", "25", "type", "out", "remark", "tea");
        dashboard.get().findViewById(R.id.cardReports).performClick();
        // The dashboard is paused while the page covers it. After the page sends refresh_needed,
        // the next resume must reload the sales figure and the user, purchase-code and settings
        // answers.
        dashboard.pause();
        bridge(open(dashboard.get()), "refresh_needed", "");
        dashboard.resume();
        waitFor(() -> "25".equals(sales.getText().toString())
                && UserDetailsRepository.instance.getStatusLiveData().getValue() != null
                && PurchaseCodeLoader.INSTANCE.getStatusLiveData().getValue() != null
                && SettingsRepository.instance.getStatusLiveData().getValue() != null);
    }

    @Test
    public void printOptionsSwitchSettingsAndOpenTheEstimatePrintPage() {
        WebviewActivity page = openPage("estimates/index");
        // Starting from bluetooth and 58 makes each option click a visible switch.
        AppUtils.settings.putString("connection", "bluetooth");
        AppUtils.settings.putString("printer_size", "58");
        // The print data is the encrypted estimate JSON; its estimate id 7 ends up in the print
        // page's address.
        bridge(page, "print", AppSyncEncryptDecrypt.Encrypt("{\"estimate\":{\"id\":\"7\"},\"estimate_details\":[]}"));
        // view2 of the custom dialog holds the options dialog that the print call opened.
        View options = AppSyncCustomDialog.view2;
        options.findViewById(R.id.connection_change).performClick();
        options.findViewById(R.id.auto_cutter_change).performClick();
        options.findViewById(R.id.printer_size_option).performClick();
        // One click each turns bluetooth into wired, turns auto cut on and turns 58 into 80, with
        // the label showing 80mm.
        assertEquals("wired", AppUtils.settings.getString("connection"));
        assertTrue(AppUtils.settings.getBoolean("auto_cut"));
        assertEquals("80", AppUtils.settings.getString("printer_size"));
        assertEquals("80mm", ((TextView) options.findViewById(R.id.printer_size)).getText().toString());
        // Normal print opens a new page screen at PAGES + "estimates/print?estimate_id=7", titled
        // Print Estimates.
        options.findViewById(R.id.normal_print_button).performClick();
        WebviewActivity print = open(page);
        assertEquals(PAGES + "estimates/print?estimate_id=7", loaded(print));
        assertEquals("Print Estimates", title(print));
    }

    @Test
    public void scannedQrCodeGoesBackToThePage() {
        ActivityController<WebviewActivity> pageController = page("estimates/index");
        WebviewActivity page = pageController.get();
        bridge(page, "scan_qr_code", "");
        // The page is paused as the scanner covers it; the scanned value is applied only when it
        // resumes.
        pageController.pause();
        ZxingScannerActivity scanner = Robolectric.buildActivity(ZxingScannerActivity.class,
                next(page, ZxingScannerActivity.class)).setup().get();
        Intent scan = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intents.Scan.ACTION, scan.getAction());
        // Feeding back a value that contains quotes checks how it is escaped on the way into the
        // page.
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "EST-\"7\""));
        assertEquals("EST-\"7\"", ZxingScannerActivity.Companion.getScannedResult());
        assertTrue(scanner.isFinishing());
        pageController.resume();
        // EST-"7" reaches the page's unique_code_update as a JavaScript string literal, so each
        // inner quote gets a backslash: "EST-\"7\"".
        assertEquals("javascript:unique_code_update(\"EST-\\\"7\\\"\")", loaded(page));
    }

    /** Opens the page's file chooser; returns what the page's callback received. */
    private static List<Uri[]> chooseFile(Uri picked) throws Exception {
        ActivityController<WebviewActivity> pageController = page("customers/photo");
        WebviewActivity page = pageController.get();
        WebView web = page.findViewById(R.id.webView);
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        // onShowFileChooser must return true, meaning the page keeps the callback and answers it
        // later; received collects each answer.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new ImageParams()));
        pageController.pause();
        ImageSelection chooser = Robolectric.buildActivity(ImageSelection.class, next(page, ImageSelection.class)).setup().get();
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // A null pick is sent as a cancelled result with no data; any other pick is sent as
        // success with the picked address.
        shadowOf(chooser).receiveResult(picker, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        assertTrue(chooser.isFinishing());
        // The callback gets its answer only once the page resumes.
        pageController.resume();
        return received;
    }

    @Test
    public void chosenImageOrNoneGoesBackToThePage() throws Exception {
        // A cancelled pick still answers the callback once, with null, so the page is not left
        // waiting.
        List<Uri[]> none = chooseFile(null);
        assertEquals(1, none.size());
        assertNull(none.get(0));
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        List<Uri[]> received = chooseFile(Uri.fromFile(photo));
        assertEquals(1, received.size());
        // The page receives a copy rather than the picked file: the copy's path is
        // ImageSelection's reported image path, and its bytes match the original's.
        File copy = new File(received.get(0)[0].getPath());
        assertEquals(ImageSelection.Companion.getImagePath(), copy.getAbsolutePath());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void shareImageOpensAShareChooser() {
        WebviewActivity page = openPage("reports/index");
        Uri stored = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1); // the first insert's id
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Whatever the page writes to that content address lands in this stream.
        shadowOf(page.getContentResolver()).registerOutputStream(stored, image);
        // The data address carries the image bytes in base64; the check below requires the stored
        // image to hold exactly 1, 2, 3.
        new WebviewActivity.JsBridge(page).shareImage("data:image/png;base64,AQID", "Today's report");
        assertArrayEquals(new byte[] {1, 2, 3}, image.toByteArray());
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, which carries the caption as text and the stored
        // image's address as its stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Today's report", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(stored, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void locationForAndroidStoresTheAddressAndCloses() throws Exception {
        WebviewActivity page = openPage("location/pick");
        // The address and both coordinates must be kept in the shared state, and the page must
        // then close.
        new WebviewActivity.JsBridge(page).location_for_android("12 Main Rd, Pune", "18.52", "73.85");
        // Waiting lets the finish come through main-looper work instead of requiring it within the
        // call.
        waitFor(page::isFinishing);
        assertEquals("12 Main Rd, Pune", WebviewActivity.SharedState.getFullAddress());
        assertEquals("18.52", WebviewActivity.SharedState.getLatitude());
        assertEquals("73.85", WebviewActivity.SharedState.getLongitude());
    }

    /**
     * A GET for logo.png under the page base that is not for the main frame, so the 404 it gets
     * stands for a failed image, not a failed page.
     */
    private static final class ImageRequest implements WebResourceRequest {
        public Uri getUrl() { return Uri.parse(PAGES + "logo.png"); }
        public boolean isForMainFrame() { return false; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
    }

    /**
     * Minimal chooser parameters: open one image, with no capture, title or file name hint.
     */
    private static final class ImageParams extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }
}
