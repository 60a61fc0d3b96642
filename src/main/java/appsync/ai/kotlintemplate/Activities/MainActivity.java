/*
 * Drives a dashboard screen: on creation it binds the layout, wires the navigation drawer,
 * dashboard cards and swipe-to-refresh, starts in-app update checks, and asks five loader
 * singletons for data while observing their LiveData with this activity as lifecycle owner. Each
 * result handler clears its LiveData where it resets it, dismisses the wait dialog, and writes
 * server values into the shared AppUtils.settings store or onto views. updateDashboardUi then
 * reads role, app_type and business_name from that store to shape the screen. A static flag lets
 * other code request a full data refresh that onResume performs once, and failed session or
 * purchase-code checks clear settings and return to SplashScreen.
 */
package appsync.ai.kotlintemplate.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appsync.ai.kotlintemplate.Reqs.AppSettingsReq;
import appsync.ai.kotlintemplate.Reqs.DashboardCountersReq;
import appsync.ai.kotlintemplate.Reqs.PurchaseCodeReq;
import appsync.ai.kotlintemplate.Reqs.SettingsReq;
import appsync.ai.kotlintemplate.Reqs.UserDetailsReq;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.teamup.app_sync.AppSyncBackPressed;
import com.teamup.app_sync.AppSyncBottomSheetDialog;
import com.teamup.app_sync.AppSyncChangeNavigationColor;
import com.teamup.app_sync.AppSyncCustomDialog;
import com.teamup.app_sync.AppSyncInitialize;
import com.teamup.app_sync.AppSyncOpenUrl;
import com.teamup.app_sync.AppSyncPermissions;
import com.teamup.app_sync.AppSyncPleaseWait;
import com.teamup.app_sync.AppSyncToast;
import com.teamup.app_sync.AppSyncWhatsappToNo;
import com.teamup.app_sync.Configs;

import java.util.LinkedHashMap;
import java.util.Map;

import app.requests.AppSettingsLoader;
import app.requests.DashboardCountersLoader;
import app.requests.PurchaseCodeLoader;
import app.requests.SettingsRepository;
import app.requests.UserDetailsRepository;

import app.network.AppUtils;
import app.network.AppSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

/**
 * Lint's StaticFieldLeak check is suppressed for the whole class; the activity itself is stored as
 * appContext and passed to SplashScreen.Companion.setAppContext.
 */
