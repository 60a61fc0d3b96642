/*
 * Shows customer records in a RecyclerView, one single_customer row per item. Each row gets an
 * alternating background tint, a popup menu for delete, update and history, and either an amount
 * badge or an attendance line, chosen by the record and the "app_type" setting. onCreateViewHolder
 * stores the parent's context in appContext, and getAppContext, the popup and the tint calls read
 * it later, so creation must come before binding. Menu actions pass data to other screens through
 * Customers.Companion's selected customer, AddNewCustomer's edit mode and
 * WebviewActivity.SharedState, and only then open the next screen.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import appsync.ai.kotlintemplate.Activities.AddNewCustomer;
import appsync.ai.kotlintemplate.Activities.Customers;
import appsync.ai.kotlintemplate.Activities.WebviewActivity;
import appsync.ai.kotlintemplate.Reqs.CustomersResponseItem;

import com.bumptech.glide.Glide;
import com.teamup.app_sync.AppSyncBackkgroundTint;
import com.teamup.app_sync.AppSyncDaysTheory;
import com.teamup.app_sync.AppSyncYesNoDialog;

import resources.ResourceIds;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

import app.network.AppUtils;

public final class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {

    /**
     * Null until onCreateViewHolder first runs; it is read through getAppContext, which throws
     * while it is still unset.
     */
    public Context appContext;
    @NotNull
    private final ArrayList<CustomersResponseItem> customers;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list are what
     * getItemCount and binding see.
     */
    public CustomerAdapter(@NotNull ArrayList<CustomersResponseItem> customersResponseItems) {
        customers = customersResponseItems;
    }

    /**
     * The selected customer is set here at bind time, so it ends up as whichever row was bound
     * last; each menu action sets it again from its own index before acting.
     */
    private void setupClickListener(View view, int index) {
        Customers.Companion.setSelectedCustomer(customers.get(index));
        ((RelativeLayout) view.findViewById(ResourceIds.customerLayout)).setOnClickListener(v -> showPopupMenu(CustomerAdapter.this, view, index, v));
    }

    /**
     * Static and given the adapter explicitly. The menu is anchored to the row's customerLayout,
     * and the listener returns true only for the three handled item ids.
     */
    private static final void showPopupMenu(CustomerAdapter adapter, View itemView, int index, View clickedView) {
        PopupMenu popupMenu = new PopupMenu(adapter.getAppContext(), (RelativeLayout) itemView.findViewById(ResourceIds.customerLayout));
        popupMenu.inflate(R.menu.option_customer);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(@Nullable MenuItem item) {
                Integer itemId;

                if (item != null) {
                    itemId = item.getItemId();
                } else {
                    itemId = null;
                }
                // Item ids are checked in a fixed order: delete, then update, then history. A null
                // item or any other id falls through all three checks and returns false, which
                // leaves the click unhandled.
                if (itemId == null || itemId.intValue() != R.id.op_delete) {
                    if (itemId == null || itemId.intValue() != R.id.op_update) {
                        if (itemId == null || itemId.intValue() != R.id.op_history) {
                            return false;
                        }
                        Customers.Companion.setSelectedCustomer(adapter.getCustomers().get(index));
                        WebviewActivity.SharedState state = WebviewActivity.SharedState;
                        state.setAppTitle("Customer History");
                        // The start URL is the base URL plus
                        // "history/index?purchase_code=<p>&userid=<u>&customer_id=<id>". The first
                        // two values come from settings and the last from the tapped row.
                        state.setStartUrl(AppUtils.nfcMessBaseUrl + "history/index?purchase_code=" + AppUtils.settings.getString("purchase_code") + "&userid=" + AppUtils.settings.getString("userid") + "&customer_id=" + adapter.getCustomers().get(index).getId());
                        AppUtils.INSTANCE.openActivity(adapter.getAppContext(), WebviewActivity.class);
                        return true;
                    }
                    Customers.Companion.setSelectedCustomer(adapter.getCustomers().get(index));
                    // Edit mode is switched on before the activity opens, because openActivity
                    // comes after it.
                    AddNewCustomer.Companion.setEditMode(true);
                    AppUtils.INSTANCE.openActivity(adapter.getAppContext(), AddNewCustomer.class);
                    return true;
                }
                Customers.Companion.setSelectedCustomer(adapter.getCustomers().get(index));
                // Delete only selects the row and shows a yes/no dialog tagged "delete_customer".
                // Nothing is removed from the list here.
                AppSyncYesNoDialog.showDialog(adapter.getAppContext(), "Are you sure you want to delete this customer?", "delete_customer");
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Even indexes get light_white and odd ones get white, so rows 0 and 2 share one tint and row
     * 1 gets the other.
     */
    private void setRowBackground(RecyclerView.ViewHolder holder, int index) {
        AppSyncBackkgroundTint.setBackgroundTint(index % 2 == 0 ? R.color.light_white : R.color.white, (RelativeLayout) holder.itemView.findViewById(ResourceIds.customerLayout), getAppContext());
    }

    /**
     * Throws IllegalStateException if called before any onCreateViewHolder has set the context.
     */
    @NotNull
    public final Context getAppContext() {
        Context context = this.appContext;
        if (context != null) {
            return context;
        }
        throw new IllegalStateException("appContext has not been initialized");
    }

    @NotNull
    public final ArrayList<CustomersResponseItem> getCustomers() {
        return this.customers;
    }

    @Override
    public void onBindViewHolder(@NotNull CustomerViewHolder holder, int index) {
        // Binds in this order: background, click handling, name, mobile, last-updated text, gender
        // icon, amount, then attendance. The last-updated text is the raw date, a comma, then the
        // time after ConvertTo from "HH:mm" to "hh:mm a".
        View view = holder.itemView;
        setRowBackground(holder, index);
        setupClickListener(view, index);
        ((TextView) view.findViewById(ResourceIds.customerName)).setText(String.valueOf(this.customers.get(index).getCustName()));
        ((TextView) view.findViewById(ResourceIds.customerMobile)).setText(String.valueOf(this.customers.get(index).getMobile()));
        ((TextView) view.findViewById(ResourceIds.lastUpdated)).setText(this.customers.get(index).getLastUpdatedDate() + ", " + AppSyncDaysTheory.ConvertTo("HH:mm", this.customers.get(index).getLastUpdatedTime(), "hh:mm a"));
        // Only the exact lowercase string "male" gets the male icon. Any other value, such as
        // "Male" or "female", gets the female icon.
        if (this.customers.get(index).getGender().equals("male")) {
            Glide.with(getAppContext()).load(R.drawable.male_ico).placeholder(R.drawable.image_place_holder).into((ImageView) view.findViewById(ResourceIds.genderIcon));
        } else {
            Glide.with(getAppContext()).load(R.drawable.female_ico).placeholder(R.drawable.image_place_holder).into((ImageView) view.findViewById(ResourceIds.genderIcon));
        }
        ((TextView) view.findViewById(ResourceIds.totalAmount)).setText(this.customers.get(index).getTotalAmount() + "/-");
        // An amount where contains finds "-" is tinted red, exactly "0" is hidden, and
        // anything else is tinted green. "0.00" is not "0", so it shows in green.
        if (this.customers.get(index).getTotalAmount().contains("-")) {
            ((TextView) view.findViewById(ResourceIds.totalAmount)).setVisibility(View.VISIBLE);
            // Visibility is set in every branch because rows are recycled. A row hidden for "0"
            // would otherwise stay hidden when it is reused for a non-zero amount.
            AppSyncBackkgroundTint.setBackgroundTint(com.teamup.app_sync.R.color.red, (TextView) view.findViewById(ResourceIds.totalAmount), getAppContext());
        } else if (this.customers.get(index).getTotalAmount().equals("0")) {
            ((TextView) view.findViewById(ResourceIds.totalAmount)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ResourceIds.totalAmount)).setVisibility(View.VISIBLE);
            AppSyncBackkgroundTint.setBackgroundTint(com.teamup.app_sync.R.color.Green_Apple, (TextView) view.findViewById(ResourceIds.totalAmount), getAppContext());
        }
        // Attendance mode overrides the amount visibility set just above. It always hides the
        // amount and shows the attendance layout with getInWords text. Any other app type hides
        // the attendance layout.
        if (AppUtils.settings.getString("app_type").equals("attendance")) {
            ((TextView) view.findViewById(ResourceIds.totalAmount)).setVisibility(View.GONE);
            ((LinearLayoutCompat) view.findViewById(ResourceIds.attendanceLayout)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ResourceIds.attendanceText)).setText(String.valueOf(customers.get(index).getAttendanceData().getInWords()));
        } else {
            ((LinearLayoutCompat) view.findViewById(ResourceIds.attendanceLayout)).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.customers.size();
    }

    @Override
    @NotNull
    public CustomerViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Runs on every holder creation, so appContext always holds the most recent parent's
        // context.
        setAppContext(parent.getContext());
        return new CustomerViewHolder(LayoutInflater.from(getAppContext()).inflate(R.layout.single_customer, parent, false));
    }

    public final void setAppContext(@NotNull Context context) {
        this.appContext = context;
    }

    /**
     * Holds nothing beyond itemView, so every bind looks its views up again with findViewById.
     */
    public static final class CustomerViewHolder extends RecyclerView.ViewHolder {
        public CustomerViewHolder(@NotNull View itemView) {
            super(itemView);
        }
    }
}
