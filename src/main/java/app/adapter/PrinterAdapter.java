/*
 * Lists Bluetooth-style printer entries by name and address. Tapping a row shows its progress
 * indicator, then after a 100 ms delay on the main looper calls connect on that row's printer. On
 * success the printer is stored in NFCread.Companion and the bottom sheet is dismissed. On failure
 * the progress is hidden, the error is logged and a toast is shown. appContext is set in
 * onCreateViewHolder, and getAppContext throws before that.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appsync.ai.kotlintemplate.Activities.NFCread;
import appsync.ai.kotlintemplate.Reqs.PrintersReq;

import com.teamup.app_sync.AppSyncBottomSheetDialog;
import com.teamup.app_sync.AppSyncToast;

import resources.ResourceIds;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import smart.tap.rappid.in.R;

import app.network.AppUtils;

public final class PrinterAdapter extends RecyclerView.Adapter<PrinterAdapter.PrinterViewHolder> {

    public Context appContext;
    @NotNull
    private final ArrayList<PrintersReq> printers;

    /**
     * Keeps the caller's list reference, not a copy.
     */
    public PrinterAdapter(@NotNull ArrayList<PrintersReq> printersReqs) {
        printers = printersReqs;
    }

    private void setupClickListener(View view, int index) {
        // The listener is set again on every bind and captures that bind's index, so a recycled
        // row connects to the printer it currently shows.
        view.findViewById(ResourceIds.printerLayout).setOnClickListener(v -> PrinterAdapter.onConnectClick(view, PrinterAdapter.this, index, v));
    }

    private static final void onConnectClick(View itemView, PrinterAdapter adapter, int index, View clickedView) {
        itemView.findViewById(ResourceIds.printerProgress).setVisibility(View.VISIBLE);
        // The connect call still runs on the main thread. Posting it 100 ms later lets the
        // just-shown progress indicator appear before the thread is busy.
        new Handler(Looper.getMainLooper()).postDelayed(() -> PrinterAdapter.connectPrinter(adapter, index, itemView), 100);
    }

    private static final void connectPrinter(PrinterAdapter adapter, int index, View itemView) {
        try {
            // connect runs before the printer is stored, so a throwing connect leaves NFCread's
            // printer connection unchanged. On success the progress indicator is left visible and
            // the sheet is dismissed.
            adapter.printers.get(index).getPrinter().connect();
            NFCread.Companion.setPrinterConnection(adapter.printers.get(index).getPrinter());
            AppSyncBottomSheetDialog.dismiss(adapter.getAppContext());
        } catch (Exception e) {
            itemView.findViewById(ResourceIds.printerProgress).setVisibility(View.GONE);
            // The log tag is "Hulk-", then the adapter's class name, a dash and the line number
            // reported by AppUtils.
            Log.wtf("Hulk-" + adapter.getClass().getName() + '-' + AppUtils.currentLineNumber(), "Err : " + e);
            AppSyncToast.showToast(adapter.getAppContext(), "Failed to connect");
        }
    }

    @NotNull
    public final Context getAppContext() {
        Context context = this.appContext;
        if (context != null) {
            return context;
        }
        // Reached only if the context is read before onCreateViewHolder has set it.
        throw new IllegalStateException("appContext has not been initialized");
    }

    @Override
    public void onBindViewHolder(@NotNull PrinterViewHolder holder, int index) {
        View view = holder.itemView;
        setupClickListener(view, index);
        ((TextView) view.findViewById(ResourceIds.printerName)).setText(String.valueOf(printers.get(index).getPrinter_name()));
        ((TextView) view.findViewById(ResourceIds.printerAddress)).setText(String.valueOf(printers.get(index).getAddress()));
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    @Override
    @NotNull
    public PrinterViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Stores the parent's context, which the click path later uses for the dialog dismissal
        // and the toast.
        setAppContext(parent.getContext());
        View itemView = LayoutInflater.from(getAppContext()).inflate(R.layout.single_printer, parent, false);
        return new PrinterViewHolder(itemView);
    }

    public final void setAppContext(@NotNull Context context) {
        this.appContext = context;
    }

    public static final class PrinterViewHolder extends RecyclerView.ViewHolder {
        public PrinterViewHolder(@NotNull View itemView) {
            super(itemView);
        }
    }
}