@SuppressLint("StaticFieldLeak")
public final class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Single Companion instance through which other classes set the static refresh flag.
     */
    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Kept in a final field so the exact instance registered in checkForAppUpdate is the one
     * unregistered in onDestroy.
     */
    @NotNull
    private final InstallStateUpdatedListener installStateListener;
    /**
     * Maps view ids to views found by findCachedView; entries are added on the first successful
     * lookup and never removed.
     */
    @NotNull
    public Map<Integer, View> viewCache;
    /**
     * Set to this activity in onCreate and again in updateDashboardUi; getAppContext throws if it
     * is read before that.
     */
    public Context appContext;
    public AppUpdateManager appUpdateManager;
    /**
     * Static, so it outlives any single MainActivity instance; raised through
     * Companion.setSessionRefreshPending or setRefreshFlag and cleared by onResume after one
     * refresh.
     */
    private static boolean sessionRefreshPending;

    /**
     * Only allocates the cache and the listener; views and the update manager do not exist yet and
     * are set up in onCreate.
     */
    public MainActivity() {
        super();
        viewCache = new LinkedHashMap<>();
        installStateListener = state -> onInstallStateChanged(this, state);
    }

    /**
     * Makes this activity the handler for drawer menu items and lets the menu button toggle the
     * drawer.
     */
    private final void setupNavigationDrawer() {
        int n = R.id.navigationView;
        ((NavigationView) findCachedView(n)).setNavigationItemSelectedListener(MainActivity.this);
        ((ImageView) findCachedView(R.id.btnMenu)).setOnClickListener(view -> toggleDrawer(this, view));
        ((NavigationView) findCachedView(n)).getHeaderView(0);
    }

    /**
     * Checks the start-side drawer state first, then opens it if closed or closes it if open, so
     * one button serves both actions.
     */
    private static final void toggleDrawer(MainActivity activity, View view) {
        int drawerId = R.id.drawerLayout;
        boolean isOpen = ((DrawerLayout) activity.findCachedView(drawerId)).isDrawerOpen(GravityCompat.START);
        DrawerLayout layout = (DrawerLayout) activity.findCachedView(drawerId);
        if (!isOpen) {
            layout.openDrawer(GravityCompat.START);
        } else {
            layout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Starts the app-settings request and then observes the loader's LiveData; because the
     * observer is bound to this activity's lifecycle, onAppSettingsResult receives values once the
     * activity is at least started.
     */
    private final void fetchAppSettings() {
        AppSettingsLoader loader = AppSettingsLoader.INSTANCE;
        loader.fetchSettings(getAppContext());
        loader.getSettingsLiveData().observe(MainActivity.this, req -> onAppSettingsResult(this, req));
    }

    /**
     * Same request-then-observe pattern for the dashboard counters; onDashboardCountersResult
     * fills the two counter texts.
     */
    private final void fetchDashboardCounters() {
        DashboardCountersLoader loader = DashboardCountersLoader.INSTANCE;
        loader.fetchDashboardCounters(getAppContext());
        loader.getDashboardLiveData().observe(MainActivity.this, req -> onDashboardCountersResult(this, req));
    }

    /**
     * Shows the "Setting up.." wait dialog before requesting details for the stored purchase_code;
     * any result handler that calls stopDialog can close it, not only onPurchaseCodeResult.
     */
    private final void fetchPurchaseCode() {
        AppSyncPleaseWait.showDialog(getAppContext(), "Setting up..", false);
        PurchaseCodeLoader loader = PurchaseCodeLoader.INSTANCE;
        Context context = getAppContext();
        String e = AppUtils.settings.getString("purchase_code");
        loader.fetchPurchaseCode(context, e);
        MainActivity activity = MainActivity.this;
        loader.getPurchaseCodeLiveData().observe(MainActivity.this, req -> onPurchaseCodeResult(activity, req));
    }

    /**
     * Requests feature settings; onSettingsResult copies them into AppUtils.settings.
     */
    private final void fetchSettings() {
        SettingsRepository repository = SettingsRepository.instance;
        repository.fetchSettings(getAppContext());
        repository.getSettingsLiveData().observe(MainActivity.this, req -> onSettingsResult(this, req));
    }

    /**
     * Attaches the observer without starting a request; requests come from refreshSessionData, and
     * their results reach onUserDetailsResult.
     */
    private final void fetchUserDetails() {
        UserDetailsRepository repository = UserDetailsRepository.instance;
        repository.getUserDetailsLiveData().observe(MainActivity.this, req -> onUserDetailsResult(this, req));
    }

    /**
     * Creates the update manager that getAppUpdateManager, onResume and onDestroy rely on, asks
     * asynchronously for update info, and registers the install-state listener so a finished
     * flexible download can be reported.
     */
    private final void checkForAppUpdate() {
        setAppUpdateManager(AppUpdateManagerFactory.create(getApplicationContext()));
        getAppUpdateManager().getAppUpdateInfo().addOnSuccessListener(info -> onAppUpdateInfo(this, info));
        getAppUpdateManager().registerListener(installStateListener);
    }

    /**
     * Runs on every resume to restart an immediate update already in progress; any exception,
     * including one from getAppUpdateManager before the manager exists, is printed and ignored.
     */
    private final void resumeInProgressUpdate() {
        try {
            getAppUpdateManager().getAppUpdateInfo().addOnSuccessListener(info -> onInProgressUpdateInfo(this, info));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lambda forwards to a static handler with this activity; the layout must already be set,
     * because calling setOnClickListener on a null lookup would throw.
     */
    private final void setupCardClickListeners() {
        // Wire the dashboard action cards.
        ((CardView) findCachedView(R.id.cardTodayReports)).setOnClickListener(view -> onTodayCardClick(this, view));
        ((CardView) findCachedView(R.id.cardCustomers)).setOnClickListener(view -> onCustomersClick(this, view));
        ((CardView) findCachedView(R.id.cardReadNfc)).setOnClickListener(view -> onNfcReadClick(this, view));
        ((CardView) findCachedView(R.id.cardSalesHistory)).setOnClickListener(view -> onSalesHistoryClick(this, view));
        ((CardView) findCachedView(R.id.cardSettings)).setOnClickListener(view -> onSettingsClick(this, view));
        ((CardView) findCachedView(R.id.cardAccounts)).setOnClickListener(view -> onAccountsClick(this, view));
        ((CardView) findCachedView(R.id.cardReports)).setOnClickListener(view -> onReportsClick(this, view));
    }

    /**
     * Clears every stored setting and finishes this activity together with those below it of the
     * same affinity. It then opens SplashScreen, using the activity as context.
     */
    private final void logout() {
        AppUtils.settings.clear();
        finishAffinity();
        AppUtils.INSTANCE.openActivity(getAppContext(), SplashScreen.class);
    }

    /**
     * Fires four requests again without adding observers, so results reach the observers attached
     * in onCreate. User details are requested with the stored user_name and password, which
     * onUserDetailsResult later checks against the returned password.
     */
    private final void refreshSessionData() {
        DashboardCountersLoader.INSTANCE.fetchDashboardCounters(getAppContext());

        UserDetailsRepository loader = UserDetailsRepository.instance;
        Context context = getAppContext();
        String e = AppUtils.settings.getString("user_name");
        String e2 = AppUtils.settings.getString("password");
        loader.fetchUserDetails(context, e, e2);

        PurchaseCodeLoader purchaseLoader = PurchaseCodeLoader.INSTANCE;
        Context context1 = getAppContext();
        String e3 = AppUtils.settings.getString("purchase_code");
        purchaseLoader.fetchPurchaseCode(context1, e3);

        SettingsRepository.instance.fetchSettings(getAppContext());
    }

    private final void handleLaunchState() {
        // Warn when running on a rooted device or an emulator.
        if (AppUtils.isDeviceRooted() || AppUtils.isEmulator(getAppContext())) {
            AppUtils.showRootDeviceDialog(getAppContext());
        }
    }

    /**
     * A pull gesture reruns refreshSessionData; the spinner is stopped by
     * onDashboardCountersResult or onUserDetailsResult.
     */
    private final void setupSwipeRefresh() {
        ((SwipeRefreshLayout) findCachedView(R.id.swipeRefresh)).setOnRefreshListener(() -> onSwipeRefresh(this));
    }

    /**
     * Static setter used by Companion; writes the flag that onResume reads.
     */
    public static final void setRefreshFlag(boolean pending) {
        sessionRefreshPending = pending;
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
     * versions skip the request.
     */
    private final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppSyncPermissions.askPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS});
        }
    }

    /**
     * Called from onCreate and again after a successful purchase-code result, so the header name,
     * footer visibility and counter label follow the latest stored values.
     */
    private final void updateDashboardUi() {
        // Apply business/session state to the top and footer shortcut areas.
        ((TextView) findCachedView(R.id.businessName)).setText(String.valueOf(AppUtils.settings.getString("business_name")));
        setAppContext(MainActivity.this);
        SplashScreen.Companion.setAppContext(this);
        AppUtils.settings = new AppSettings(this);
        // Only a role of exactly "admin" shows the customers and reports footers; any other role,
        // for example "staff", hides them with GONE so they take no space.
        if (AppUtils.settings.getString("role").equals("admin")) {
            ((LinearLayoutCompat) findCachedView(R.id.llFooterCustomers)).setVisibility(View.VISIBLE);
            ((LinearLayoutCompat) findCachedView(R.id.llFooterReports)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayoutCompat) findCachedView(R.id.llFooterCustomers)).setVisibility(View.GONE);
            ((LinearLayoutCompat) findCachedView(R.id.llFooterReports)).setVisibility(View.GONE);
        }
        // For app_type "attendance" the label reads "Users Today" and the today-reports card is
        // hidden; any other value restores the customer wording and shows the card.
        if (AppUtils.settings.getString("app_type").equals("attendance")) {
            ((TextView) findCachedView(R.id.customersTodays)).setText("Users Today");
            ((CardView) findCachedView(R.id.cardTodayReports)).setVisibility(View.GONE);
        } else {
            ((TextView) findCachedView(R.id.customersTodays)).setText("Customers Today");
            ((CardView) findCachedView(R.id.cardTodayReports)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Indefinite length keeps the prompt on screen until the user acts, since the downloaded
     * update is applied only when Install calls completeUpdate.
     */
    private final void showUpdateReadySnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "App is ready to update", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", view -> onInstallClick(this, view));
        snackbar.show();
    }

    /**
     * Looks a view up with findViewById only on its first request and serves later calls from the
     * map. A null lookup is not cached, so an id absent from the layout is searched again on every
     * call.
     */
    @Nullable
    public View findCachedView(int id) {

        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    /**
     * Handles the result of the flexible update flow started with request code 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns early for any other request code or a successful result; for example requestCode
        // 100 with RESULT_CANCELED falls through to the toast, while code 555 from the immediate
        // flow returns here.
        if (requestCode != 100 || resultCode == RESULT_OK) {
            return;
        }
        AppSyncToast.showToast(getAppContext(), "Update later");
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {

        super.onCreate(bundle);
        AppSyncChangeNavigationColor.change(this);
        // Bind main layout, dashboard actions, updates, and initial app state.
        setContentView(R.layout.activity_main);
        AppSyncInitialize.init(this);
        // appContext must be set before any getAppContext call below, including the loaders and
        // dialogs started later in this method.
        setAppContext(MainActivity.this);
        AppUtils.INSTANCE.setFragment(getSupportFragmentManager());
        // UI setup needs the content view set above; updateDashboardUi runs first so stored
        // business values show before any network result arrives.
        updateDashboardUi();
        setupCardClickListeners();
        setupNavigationDrawer();
        AppUtils.checkInternet(getAppContext());
        requestNotificationPermission();
        // Must run in onCreate because onResume and onDestroy both read the update manager it
        // creates.
        checkForAppUpdate();
        handleLaunchState();
        setupSwipeRefresh();
        // These fetch methods start requests and attach observers, except fetchUserDetails, which
        // only observes.
        fetchDashboardCounters();
        fetchUserDetails();
        fetchPurchaseCode();
        fetchSettings();
        fetchAppSettings();
    }

    @Override
    protected void onDestroy() {
        // Removes the same listener instance that checkForAppUpdate registered.
        getAppUpdateManager().unregisterListener(installStateListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeInProgressUpdate();
        // Performs at most one refresh per raised flag: clearing it right after refreshSessionData
        // makes later resumes skip the refresh until a caller raises it again.
        if (sessionRefreshPending) {
            refreshSessionData();
            sessionRefreshPending = false;
        }
    }

    /**
     * Returns the stored context, or throws an UninitializedPropertyAccessException naming
     * appContext when none was set.
     */
    @NotNull
    public final Context getAppContext() {
        Context context = appContext;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");


        return null;
    }

    /**
     * Same guard for the update manager, which exists only after checkForAppUpdate.
     */
    @NotNull
    public final AppUpdateManager getAppUpdateManager() {
        AppUpdateManager manager = appUpdateManager;
        if (manager != null) {
            return manager;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");


        return null;
    }

    public final void setAppContext(@NotNull Context context) {
        appContext = context;
    }

    public final void setAppUpdateManager(@NotNull AppUpdateManager updateManager) {
        appUpdateManager = updateManager;
    }

    /**
     * Back handling is passed to AppSyncBackPressed.enable; super is not called, so this method
     * does not itself finish the activity.
     */
    @Override
    public void onBackPressed() {
        AppSyncBackPressed.enable(this);
    }

    /**
     * Logout clears the session, and the update item opens the address read from the
     * google_play_url config key with the package name appended. Any item, known or not, closes
     * the drawer, and returning true marks the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_logout:
                logout();
                break;
            case R.id.nav_update_app:
                AppSyncOpenUrl.openUrl(getAppContext(), Configs.getValue(getAppContext(), "google_play_url") + "smart.tap.rappid.in");
                break;
        }

        ((DrawerLayout) findCachedView(R.id.drawerLayout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Close button of the server-expired dialog; finishes this activity and those below it with
     * the same affinity.
     */
    private static final void onExitClick(MainActivity activity, View view) {
        activity.finishAffinity();
    }

    /**
     * Renew button: formats a message with the stored purchase_code and passes it with a fixed
     * number to AppSyncWhatsappToNo.sendToNo.
     */
    private static final void onRenewClick(MainActivity activity, View view) {
        String formatted = String.format("Hello, Please renew my %s account: %s", new Object[]{"DemoApp", AppUtils.settings.getString("purchase_code")});
        AppSyncWhatsappToNo.sendToNo(activity.getAppContext(), "910000000000", formatted);
    }

    private static final void onSwipeRefresh(MainActivity activity) {
        activity.refreshSessionData();
    }

    /**
     * Only the DOWNLOADED status prompts; other install states such as downloading or installing
     * are ignored here.
     */
    private static final void onInstallStateChanged(MainActivity activity, InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showUpdateReadySnackbar();
        }
    }

    /**
     * completeUpdate applies the flexible update that the listener reported as downloaded.
     */
    private static final void onInstallClick(MainActivity activity, View view) {
        activity.getAppUpdateManager().completeUpdate();
    }

    /**
     * Reports, Accounts and Settings share one pattern: set the title and start URL on
     * WebviewActivity.SharedState, then open WebviewActivity.
     */
    private static final void onReportsClick(MainActivity activity, View view) {
        WebviewActivity.SharedState next = WebviewActivity.SharedState;
        next.setAppTitle("Reports");
        // The query carries purchase_code, userid and role from the settings store; with values
        // ABC, 7 and admin the text after nfcMessBaseUrl becomes
        // reports/index?purchase_code=ABC&userid=7&role=admin.
        String str = AppUtils.nfcMessBaseUrl + "reports/index?purchase_code=" + AppUtils.settings.getString("purchase_code") + "&userid=" + AppUtils.settings.getString("userid") + "&role=" + AppUtils.settings.getString("role");
        next.setStartUrl(str);

        AppUtils.INSTANCE.openActivity(activity.getAppContext(), WebviewActivity.class);
    }

    private static final void onAccountsClick(MainActivity activity, View view) {
        WebviewActivity.SharedState next = WebviewActivity.SharedState;
        next.setAppTitle("Accounts");
        String str = AppUtils.nfcMessBaseUrl + "accounts/index?purchase_code=" + AppUtils.settings.getString("purchase_code") + "&userid=" + AppUtils.settings.getString("userid") + "&role=" + AppUtils.settings.getString("role");
        next.setStartUrl(str);
        AppUtils.INSTANCE.openActivity(activity.getAppContext(), WebviewActivity.class);
    }

    private static final void onSettingsClick(MainActivity activity, View view) {
        WebviewActivity.SharedState next = WebviewActivity.SharedState;
        next.setAppTitle("Settings");
        String str = AppUtils.nfcMessBaseUrl + "settings/index?purchase_code=" + AppUtils.settings.getString("purchase_code") + "&userid=" + AppUtils.settings.getString("userid") + "&role=" + AppUtils.settings.getString("role");
        next.setStartUrl(str);
        AppUtils.INSTANCE.openActivity(activity.getAppContext(), WebviewActivity.class);
    }

    private static final void onSalesHistoryClick(MainActivity activity, View view) {
        WebviewActivity.SharedState next = WebviewActivity.SharedState;
        next.setAppTitle("Sales History");
        // Unlike the other pages, sales history also sends a fixed mobile=na parameter before
        // role.
        String str = AppUtils.nfcMessBaseUrl + "history/index?purchase_code=" + AppUtils.settings.getString("purchase_code") + "&userid=" + AppUtils.settings.getString("userid") + "&mobile=na&role=" + AppUtils.settings.getString("role");
        next.setStartUrl(str);
        AppUtils.INSTANCE.openActivity(activity.getAppContext(), WebviewActivity.class);
    }

    private static final void onNfcReadClick(MainActivity activity, View view) {
        AppUtils.INSTANCE.openActivity(activity.getAppContext(), NFCread.class);
    }

    private static final void onCustomersClick(MainActivity activity, View view) {
        AppUtils.INSTANCE.openActivity(activity.getAppContext(), Customers.class);
    }

    /**
     * The today card reuses the sales-history card's click, so both open the same Sales History
     * page.
     */
    private static final void onTodayCardClick(MainActivity activity, View view) {
        ((CardView) activity.findCachedView(R.id.cardSalesHistory)).callOnClick();
    }

    /**
     * Closes the update bottom sheet without updating.
     */
    private static final void onUpdateDialogDismiss(MainActivity activity, View view) {
        AppSyncBottomSheetDialog.dismiss(activity.getAppContext());
    }

    /**
     * Alternative to the store: opens a direct APK download address.
     */
    private static final void onDownloadApkClick(MainActivity activity, View view) {
        AppSyncOpenUrl.openUrl(activity.getAppContext(), "https://downloads.example/app/assets/files/app.apk");
    }

    /**
     * Opens the store listing through an intent, built from the google_play_url config value and
     * the package name.
     */
    private static final void onPlayStoreClick(MainActivity activity, View view) {
        AppSyncOpenUrl.openUrlViaIntent(activity.getAppContext(), Configs.getValue(activity.getAppContext(), "google_play_url") + "smart.tap.rappid.in");
    }

    /**
     * Update-info callback from checkForAppUpdate; only an available update that allows the
     * FLEXIBLE type starts a flow, with request code 100, which onActivityResult checks.
     */
    private static final void onAppUpdateInfo(MainActivity activity, AppUpdateInfo appUpdateInfo) {
        // Start a flexible update when one is available.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                activity.getAppUpdateManager().startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 100);
                return;
            } catch (IntentSender.SendIntentException e) {
                // The log tag joins "Hulk-", the class name and AppUtils.currentLineNumber(); the
                // no-update log below uses the same shape.
                StringBuilder sb = new StringBuilder();
                sb.append("Hulk-");
                sb.append(activity.getClass().getName());
                sb.append("-");
                sb.append(AppUtils.currentLineNumber());
                Log.wtf(sb.toString(), "err:" + e);
                e.printStackTrace();
                return;
            }
        }
        // Reached when no flexible flow can start, for example when updateAvailability is
        // UPDATE_NOT_AVAILABLE; logs the available version code.
        String str = "Hulk-" + activity.getClass().getName() + "-" + AppUtils.currentLineNumber();
        Log.wtf(str, "App is updated : " + appUpdateInfo.availableVersionCode());
    }

    /**
     * Resume callback: when a developer-triggered update is already in progress, the IMMEDIATE
     * flow is restarted with request code 555.
     */
    private static final void onInProgressUpdateInfo(MainActivity activity, AppUpdateInfo appUpdateInfo) {
        // Resume an immediate update that is already in progress.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                activity.getAppUpdateManager().startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 555);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null check skips the null that this handler writes back into the LiveData. Setting null
     * notifies this observer again and keeps a later observer on the singleton from receiving the
     * old result.
     */
    private static final void onUserDetailsResult(MainActivity activity, UserDetailsReq userDetailsReq) {
        if (userDetailsReq != null) {
            UserDetailsRepository.instance.getUserDetailsLiveData().setValue(null);
            ((SwipeRefreshLayout) activity.findCachedView(R.id.swipeRefresh)).setRefreshing(false);
            AppSyncPleaseWait.stopDialog(activity.getAppContext());
            if (userDetailsReq.getStatus()) {
                // The session stays only when status is true and the stored password equals the
                // returned one. A changed password, such as "old" stored against "new" returned,
                // shows the login message and logs out, and a false status logs out too.
                if (AppUtils.settings.getString("password").equals(userDetailsReq.getUserDetailsResponse().getPassword())) {
                    return;
                }
                AppSyncToast.showToast(activity.getAppContext(), "Session expired, Login again");
                activity.logout();
                return;
            }
            AppSyncToast.showToast(activity.getAppContext(), "Session expired");
            activity.logout();
        }
    }

    private static final void onSettingsResult(MainActivity activity, SettingsReq settingsReq) {
        if (settingsReq != null) {
            // The null written here comes straight back to this handler and returns at the check
            // above.
            SettingsRepository.instance.getSettingsLiveData().setValue(null);
            AppSyncPleaseWait.stopDialog(activity.getAppContext());
            // A failed status leaves the previously stored feature values unchanged.
            if (settingsReq.getStatus()) {
                AppUtils.settings.putString("thermal_printer", settingsReq.getSettingsResponse().getThermalPrinter());
                AppUtils.settings.putString("nfc_reader", settingsReq.getSettingsResponse().getNfc_reader());
                AppUtils.settings.putString("remark_suggestions", settingsReq.getSettingsResponse().getRemark_suggestions());
                AppUtils.settings.putString("customer_mobile_otp", settingsReq.getSettingsResponse().getCustomer_mobile_otp());
                AppUtils.settings.putString("customer_image_option", settingsReq.getSettingsResponse().getCustomer_image_option());
                AppUtils.settings.putString("auto_cutter", settingsReq.getSettingsResponse().getAuto_cutter());
                AppUtils.settings.putString("printer_size", settingsReq.getSettingsResponse().getPrinter_size());
            }
        }
    }

    /**
     * Clears the LiveData, stops the spinner and wait dialog, then on success writes today's
     * customer and sales totals as text through String.valueOf.
     */
    private static final void onDashboardCountersResult(MainActivity activity, DashboardCountersReq dashboardCountersReq) {
        if (dashboardCountersReq != null) {
            DashboardCountersLoader.INSTANCE.getDashboardLiveData().setValue(null);
            ((SwipeRefreshLayout) activity.findCachedView(R.id.swipeRefresh)).setRefreshing(false);
            AppSyncPleaseWait.stopDialog(activity.getAppContext());
            if (dashboardCountersReq.getStatus()) {
                ((TextView) activity.findCachedView(R.id.todayCustomers)).setText(String.valueOf(dashboardCountersReq.getDashboardCountersResponse().getTotalCustomersToday()));
                ((TextView) activity.findCachedView(R.id.todaySales)).setText(String.valueOf(dashboardCountersReq.getDashboardCountersResponse().getTotalSalesToday()));
            }
        }
    }

    /**
     * On success it stores the business name, description and app type, may show the expired
     * dialog, then reapplies the dashboard UI so the new values appear; a false status logs out.
     */
    private static final void onPurchaseCodeResult(MainActivity activity, PurchaseCodeReq purchaseCodeReq) {
        if (purchaseCodeReq != null) {
            AppSyncPleaseWait.stopDialog(activity.getAppContext());
            if (purchaseCodeReq.getStatus()) {
                AppUtils.settings.putString("business_name", String.valueOf(purchaseCodeReq.getPurchaseCodeResponse().getBusinessName()));
                AppUtils.settings.putString("business_description", String.valueOf(purchaseCodeReq.getPurchaseCodeResponse().getBusiness_description()));
                AppUtils.settings.putString("app_type", String.valueOf(purchaseCodeReq.getPurchaseCodeResponse().getApp_type()));
                // A negative server day count means the server plan has expired.
                if (StringsKt.contains(purchaseCodeReq.getPurchaseCodeResponse().getServer_days(), "-", false)) {
                    // A server_days value of "-3" contains "-" and opens the dialog; "12" does
                    // not.
                    activity.showServerExpiredDialog();
                }
                activity.updateDashboardUi();
                return;
            }
            activity.logout();
        }
    }

    /**
     * Fills the update bottom sheet: currentVersion shows the fixed "21" that onAppSettingsResult
     * compares with, requiredVersion shows the server's code, and the three controls dismiss the
     * sheet, download the APK or open the store.
     */
    private final void showUpdateDialog(AppSettingsReq appSettingsReq) {
        AppSyncBottomSheetDialog.showSquared(getAppContext(), R.layout.dialog_update_app, true);
        View view = AppSyncBottomSheetDialog.view2;
        ((TextView) view.findViewById(R.id.title)).setText("Update app needed");
        ((TextView) view.findViewById(R.id.currentVersion)).setText("21");
        ((TextView) view.findViewById(R.id.requiredVersion)).setText(String.valueOf(appSettingsReq.getAppSettingsResponse().getVersionCode()));
        ((ImageView) view.findViewById(R.id.close)).setOnClickListener(view2 -> onUpdateDialogDismiss(this, view2));
        ((TextView) view.findViewById(R.id.txtDownloadApk)).setOnClickListener(view2 -> onDownloadApkClick(this, view2));
        ((Button) view.findViewById(R.id.btnPlayStore)).setOnClickListener(view2 -> onPlayStoreClick(this, view2));
    }

    /**
     * Follows the clear-then-stop-dialog pattern. The version code goes through Integer.parseInt,
     * so a non-numeric value throws NumberFormatException; "22" opens the dialog while "21" does
     * nothing.
     */
    private static final void onAppSettingsResult(MainActivity activity, AppSettingsReq appSettingsReq) {
        if (appSettingsReq != null) {
            AppSettingsLoader.INSTANCE.getSettingsLiveData().setValue(null);
            AppSyncPleaseWait.stopDialog(activity.getAppContext());

            if (appSettingsReq.getStatus()) {
                // Offer an update when the server reports a version code above 21.
                if (Integer.parseInt(appSettingsReq.getAppSettingsResponse().getVersionCode()) > 21) {
                    activity.showUpdateDialog(appSettingsReq);
                }
            }
        }
    }

    /**
     * Shows the server-expired dialog over a translucent color; its close icon finishes the
     * activities and its button sends a renewal message.
     */
    private final void showServerExpiredDialog() {
        AppSyncCustomDialog.showDialog(getAppContext(), R.layout.dialog_server_expired, R.color.BlackTransparent, false);
        View view = AppSyncCustomDialog.view2;
        MainActivity activity = this;
        ((ImageView) view.findViewById(R.id.imgClose)).setOnClickListener(view2 -> onExitClick(activity, view2));
        ((Button) view.findViewById(R.id.txtRenwalServer)).setOnClickListener(view2 -> onRenewClick(activity, view2));
    }

    /**
     * Static holder exposing the refresh-flag setter to other classes.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Public constructor used by the static Companion field; its argument is ignored.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Raising the flag makes the next MainActivity resume reload counters, user details,
         * purchase code and settings.
         */
        public final void setSessionRefreshPending(boolean pending) {
            MainActivity.setRefreshFlag(pending);
        }
    }
}
