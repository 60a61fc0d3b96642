/*
 * Shows a numeric keypad screen that builds a passcode in a text field and lets the user continue
 * only when it matches the static passcode. Each digit key appends its own label text to the
 * field, and every text change goes through a TextWatcher into updateSubmitButton, which enables
 * or dims the submit button. Submitting compares the trimmed input with passcode. A match shows a
 * success image and closes the screen after three seconds; a mismatch shows an error popup and
 * clears the field. The shared static finishAffinityOnExit flag decides how the screen closes, and
 * views are looked up through a per-instance cache.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teamup.app_sync.AppSyncTextUtils;
import com.teamup.app_sync.AppSyncToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.network.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

import kotlin.text.StringsKt;

public final class LockerPasscode extends AppCompatActivity {

    @NotNull
    public static final Companion companion = new Companion();

    /**
     * Expected passcode, shared by every instance; verifyPasscode compares the trimmed input
     * against it with equals, so a match must be exact and case-sensitive.
     */
    @NotNull
    private static String passcode = "";
    /**
     * When true, the on-screen back icon, the success path and the not-ready check use
     * finishAffinity, which also closes the activities below this one in the same task; when
     * false, they finish only this activity.
     */
    private static boolean finishAffinityOnExit = true;
    /**
     * Maps view ids to views already found, and is filled lazily by findCachedView.
     */
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Set to the activity itself in onCreate before any helper reads it through getAppContext; the
     * toasts, popups and fade transition all use it.
     */
    public Context appContext;
    @NotNull
    private String enteredPasscode = "";

    private static final void appendTwo(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.two_txt));
    }

    private static final void appendThree(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.three_txt));
    }

    private static final void appendFour(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.four_txt));
    }

    private static final void appendFive(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.five_txt));
    }

    private static final void appendSix(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.six_txt));
    }

    private static final void appendSeven(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.seven_txt));
    }

    /**
     * Reveals the progress bar that onCreate hid and swaps in the success image. It then posts
     * closeAfterSuccess to the main looper with a 3000 ms delay, so the success state stays
     * visible before the screen closes.
     */
    private final void showSuccess() {
        ((ProgressBar) this.findCachedView(R.id.progress_btn)).setVisibility(View.VISIBLE);
        ((ImageView) this.findCachedView(R.id.imgbug)).setImageResource(R.drawable.access_success_img);
        new Handler(Looper.getMainLooper()).postDelayed(() -> closeAfterSuccess(LockerPasscode.this), 3_000L);
    }

    /**
     * Closes the screen with the same finishAffinity-or-finish choice as the other exits, then
     * applies the shared fade transition through appContext.
     */
    private static final void closeAfterSuccess(LockerPasscode activity) {
        if (finishAffinityOnExit) {
            activity.finishAffinity();
        } else {
            activity.finish();
        }
        AppUtils.applyFadeTransition(activity.getAppContext());
    }

    /**
     * Uses the tapped key's own label as the digit, so the layout text decides what is added. The
     * trimmed current input plus that digit is written back; for example, field "12" and key "3"
     * give "123". The setText call fires the TextWatcher, which refreshes the submit button.
     */
    private final void appendDigit(TextView digitView) {
        String digit = StringsKt.trim((CharSequence) digitView.getText().toString()).toString();
        String current = StringsKt.trim((CharSequence) ((EditText) this.findCachedView(R.id.passwordInput)).getText().toString()).toString();
        ((EditText) this.findCachedView(R.id.passwordInput)).setText(current + digit);
    }

    /**
     * Runs once, at the end of onCreate. It uses the same close choice and fade transition as
     * closeAfterSuccess, but without any delay.
     */
    private final void checkPasscodeReady() {
        // Closes the screen when no passcode has been set
        if (!AppSyncTextUtils.check_empty(passcode)) {
            AppSyncToast.showToast(this.getAppContext(), "Passcode was not ready");
            if (finishAffinityOnExit) {
                this.finishAffinity();
            } else {
                this.finish();
            }
            AppUtils.applyFadeTransition(this.getAppContext());
        }
    }

    /**
     * Only onTextChanged does work. Every edit, whether from a keypad tap, a deletion or
     * clearInput, goes to onPasscodeChanged, so the submit button follows the field.
     */
    private final void watchInput() {
        ((EditText) this.findCachedView(R.id.passwordInput)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(@Nullable Editable s) {
            }

            public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
                LockerPasscode.onPasscodeChanged(LockerPasscode.this);
            }
        });
    }

    /**
     * Stores the trimmed input, then makes the submit button fully opaque, enabled and clickable
     * when check_empty accepts it, or 30% opaque and disabled otherwise. onCreate calls it once to
     * set the initial state; after that it runs on each text change.
     */
    private final void updateSubmitButton() {
        if (AppSyncTextUtils.check_empty(this.enteredPasscode = StringsKt.trim((CharSequence) ((EditText) this.findCachedView(R.id.passwordInput)).getText().toString()).toString())) {
            ((Button) this.findCachedView(R.id.submit)).setAlpha(1.0F);
            ((Button) this.findCachedView(R.id.submit)).setEnabled(true);
            ((Button) this.findCachedView(R.id.submit)).setClickable(true);
        } else {
            ((Button) this.findCachedView(R.id.submit)).setAlpha(0.3F);
            ((Button) this.findCachedView(R.id.submit)).setEnabled(false);
            ((Button) this.findCachedView(R.id.submit)).setClickable(false);
        }

    }

    private final void hideProgress() {
        ((ProgressBar) this.findCachedView(R.id.progress_btn)).setVisibility(View.GONE);
    }

    /**
     * Rechecks the trimmed input with the same check_empty test that drives the button, so a
     * submit with input it rejects does nothing. A match starts showSuccess; a mismatch shows an
     * error popup and clears the field, which updates the button again through the watcher.
     */
    private final void verifyPasscode() {
        if (AppSyncTextUtils.check_empty(this.enteredPasscode = StringsKt.trim((CharSequence) ((EditText) this.findCachedView(R.id.passwordInput)).getText().toString()).toString())) {
            if (passcode.equals(this.enteredPasscode)) {
                this.showSuccess();
            } else {
                AppSyncToast.showPopup(this.getAppContext(), "Wrong passcode", "please enter correct passcode to proceed", AppSyncToast.ERROR_DANGER, AppSyncToast.SHORT);
                this.clearInput();
            }
        }

    }

    /**
     * Static bridge that the anonymous TextWatcher calls on each text change.
     */
    public static final void onPasscodeChanged(LockerPasscode activity) {
        activity.updateSubmitButton();
    }

    /**
     * Clears the Editable in place, which fires the TextWatcher like any other edit.
     */
    private final void clearInput() {
        ((EditText) this.findCachedView(R.id.passwordInput)).getText().clear();
    }

    /**
     * Must run after setContentView, because findCachedView looks views up in the inflated layout.
     * Each digit key is routed to its own static append method, which passes that key's view to
     * appendDigit.
     */
    private final void bindListeners() {
        ((ImageView) this.findCachedView(R.id.btnblack)).setOnClickListener((view) -> onBackClicked(LockerPasscode.this, view));
        ((ImageView) this.findCachedView(R.id.btncancel)).setOnClickListener((view) -> onDeleteClicked(LockerPasscode.this, view));
        ((Button) this.findCachedView(R.id.submit)).setOnClickListener((view) -> onSubmitClicked(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.one_txt)).setOnClickListener((view) -> appendOne(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.two_txt)).setOnClickListener((view) -> appendTwo(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.three_txt)).setOnClickListener((view) -> appendThree(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.four_txt)).setOnClickListener((view) -> appendFour(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.five_txt)).setOnClickListener((view) -> appendFive(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.six_txt)).setOnClickListener((view) -> appendSix(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.seven_txt)).setOnClickListener((view) -> appendSeven(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.eight_txt)).setOnClickListener((view) -> appendEight(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.nine_txt)).setOnClickListener((view) -> appendNine(LockerPasscode.this, view));
        ((TextView) this.findCachedView(R.id.zero_txt)).setOnClickListener((view) -> appendZero(LockerPasscode.this, view));
    }

    /**
     * The on-screen back icon closes the screen directly, while the system back key goes through
     * the dialog in onBackPressed instead.
     */
    private static final void onBackClicked(LockerPasscode activity, View view) {
        if (finishAffinityOnExit) {
            activity.finishAffinity();
        } else {
            activity.finish();
        }
    }

    /**
     * Deletion runs only when check_empty accepts the current text. Editable.delete removes the
     * range from length minus one to length, so "482" becomes "48", and setText with the result
     * fires the watcher.
     */
    private static final void onDeleteClicked(LockerPasscode activity, View view) {
        // Removes the last entered digit
        if (AppSyncTextUtils.check_empty(((EditText) activity.findCachedView(R.id.passwordInput)).getText().toString())) {
            ((EditText) activity.findCachedView(R.id.passwordInput)).setText(((EditText) activity.findCachedView(R.id.passwordInput)).getText().delete(((EditText) activity.findCachedView(R.id.passwordInput)).length() - 1, ((EditText) activity.findCachedView(R.id.passwordInput)).length()));
        }

    }

    private static final void appendEight(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.eight_txt));
    }

    private static final void appendNine(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.nine_txt));
    }

    private static final void appendZero(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.zero_txt));
    }

    private static final void onSubmitClicked(LockerPasscode activity, View view) {
        activity.verifyPasscode();
    }

    private static final void appendOne(LockerPasscode activity, View view) {
        activity.appendDigit((TextView) activity.findCachedView(R.id.one_txt));
    }

    /**
     * Returns the cached view for id, or looks it up with findViewById and caches it. A null
     * result is not cached, so an id absent from the layout is searched again on every call.
     */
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
     * Replaces the default back handling without calling super, so the activity is not finished
     * here; AppUtils shows its close-app dialog instead.
     */
    public void onBackPressed() {
        AppUtils.INSTANCE.showCloseAppDialog(this.getAppContext());
    }

    /**
     * The order matters. The layout must be inflated before any cached lookup, and appContext must
     * be set before the helpers use it. The progress bar stays hidden until success, and the
     * watcher is attached before the initial button update. The passcode check comes last, so it
     * acts on a fully built screen.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_locker_passcode);
        this.setAppContext(this);
        this.bindListeners();
        this.hideProgress();
        this.watchInput();
        this.updateSubmitButton();
        this.checkPasscodeReady();
    }

    /**
     * Declares no members; its constructor is private, and the only instance is the static
     * companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
