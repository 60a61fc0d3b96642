/*
 * Verifies a purchase code entered by the user. Submitting stores the text, shows a wait dialog
 * and asks PurchaseCodeLoader to fetch a result. The result comes back through the loader's
 * LiveData, which is observed for this activity's lifecycle. When it arrives, the dialog closes
 * and the server message is shown, and an accepted code leads to saved settings and the login
 * screen. The purchaseCode field carries the submitted text from the request to the response
 * handler.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import appsync.ai.kotlintemplate.Reqs.PurchaseCodeReq;

import com.teamup.app_sync.AppSyncChangeNavigationColor;
import com.teamup.app_sync.AppSyncPleaseWait;
import com.teamup.app_sync.AppSyncTextUtils;
import com.teamup.app_sync.AppSyncToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.requests.PurchaseCodeLoader;

import app.network.AppUtils;

import resources.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

public final class Purchasecode extends AppCompatActivity {

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public Context appContext;

    @NotNull
    private String purchaseCode = "";

    private final void observePurchaseResult() {
        // With this activity as owner, results are delivered only while it is started, and the
        // observer is removed when it is destroyed.
        PurchaseCodeLoader.INSTANCE.getPurchaseCodeLiveData().observe(this, purchaseCodeReq -> Purchasecode.onPurchaseResult(Purchasecode.this, purchaseCodeReq));
    }

    // On a valid code, stores the business details and moves on to the login screen.
    private static final void onPurchaseResult(Purchasecode this$0, PurchaseCodeReq purchaseCodeReq) {
        // A null value is ignored.
        if (purchaseCodeReq != null) {
            AppSyncPleaseWait.stopDialog(this$0.getAppContext());
            AppSyncToast.showToast(this$0.getAppContext(), String.valueOf(purchaseCodeReq.getMessage()));
            // On a false status the screen stays open with the message shown, so the user can
            // correct the code and submit again.
            if (purchaseCodeReq.getStatus()) {
                AppUtils.settings.putString("purchase_code", this$0.purchaseCode);
                AppUtils.settings.putString("business_name", String.valueOf(purchaseCodeReq.getPurchaseCodeResponse().getBusinessName()));
                AppUtils.settings.putString("app_type", String.valueOf(purchaseCodeReq.getPurchaseCodeResponse().getApp_type()));
                // Finishing before opening Login keeps this screen off the back stack.
                this$0.finish();
                AppUtils.INSTANCE.openActivity(this$0.getAppContext(), Login.class);
            }
        }
    }

    private final void setupSubmitListener() {
        ((Button) getViewById(ResourceIds.verifyButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Purchasecode.onSubmitClick(Purchasecode.this, view);
            }
        });
    }

    private static final void onSubmitClick(Purchasecode this$0, View it) {
        this$0.submitPurchaseCode();
    }

    private final void submitPurchaseCode() {
        String code = ((EditText) getViewById(ResourceIds.purchaseCodeInput)).getText().toString();
        this.purchaseCode = code;
        // The request is sent only when AppSyncTextUtils.check_empty_and_null accepts the text;
        // otherwise nothing visible happens.
        if (AppSyncTextUtils.check_empty_and_null(code)) {
            AppSyncPleaseWait.showDialog(getAppContext(), "Verifying purchase code..");
            PurchaseCodeLoader.INSTANCE.fetchPurchaseCode(getAppContext(), this.purchaseCode);
        }
    }

    /**
     * Caches found views by id so findViewById runs once per id; a missing view returns null
     * uncached, so it is looked up again next time.
     */
    @Nullable
    public View getViewById(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            View viewById = findViewById(id);
            if (viewById == null) {
                return null;
            }
            map.put(id, viewById);
            view = viewById;
        }
        return view;
    }

    @NotNull
    public final Context getAppContext() {
        Context context = this.appContext;
        if (context != null) {
            return context;
        }
        throw new IllegalStateException("appContext has not been initialized");
    }

    public final void setAppContext(@NotNull Context context) {
        this.appContext = context;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        AppSyncChangeNavigationColor.change(this);
        setContentView(R.layout.activity_purchasecode);
        // Set before the listener and observer are registered, since their callbacks read the
        // context through getAppContext.
        setAppContext(this);
        setupSubmitListener();
        observePurchaseResult();
    }
}
