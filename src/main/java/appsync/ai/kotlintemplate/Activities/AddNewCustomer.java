/*
 * Android screen that creates or edits a customer record whose card id comes from an NFC tag's UID
 * or from an external reader typing into the card field. A static edit flag, set through Companion
 * before launch, decides how initForm fills the form, and onCreate then wires the buttons and
 * observes the shared save-response LiveData in Requests. The scan button checks the mobile number
 * and enables foreground dispatch, and onNewIntent turns the tag UID into colon-separated hex and
 * reveals the save button. Save sends the form to Requests.saveCustomer, and the observer closes
 * the screen once the server reports success.
 */
package appsync.ai.kotlintemplate.Activities;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.gson.JsonObject;
import com.teamup.app_sync.AppSyncBackkgroundTint;
import com.teamup.app_sync.AppSyncChangeNavigationColor;
import com.teamup.app_sync.AppSyncDialog;
import com.teamup.app_sync.AppSyncKeyboardSettings;
import com.teamup.app_sync.AppSyncPleaseWait;
import com.teamup.app_sync.AppSyncTextUtils;
import com.teamup.app_sync.AppSyncToast;

import java.util.LinkedHashMap;
import java.util.Map;

import api.Requests;
import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

public final class AddNewCustomer extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance and keeps its value until setEditMode is called
     * again; initForm and the save click both read it.
     */
    private static boolean editMode;
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Holds the activity itself once onCreate runs; toasts, dialogs and tints use it, so
     * getAppContext returns null if called earlier.
     */
    public Context appContext;
    @Nullable
    private NfcAdapter nfcAdapter;
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    @NotNull
    private String mobile = "";
    /**
     * Written by the save click, by onNewIntent and by the reader's delayed commit; the save click
     * re-reads it from the field, so the field text is what gets sent.
     */
    @NotNull
    private String cardId = "";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSyncChangeNavigationColor.change(this);
        setContentView(R.layout.activity_add_new_customer);

        // Must come before initForm, setupButtons and checkNfcSupport, which all call
        // getAppContext.
        setAppContext(this);

        initForm();
        setupButtons();
        checkNfcSupport();

        observeSaveResult();

        // When the stored "nfc_reader" setting is "1", the reader layout is shown and the card
        // field is set up for typed input; any other value hides it.
        if (AppUtils.settings.getString("nfc_reader").equals("1")) {
            ((LinearLayoutCompat) findView(R.id.nfcReaderLayout)).setVisibility(View.VISIBLE);
            setupNfcReader();
        } else {
            ((LinearLayoutCompat) findView(R.id.nfcReaderLayout)).setVisibility(View.GONE);
        }
    }

    // Observer for both create and edit
    private void observeSaveResult() {

        Requests.INSTANCE.getSaveCustomerResponse().observe(this, (JsonObject apiResponse) -> {

            if (apiResponse != null) {
                // LiveData replays its latest value to new observers, so resetting it to null
                // stops a later screen from acting on this response again; the null check above
                // skips that reset emission.
                Requests.INSTANCE.getSaveCustomerResponse().setValue(null);

                AppSyncPleaseWait.stopDialog(getAppContext());

                AppSyncToast.showToast(getAppContext(), String.valueOf(apiResponse.get("message").getAsString()));

                // Only a true status refreshes the customer list and closes the screen; otherwise
                // the screen stays open after the message toast.
                if (apiResponse.get("status").getAsBoolean()) {

                    Customers.Companion.setNeedsRefresh(true);
                    finish();
                }
            }
        });
    }

    // ==========================================
    // NFC READER
    // ==========================================
    private void setupNfcReader() {

        ((EditText) findView(R.id.cardIdInput)).setShowSoftInputOnFocus(false);
        ((EditText) findView(R.id.cardIdInput)).setInputType(InputType.TYPE_NULL);
        ((EditText) findView(R.id.cardIdInput)).setOnTouchListener((v, event) -> {
            // Consuming the touch blocks manual editing, and clearing focus fires the focus
            // listener below, which takes focus straight back so reader input keeps landing here.
            v.clearFocus();
            return true;
        });

        ((EditText) findView(R.id.cardIdInput)).addTextChangedListener(new TextWatcher() {

            // Debounce state: the commit waiting to run after input goes quiet.
            @Nullable
            private Runnable pendingRunnable;
            @NotNull
            private final Handler handler = new Handler();

            @Override
            public void afterTextChanged(@NotNull Editable editable) {}

            @Override
            public void beforeTextChanged(@NotNull CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(@NotNull CharSequence charSequence, int start, int before, int count) {

                if (findView(R.id.cardIdInput).getVisibility() == View.VISIBLE) {

                    // Each text change cancels the waiting commit, so only the last change after a
                    // quiet second takes effect; eight characters typed 20 ms apart yield one
                    // commit, 1000 ms after the eighth.
                    if (pendingRunnable != null) {
                        handler.removeCallbacks(pendingRunnable);
                    }

                    // Input from an external reader arrives as typed text; wait until it settles
                    String userIn = ((EditText) findView(R.id.cardIdInput)).getText().toString().trim().replace(" ", "");

                    // The commit is posted only when AppSyncTextUtils accepts the cleaned text,
                    // with spaces removed.
                    if (AppSyncTextUtils.check_empty_and_null(userIn)) {

                        pendingRunnable = () -> {

                            // Uses the text captured when this runnable was posted; earlier
                            // runnables were cancelled, so this is the final value.
                            setCardId(userIn);
                            ((TextView) findView(R.id.nfcStatusText)).setText("Successfully assigned to NFC tag!");
                            AppSyncBackkgroundTint.setBackgroundTint(R.color.white, (Button) findView(R.id.scanButton), getAppContext());
                            AppSyncToast.showToast(getAppContext(), "NFC tag assigned successfully!");
                            ((Button) findView(R.id.saveButton)).setVisibility(View.VISIBLE);
                        };

                        handler.postDelayed(pendingRunnable, 1000L);
                    }
                }
            }
        });

        ((EditText) findView(R.id.cardIdInput)).setOnFocusChangeListener((v, hasFocus) -> {
            // Keeps focus pinned on the card field while it is visible, and hides the soft
            // keyboard whenever it regains focus.
            if (!hasFocus) ((EditText) findView(R.id.cardIdInput)).requestFocus();
            else AppSyncKeyboardSettings.hideKeyBoard(getAppContext());
        });
    }

    // ==========================================
    // BUTTONS
    // ==========================================
    private void setupButtons() {

        ((Button) findView(R.id.scanButton)).setOnClickListener(view -> {
            ((EditText) findView(R.id.cardIdInput)).setText("");
            ((EditText) findView(R.id.cardIdInput)).setFocusable(true);
            ((EditText) findView(R.id.cardIdInput)).setEnabled(true);
            ((EditText) findView(R.id.cardIdInput)).requestFocus();
            // Dispatch is enabled only after the mobile check passes, so tags are not captured
            // before a number is entered.
            validateMobile();
        });

        ((Button) findView(R.id.saveButton)).setOnClickListener(view -> {

            // Fields are read again at save time rather than relying on values stored by the NFC
            // or reader paths.
            mobile = ((EditText) findView(R.id.mobileInput)).getText().toString().trim();
            String fullName = ((EditText) findView(R.id.nameInput)).getText().toString();
            cardId = ((EditText) findView(R.id.cardIdInput)).getText().toString();

            // Any state other than male checked, including neither radio checked, sends "female".
            String gender = ((RadioButton) findView(R.id.maleRadio)).isChecked() ? "male" : "female";

            // && short-circuits, so with both fields empty only the card id message appears.
            if (AppSyncTextUtils.check_empty_and_null(cardId, getAppContext(), "card_id required") &&
                    AppSyncTextUtils.check_empty_and_null(mobile, getAppContext(), "Mobile required")) {

                // Edit mode needs Customers.Companion.getSelectedCustomer to be set, since its id
                // marks the record to update.
                if (editMode) {

                    // === EDIT ===
                    AppSyncPleaseWait.showDialog(getAppContext(), "updating..", true);

                    Requests.INSTANCE.saveCustomer(
                            getAppContext(),
                            mobile,
                            fullName,
                            cardId,
                            gender,
                            "yes",                                                 // is_update
                            Customers.Companion.getSelectedCustomer().getId()      // existing customer id
                    );

                } else {

                    // === ADD ===
                    AppSyncPleaseWait.showDialog(getAppContext(), "adding..", true);

                    Requests.INSTANCE.saveCustomer(
                            getAppContext(),
                            mobile,
                            fullName,
                            cardId,
                            gender,
                            "no",
                            ""
                    );
                }
            }
        });
    }

    private void checkNfcSupport() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The dialog appears only when there is no adapter and the setting is "0"; with the
        // external reader, missing NFC hardware is not reported.
        if (nfcAdapter == null && AppUtils.settings.getString("nfc_reader").equals("0")) {
            AppSyncDialog.showDialog(getAppContext(), "Error", "NFC not supported on this device", "ok");
        }
    }

    // ==========================================
    // SET DATA FOR EDIT OR ADD
    // ==========================================
    private void initForm() {

        ((Button) findView(R.id.saveButton)).setVisibility(View.GONE);

        // Edit mode prefills from the selected customer, locks the mobile field and shows save at
        // once because a card id already exists; add mode keeps save hidden until a card is
        // captured.
        if (editMode) {

            ((EditText) findView(R.id.nameInput)).setText(String.valueOf(Customers.Companion.getSelectedCustomer().getCustName()));
            ((EditText) findView(R.id.mobileInput)).setText(String.valueOf(Customers.Companion.getSelectedCustomer().getMobile()));
            ((EditText) findView(R.id.cardIdInput)).setText(String.valueOf(Customers.Companion.getSelectedCustomer().getCardId()));

            ((EditText) findView(R.id.mobileInput)).setEnabled(false);

            ((RadioButton) findView(
                    Customers.Companion.getSelectedCustomer().getGender().equals("male") ? R.id.maleRadio : R.id.femaleRadio
            )).setChecked(true);

            ((Button) findView(R.id.saveButton)).setVisibility(View.VISIBLE);
            ((Button) findView(R.id.saveButton)).setText("Update customer");

        } else {

            ((EditText) findView(R.id.mobileInput)).setEnabled(true);
            ((Button) findView(R.id.saveButton)).setVisibility(View.GONE);
            ((Button) findView(R.id.saveButton)).setText("Create new customer");
        }
    }

    private void validateMobile() {

        mobile = ((EditText) findView(R.id.mobileInput)).getText().toString().trim();

        if (AppSyncTextUtils.check_empty_and_null(mobile, getAppContext(), "Mobile required")) {
            enableNfcDispatch();
        }
    }

    // ==========================================
    // NFC HELPERS
    // ==========================================
    @SuppressWarnings("deprecation")
    @Override
    protected void onNewIntent(@NotNull Intent intent) {
        super.onNewIntent(intent);

        // Uses the deprecated single-argument getParcelableExtra, hence the suppression on this
        // method.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (tag != null) {
            byte[] uidBytes = tag.getId();
            cardId = bytesToHex(uidBytes);
            ((EditText) findView(R.id.cardIdInput)).setText(String.valueOf(cardId));

            if (AppSyncTextUtils.check_empty_and_null(cardId)) {

                ((TextView) findView(R.id.nfcStatusText)).setText("Successfully assigned to NFC tag!");
                AppSyncBackkgroundTint.setBackgroundTint(R.color.white, (Button) findView(R.id.scanButton), getAppContext());
                AppSyncToast.showToast(getAppContext(), "NFC tag assigned successfully!");
                ((Button) findView(R.id.saveButton)).setVisibility(View.VISIBLE);

                // Stopping dispatch after a good read keeps further taps from overwriting the
                // captured id.
                disableNfcDispatch();

            } else {

                ((TextView) findView(R.id.nfcStatusText)).setText("Failed to assign to NFC tag.");
                AppSyncToast.showToast(getAppContext(), "Failed to write NFC tag");
            }
        }
    }

    private void enableNfcDispatch() {

        // SINGLE_TOP sends the tag intent to this running instance through onNewIntent instead of
        // opening a new screen.
        Intent intent = new Intent(this, AddNewCustomer.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_MUTABLE lets the system add the tag extras to this intent when it fires.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_MUTABLE
        );

        IntentFilter[] filters = {new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};

        String[][] techList = {{Ndef.class.getName()}};

        // Without an adapter nothing is registered, but the status text and tint still change.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techList);
        }

        ((TextView) findView(R.id.nfcStatusText)).setText("Tap your NFC card now...");
        AppSyncBackkgroundTint.setBackgroundTint(com.teamup.app_sync.R.color.Green_Apple, (Button) findView(R.id.scanButton), getAppContext());
    }

    private void disableNfcDispatch() {
        // Exceptions are swallowed, so onPause and the post-read call never fail here.
        try {
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception ignored) {}
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two uppercase hex digits plus a colon; the Byte argument is
            // formatted unsigned, so {0x04, 0xA1, 0x3F} gives "04:A1:3F:".
            sb.append(String.format("%02X:", b));
        }
        // Drops the trailing colon, turning "04:A1:3F:" into "04:A1:3F".
        return sb.toString().substring(0, sb.length() - 1);
    }

    public final void setCardId(@NotNull String cardId) {
        this.cardId = cardId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch has to be released before the activity leaves the foreground; it is
        // not re-enabled on resume, so the user must press scan again.
        disableNfcDispatch();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the fade animation after the back press has finished the activity.
        AppUtils.applyFadeTransition(this);
    }

    @Nullable
    public View findView(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @NotNull
    public final Context getAppContext() {
        return appContext;
    }

    public final void setAppContext(@NotNull Context appContext) {
        this.appContext = appContext;
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Call before starting the activity, because onCreate reads the flag while building the
         * form.
         */
        public static void setEditMode(boolean editMode) {
            AddNewCustomer.editMode = editMode;
        }
    }
}
