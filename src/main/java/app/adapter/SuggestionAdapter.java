/*
 * Lists remark suggestions for NFCread's verify dialog. Tapping a row copies its remark and amount
 * into that dialog's inputs. In "mess" mode the tap also sets NFCread's attendance type and
 * highlights the matching in or out card. The row text depends on the "app_type" setting.
 * onCreateViewHolder stores the parent's context for the tint calls, so taps come after rows
 * exist.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appsync.ai.kotlintemplate.Activities.NFCread;
import appsync.ai.kotlintemplate.Reqs.RemarkSuggestionsResponseItem;

import com.teamup.app_sync.AppSyncBackkgroundTint;

import resources.ResourceIds;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import smart.tap.rappid.in.R;

import app.network.AppUtils;

public final class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    public Context appContext;
    @NotNull
    private final ArrayList<RemarkSuggestionsResponseItem> suggestions;

    public SuggestionAdapter(@NotNull ArrayList<RemarkSuggestionsResponseItem> remarkSuggestionsResponseItems) {
        // Keeps the caller's list reference, so changes to it are what later binds and taps read.
        suggestions = remarkSuggestionsResponseItems;
    }

    private void setupClickListener(View view, int index) {
        ((TextView) view.findViewById(ResourceIds.suggestionText)).setOnClickListener(v -> SuggestionAdapter.fillRemarkFields(SuggestionAdapter.this, index, v));
    }

    /**
     * Looks up the verify dialog view from NFCread.Companion on every tap, so it fills whichever
     * dialog view is current there. Remark and amount are written as text with String.valueOf,
     * which turns a null value into "null".
     */
    private static final void fillRemarkFields(SuggestionAdapter adapter, int index, View clickedView) {
        ((EditText) NFCread.Companion.getVerifyDialogView().findViewById(ResourceIds.remarkInput)).setText(String.valueOf(adapter.suggestions.get(index).getRemark()));
        ((EditText) NFCread.Companion.getVerifyDialogView().findViewById(ResourceIds.amountInput)).setText(String.valueOf(adapter.suggestions.get(index).getAmount()));
        // Runs only in "mess" mode; other modes fill just the two text fields.
        if (AppUtils.settings.getString("app_type").equals("mess")) {
            try {
                // Only the exact type "out" selects out. Any other type, including "in", selects
                // in. For example, "OUT" gives in: it darkens the in card and whitens the out
                // card.
                if (adapter.suggestions.get(index).getType().equals("out")) {
                    NFCread.Companion.setAttendanceType("out");
                    AppSyncBackkgroundTint.setBackgroundTint(R.color.white, NFCread.Companion.getVerifyDialogView().findViewById(ResourceIds.inCard), adapter.getAppContext());
                    AppSyncBackkgroundTint.setBackgroundTint(R.color.colorPrimaryDark, NFCread.Companion.getVerifyDialogView().findViewById(ResourceIds.outCard), adapter.getAppContext());
                    // Returning here skips the "in" branch below, so exactly one card is darkened.
                    return;
                }
                NFCread.Companion.setAttendanceType("in");
                AppSyncBackkgroundTint.setBackgroundTint(R.color.colorPrimaryDark, NFCread.Companion.getVerifyDialogView().findViewById(ResourceIds.inCard), adapter.getAppContext());
                AppSyncBackkgroundTint.setBackgroundTint(R.color.white, NFCread.Companion.getVerifyDialogView().findViewById(ResourceIds.outCard), adapter.getAppContext());
            } catch (Exception e) {
            }
        }
    }

    @NotNull
    public final Context getAppContext() {
        Context context = this.appContext;
        if (context != null) {
            return context;
        }
        throw new IllegalStateException("appContext has not been initialized");
    }

    @Override
    public int getItemCount() {
        return this.suggestions.size();
    }

    @Override
    public void onBindViewHolder(@NotNull SuggestionViewHolder holder, int index) {
        View view = holder.itemView;
        setupClickListener(view, index);
        // Attendance mode shows only the remark. Other modes show "remark: amount/-", for example
        // "Tea: 10/-".
        if (AppUtils.settings.getString("app_type").equals("attendance")) {
            ((TextView) view.findViewById(ResourceIds.suggestionText)).setText(String.valueOf(suggestions.get(index).getRemark()));
        } else {
            ((TextView) view.findViewById(ResourceIds.suggestionText)).setText(suggestions.get(index).getRemark() + ": " + suggestions.get(index).getAmount() + "/-");
        }
    }

    @Override
    @NotNull
    public SuggestionViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Stores the parent's context, which fillRemarkFields needs for its tint calls.
        setAppContext(parent.getContext());
        View itemView = LayoutInflater.from(getAppContext()).inflate(R.layout.single_suggestion, parent, false);
        return new SuggestionViewHolder(itemView);
    }

    public final void setAppContext(@NotNull Context context) {
        this.appContext = context;
    }

    public static final class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public SuggestionViewHolder(@NotNull View itemView) {
            super(itemView);
        }
    }
}
