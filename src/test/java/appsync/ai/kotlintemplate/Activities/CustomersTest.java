/*
 * Tests the Customers list screen against the local server. It covers paging in pages of forty
 * with a load-more button, searching, clearing and pull-to-refresh, the row popup menu that opens
 * the history and edit screens, and deleting after a confirmation dialog. The helpers seed
 * customers on the server, open the screen, wait until CustomersLoader reports a status, and read
 * names from the CustomerAdapter's list. The newest customer is row 0, so rows appear in the
 * reverse of seeding order.
 */
package appsync.ai.kotlintemplate.Activities;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.CustomerAdapter;
import app.requests.CustomersLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import smart.tap.rappid.in.R;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CustomersTest extends AppTest {

    private Customers screen;
    private RecyclerView list;

    @Before
    public void noPendingRefresh() {
        Customers.Companion.setNeedsRefresh(false);
    }

    /**
     * Each mobile is derived from the name's hashCode so different names get different numbers;
     * the card id is "C-" followed by the name.
     */
    private void seed(String... names) throws Exception {
        for (String name : names) {
            call("save_customer", "mobile", "9" + name.hashCode(), "name", name, "card_id", "C-" + name,
                    "gender", "male", "is_update", "no", "customer_id", "");
        }
    }

    private void open() throws Exception {
        signIn("mess");
        screen = Robolectric.buildActivity(Customers.class).setup().get();
        list = screen.findViewById(R.id.customersRecycler);
        waitLoaded();
    }

    private static void waitLoaded() throws Exception {
        waitFor(() -> CustomersLoader.INSTANCE.getStatusLiveData().getValue() != null);
        // A second of idle time lets the RecyclerView lay out its rows, so view holders exist for
        // chooseInRowMenu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lay out the rows
    }

    private String row(int position) {
        return ((CustomerAdapter) list.getAdapter()).getCustomers().get(position).getCustName();
    }

    private int rows() {
        return list.getAdapter().getItemCount();
    }

    private boolean loadMoreShownAtEnd() {
        // Scrolls to the last row and idles three seconds so the scroll completes and the
        // load-more button's visibility is updated.
        list.smoothScrollToPosition(rows() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return screen.findViewById(R.id.loadMoreFab).getVisibility() == View.VISIBLE;
    }

    private int serverCount() throws Exception {
        return call("get_customers", "page", "0", "search", "").getAsJsonArray("customers_response").size();
    }

    private void search(String text) {
        ((EditText) screen.findViewById(R.id.searchEdt)).setText(text);
        screen.findViewById(R.id.searchImg).performClick();
    }

    private void chooseInRowMenu(int position, int item) {
        // Works only for a row that is laid out; the click opens a popup menu, and the item is
        // chosen by calling its click listener directly.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.customerLayout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void pagesOfFortyWithLoadMoreAtTheEnd() throws Exception {
        // Forty-one customers, one more than a page. The first page holds 40 rows with "Cust 41"
        // on top, and loading more appends the single oldest, "Cust 1", at index 40.
        String[] names = new String[41];
        for (int i = 0; i < 41; i++) names[i] = "Cust " + (i + 1);
        seed(names);
        open();
        assertEquals(40, rows());
        assertEquals("Cust 41", row(0));
        assertTrue(loadMoreShownAtEnd()); // a full page: there may be more
        screen.findViewById(R.id.loadMoreFab).performClick();
        waitLoaded();
        assertEquals(41, rows());
        assertEquals("Cust 1", row(40));
        assertFalse(loadMoreShownAtEnd()); // a short page: the end
    }

    @Test
    public void searchClearAndRefresh() throws Exception {
        seed("Asha", "Bina", "Ashok");
        open();
        EditText field = screen.findViewById(R.id.searchEdt);
        search("ash");
        waitLoaded();
        // "ash" matches Asha and Ashok but not Bina; Ashok comes first because it was seeded
        // later.
        assertEquals(2, rows());
        assertEquals("Ashok", row(0));

        search("");
        assertEquals("type something to search", field.getError());
        assertNotNull("nothing sent", CustomersLoader.INSTANCE.getStatusLiveData().getValue());

        field.setText("ash");
        // Reload clears the typed text and loads every customer again, giving 3 rows.
        screen.findViewById(R.id.reloadImg).performClick();
        assertEquals("", field.getText().toString());
        waitLoaded();
        assertEquals(3, rows());

        // Chitra is added after the last load, so only a fresh load can show her.
        seed("Chitra");
        search("bin");
        waitLoaded();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // The pull-down listener is read from SwipeRefreshLayout's private mListener field and
        // called directly to stand for the gesture; the refresh must clear the search and show all
        // 4 customers, with Chitra on top.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // the user pulls down
        assertEquals("", field.getText().toString());
        waitLoaded();
        assertEquals(4, rows());
        assertEquals("Chitra", row(0));
    }

    @Test
    public void rowMenuOpensHistoryAndEdit() throws Exception {
        seed("Asha", "Bina");
        open();
        // Row 1 is Asha, the first customer saved, hence customer_id 1 in the history page's
        // query.
        chooseInRowMenu(1, R.id.op_history);
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Uri url = Uri.parse(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Customer History", ((TextView) page.findViewById(R.id.app_header_txt)).getText().toString());
        assertEquals("1", url.getQueryParameter("customer_id"));
        // The purchase code and user id come from the signed-in session.
        assertEquals("DEMO-1", url.getQueryParameter("purchase_code"));
        assertEquals("1", url.getQueryParameter("userid"));

        // Row 0 is Bina; the update item opens the form already filled with her details.
        chooseInRowMenu(0, R.id.op_update);
        AddNewCustomer form = Robolectric.buildActivity(AddNewCustomer.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Bina", ((EditText) form.findViewById(R.id.nameInput)).getText().toString());
        assertEquals("Update customer", ((TextView) form.findViewById(R.id.saveButton)).getText().toString());
    }

    @Test
    public void deleteAsksThenDeletesOnTheServerAndReloads() throws Exception {
        seed("Asha", "Bina");
        open();
        chooseInRowMenu(0, R.id.op_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, serverCount());

        chooseInRowMenu(0, R.id.op_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Customer deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitLoaded();
        assertEquals(1, serverCount());
        assertEquals(1, rows());
        assertEquals("Asha", row(0));
    }
}
