/*
 * Drives the AddNewCustomer form in add and edit mode. In add mode the card id comes from an NFC
 * tag intent or from a reader that types into the field, required fields are checked before
 * saving, and the result is compared with the server's customer list. The companion flags editMode
 * and needsRefresh are static, so addMode resets them before each screen is built. The nfc_reader
 * setting is 0 for the tag test and 1 for the typed-reader test.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.AppUtils;
import app.requests.CustomersLoader;
import appsync.ai.kotlintemplate.Reqs.CustomersResponseItem;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import smart.tap.rappid.in.R;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AddNewCustomerTest extends AppTest {

    private ActivityController<AddNewCustomer> form;

    @Before
    public void addMode() {
        // Static companion state would otherwise carry over from an earlier test.
        AddNewCustomer.Companion.setEditMode(false);
        Customers.Companion.setNeedsRefresh(false);
        signIn("mess");
        AppUtils.settings.putString("nfc_reader", "0");
    }

    private AddNewCustomer open(Intent intent) {
        // The controller is kept so tapTag can deliver new intents to the running screen.
        form = Robolectric.buildActivity(AddNewCustomer.class, intent).setup();
        return form.get();
    }

    private static String text(AddNewCustomer screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(AddNewCustomer screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private void tapTag(byte... id) {
        // A mock tag with the given id bytes and no technologies, sent through newIntent as though
        // the screen were already on top; for example, bytes 04, A1, 3F are shown as "04:A1:3F".
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        form.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    private JsonArray serverCustomers() throws Exception {
        return call("get_customers", "page", "0", "search", "").getAsJsonArray("customers_response");
    }

    private static void idle(long millis) {
        // Advances the main looper's clock so posted and delayed tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tagCardIdIsSavedAndTheListRefreshes() throws Exception {
        // The list screen is opened first so the intent started by its add button can be captured;
        // its first load must finish before the click.
        ActivityController<Customers> customers = Robolectric.buildActivity(Customers.class).setup();
        waitFor(() -> CustomersLoader.INSTANCE.getStatusLiveData().getValue() != null);
        customers.get().findViewById(R.id.addCustomerFab).performClick();
        // Pausing the list here means the later resume acts as a return to it.
        customers.pause();
        AddNewCustomer screen = open(shadowOf(customers.get()).getNextStartedActivity());
        type(screen, R.id.nameInput, "Asha");
        type(screen, R.id.mobileInput, "900");
        screen.findViewById(R.id.scanButton).performClick();
        assertEquals("Tap your NFC card now...", text(screen, R.id.nfcStatusText));
        tapTag((byte) 0x04, (byte) 0xA1, (byte) 0x3F);
        assertEquals("04:A1:3F", text(screen, R.id.cardIdInput));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saveButton).getVisibility());
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Customer added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("04:A1:3F", serverCustomers().get(0).getAsJsonObject().get("card_id").getAsString());
        // After the save, resuming the list must reload it and show the one new customer.
        customers.resume(); // back on the list, which reloads
        RecyclerView list = customers.get().findViewById(R.id.customersRecycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void readerTypingIsKeptAfterOneSecondAndSaveNeedsCardAndMobile() throws Exception {
        AppUtils.settings.putString("nfc_reader", "1");
        AddNewCustomer screen = open(null);
        type(screen, R.id.cardIdInput, "04:A1");
        // Timing trace: the second text comes 600 ms after the first. 900 ms after that the save
        // button is still hidden, and after 200 ms more, 1100 ms with no change, the value is
        // accepted. A change therefore restarts the one-second wait.
        idle(600);
        type(screen, R.id.cardIdInput, "04:A1:3F");
        idle(900);
        assertEquals(View.GONE, screen.findViewById(R.id.saveButton).getVisibility());
        idle(200);
        assertEquals("Successfully assigned to NFC tag!", text(screen, R.id.nfcStatusText));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saveButton).getVisibility());

        screen.findViewById(R.id.saveButton).performClick();
        // The mobile field is still empty, so the save is refused before the card id is looked at.
        assertEquals("Mobile required", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.mobileInput, "900");
        // The mobile is now filled and the card id cleared, so the card id check is what refuses
        // this save.
        type(screen, R.id.cardIdInput, "");
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals("card_id required", ShadowToast.getTextOfLatestToast());
        // Enough time for any request to finish; the open screen and the empty server list show
        // that neither refused save was sent.
        idle(1500);
        assertFalse(screen.isFinishing());
        assertEquals(0, serverCustomers().size());
    }

    @Test
    public void editModeUpdatesTheServersCustomer() throws Exception {
        // Seeds one customer on the server, whose JSON is then set as the selected customer so the
        // form edits the stored record.
        call("save_customer", "mobile", "900", "name", "Asha", "card_id", "04:A1", "gender", "female", "is_update", "no", "customer_id", "");
        Customers.Companion.setSelectedCustomer(new Gson().fromJson(serverCustomers().get(0), CustomersResponseItem.class));
        AddNewCustomer.Companion.setEditMode(true);
        AddNewCustomer screen = open(null);
        assertEquals("900", text(screen, R.id.mobileInput));
        // The mobile number cannot be changed in edit mode.
        assertFalse(screen.findViewById(R.id.mobileInput).isEnabled());
        type(screen, R.id.nameInput, "Asha K");
        screen.findViewById(R.id.saveButton).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Customer updated successfully", ShadowToast.getTextOfLatestToast());
        JsonArray all = serverCustomers();
        // Still one customer: the update changed the record instead of adding a second one.
        assertEquals(1, all.size());
        assertEquals("Asha K", all.get(0).getAsJsonObject().get("cust_name").getAsString());
    }
}
