/*
 * Collects a user name and password, checks that both are present, and asks UserDetailsRepository
 * to fetch the user's details while a wait dialog is shown. The result arrives asynchronously
 * through the repository's LiveData, which is observed for this activity's lifecycle.
 * handleLoginResult then stores the returned id and role, plus the entered credentials, in
 * AppUtils.settings before switching to MainActivity. The sign-up link instead clears the login
 * flag and opens Purchasecode, and the header shows the stored business name.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import appsync.ai.kotlintemplate.Reqs.UserDetailsReq;

import com.teamup.app_sync.AppSyncChangeNavigationColor;
import com.teamup.app_sync.AppSyncPleaseWait;
import com.teamup.app_sync.AppSyncTextUtils;
import com.teamup.app_sync.AppSyncToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.requests.UserDetailsRepository;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

import kotlin.text.StringsKt;

public final class Login extends AppCompatActivity {

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public Context appContext;
    /**
     * Trimmed values from the last login click. handleLoginResult saves these rather than the text
     * fields, so they are set before fetchUserDetails is called.
     */
    @NotNull
    private String userName = "";
    @NotNull
    private String password = "";

    /**
     * Registers with this activity as lifecycle owner, so results are delivered only while it is
     * active, and the observer is removed when it is destroyed.
     */
    private final void observeUserDetails() {
        UserDetailsRepository.instance.getUserDetailsLiveData().observe(this, (req) -> handleLoginResult(Login.this, req));
    }

    /**
     * Null values are ignored. Resetting the LiveData to null at once keeps the same response from
     * being delivered again, for example to a new observer after the activity is recreated; that
     * reset itself reaches this method as null. The wait dialog closes and the server message
     * shows on both success and failure, but only a true status saves the session and moves to
     * MainActivity. Otherwise the user stays here to retry.
     */
    private static final void handleLoginResult(Login login, UserDetailsReq req) {

        if (req != null) {
            UserDetailsRepository.instance.getUserDetailsLiveData().setValue(null);
            AppSyncPleaseWait.stopDialog(login.getAppContext());
            AppSyncToast.showToast(login.getAppContext(), String.valueOf(req.getMessage()));
            if (req.getStatus()) {
                AppUtils.settings.putString("userid", req.getUserDetailsResponse().getId());
                AppUtils.settings.putString("role", req.getUserDetailsResponse().getRole());
                AppUtils.settings.putString("user_name", login.userName);
                AppUtils.settings.putString("password", login.password);
                AppUtils.settings.putBoolean("login", true);
                login.finish();
                AppUtils.INSTANCE.openActivity(login.getAppContext(), MainActivity.class);
            }
        }

    }

    private final void bindListeners() {
        ((Button) this.findCachedView(R.id.login_btn)).setOnClickListener((view) -> onLoginClicked(Login.this, view));
        ((TextView) this.findCachedView(R.id.createlink)).setOnClickListener((view) -> onSignUpClicked(Login.this, view));
    }

    /**
     * The && short-circuits, so the password check and its message run only when the user name
     * passes, and each check gets the message to report for a missing value. The request starts
     * only when both checks pass.
     */
    private static final void onLoginClicked(Login login, View view) {
        login.userName = StringsKt.trim((CharSequence) ((EditText) login.findCachedView(R.id.email)).getText().toString()).toString();
        login.password = StringsKt.trim((CharSequence) ((EditText) login.findCachedView(R.id.password)).getText().toString()).toString();
        if (AppSyncTextUtils.check_empty_and_null(login.userName, login.getAppContext(), "User Name required") && AppSyncTextUtils.check_empty_and_null(login.password, login.getAppContext(), "password required")) {
            AppSyncPleaseWait.showDialog(login.getAppContext(), "verifying..", true);
            UserDetailsRepository.instance.fetchUserDetails(login.getAppContext(), login.userName, login.password);
        }

    }

    /**
     * Clears the stored login flag before closing this screen and opening Purchasecode.
     */
    private static final void onSignUpClicked(Login login, View view) {
        AppUtils.settings.putBoolean("login", false);
        login.finish();
        AppUtils.INSTANCE.openActivity(login.getAppContext(), Purchasecode.class);
    }

    private final void showBusinessName() {
        ((TextView) this.findCachedView(R.id.headertxt)).setText(String.valueOf(AppUtils.settings.getString("business_name")));
    }

    @Nullable
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }

    @NotNull
    public final Context getAppContext() {
        return this.appContext;
    }

    public final void setAppContext(@NotNull Context context) {
        this.appContext = context;
    }

    /**
     * setContentView must come before showBusinessName and bindListeners, which look views up in
     * the layout, and appContext is set before any handler can use it.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSyncChangeNavigationColor.change(this);
        this.setContentView(R.layout.activity_login);
        this.setAppContext(this);
        this.showBusinessName();
        this.bindListeners();
        this.observeUserDetails();
    }
}
