/*
 * Covers the NFCread screen: a customer is saved with CARD before each test, the screen is opened,
 * and the card is presented either as a tag intent or as text from a reader field. The verify
 * dialog lives in NFCread.Companion, not in the activity's hierarchy, so every dialog lookup goes
 * through it. Payments are checked three ways: the guide text, the latest toast, and the
 * customer's total_amount read back with call. The @After step closes the screen and clears the
 * static printer connection so no test inherits another's Bluetooth connection.
 */
package appsync.ai.kotlintemplate.Activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.network.AppUtils;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.google.gson.JsonObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import smart.tap.rappid.in.R;
import support.AppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reading a card on NFCread and recording the customer's payment. */
public class NFCreadTest extends AppTest {

    private static final String CARD = "04:A1:B2:C3";
    /**
     * Stays null when a test fails before opening the screen, which is why closeScreen checks it.
     */
    private ActivityController<NFCread> screen;

    @Before
    public void customerWithCard() throws Exception {
        signIn("shop");
        // Suggestions are off by default. Only the suggestion test turns them on, with "1".
        AppUtils.settings.putString("remark_suggestions", "0");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Saves a new customer (is_update "no", empty customer_id) holding CARD, so each tapCard
        // resolves to Asha with a starting total of 0.
        call("save_customer", "mobile", "900", "name", "Asha", "card_id", CARD, "gender", "female", "is_update", "no", "customer_id", "");
    }

    @After
    public void closeScreen() {
        if (screen != null) screen.pause().stop().destroy();
        NFCread.Companion.setPrinterConnection(null);
    }

    private String guide() {
        return ((TextView) screen.get().findViewById(R.id.guide_txt)).getText().toString();
    }

    private static View dialog(int id) {
        return NFCread.Companion.getVerifyDialogView().findViewById(id);
    }

    /**
     * Advances the main looper's clock by ms, running every task posted to fall due within that
     * time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(int id) {
        return ((TextView) dialog(id)).getText().toString();
    }

    /** Opens the screen and taps the customer's card on the phone; waits for the verify dialog. */
    private void tapCard() throws Exception {
        screen = Robolectric.buildActivity(NFCread.class).setup();
        assertEquals("Tap an NFC card", guide());
        // The id bytes are CARD's hex pairs in order, so the screen resolves the tag to the
        // customer saved in setup.
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3},
                new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0L);
        screen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // The customer lookup answers later, so the guide text is polled until it names the card
        // and customer.
        waitFor(() -> guide().equals("Card " + CARD + ": Asha"));
    }

    private void pay(String amount, String expectedMessage) throws Exception {
        // A null amount keeps whatever the dialog already holds, for example the 80 filled in by a
        // picked suggestion.
        if (amount != null) ((EditText) dialog(R.id.amountInput)).setText(amount);
        dialog(R.id.submitPayment).performClick();
        waitFor(() -> guide().equals(expectedMessage));
        // The same message must show both in the guide and as the latest toast.
        assertEquals(expectedMessage, ShadowToast.getTextOfLatestToast());
    }

    private String customerTotal() throws Exception {
        // Reads total_amount as text; after a single payment of 50 this is "50".
        return call("customer_check", "card_id", CARD).getAsJsonObject("customer_check_response").get("total_amount").getAsString();
    }

    @Test
    public void cardPaymentIsRecordedAndReceiptPrinted() throws Exception {
        AppUtils.settings.putString("thermal_printer", "1");
        AppUtils.settings.putString("printer_size", "2");
        // BLUETOOTH_CONNECT is granted so connecting to the printer is permitted during the
        // payment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The connection targets a shadowed device at a fixed address, so bytes the receipt writes
        // can be read back from its socket.
        NFCread.Companion.setPrinterConnection(new BluetoothConnection(printer));

        tapCard();
        assertEquals("Asha 900 0/-", text(R.id.verifyName) + " " + text(R.id.verifyMobile) + " " + text(R.id.verifyTotal));
        // With the "shop" sign-in the in/out choice stays hidden; the "mess" test below uses it.
        assertEquals(View.GONE, dialog(R.id.inOutLayout).getVisibility());

        ((EditText) dialog(R.id.remarkInput)).setText("Tea");
        pay("50", "Payment of 50 recorded for Asha");
        assertEquals("50", customerTotal());

        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID)).getOutputStreamSink();
        // ISO-8859-1 maps each byte to exactly one char, so printer control bytes cannot break the
        // decoding and the receipt text stays searchable.
        String printed = new String(sink.readNBytes(sink.available()), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("For: Asha (900)") && printed.contains("Tea") && printed.contains("50/-"));
    }

    @Test
    public void suggestionFillsRemarkAndAmountAndMessCardsSetType() throws Exception {
        signIn("mess");
        AppUtils.settings.putString("remark_suggestions", "1");
        // An earlier out payment of 80 with remark Lunch gives the suggestion list its first
        // entry.
        call("add_payment", "customer_id", "1", "amount", "80", "remark", "Lunch", "type", "out", "userid", "1", "card_id", CARD, "img_url", "");
        tapCard();
        RecyclerView suggestions = (RecyclerView) dialog(R.id.suggestionsRecycler);
        waitFor(() -> suggestions.getAdapter() != null);
        // A RecyclerView creates no child views until it is measured and laid out, here at 720
        // wide and at most 800 tall.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        suggestions.layout(0, 0, 720, suggestions.getMeasuredHeight());
        TextView suggestion = suggestions.getChildAt(0).findViewById(R.id.suggestionText);
        // Suggestions read as "remark: amount/-".
        assertEquals("Lunch: 80/-", suggestion.getText().toString());

        suggestion.performClick();
        assertEquals("Lunch", text(R.id.remarkInput));
        assertEquals("80", text(R.id.amountInput));
        // Picking a suggestion also copies its type into the static attendance type.
        assertEquals("out", NFCread.Companion.getAttendanceType());

        // The user picks "in" instead; the payment goes with it
        dialog(R.id.inCard).performClick();
        // The amount stays at the suggested 80, so the total becomes 80 + 80 = 160.
        pay(null, "Payment of 80 recorded for Asha");
        JsonObject newest = call("remark_suggestions", "userid", "1").getAsJsonArray("remark_suggestions_response").get(0).getAsJsonObject();
        assertEquals("in", newest.get("type").getAsString());
        assertEquals("Lunch", newest.get("remark").getAsString());
        assertEquals("160", customerTotal());
    }

    @Test
    public void imageOptionUploadsPictureBeforePayment() throws Exception {
        // With the image option on, submitting opens ImageSelection instead of recording the
        // payment straight away.
        AppUtils.settings.putString("customer_image_option", "1");
        tapCard();
        ((EditText) dialog(R.id.amountInput)).setText("30");
        dialog(R.id.submitPayment).performClick();
        assertEquals(ImageSelection.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // ImageSelection copied the picked picture and closes; NFCread resumes
        File picture = new File(screen.get().getCacheDir(), "selected_1.jpg");
        Files.write(picture.toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));
        ImageSelection.Companion.setImagePath(picture.getAbsolutePath());
        ImageSelection.Companion.setImageSelected(true);
        // Pause then resume runs onResume, where NFCread picks up the selected picture and goes on
        // with the payment.
        screen.pause().resume();

        waitFor(() -> guide().equals("Payment of 30 recorded for Asha"));
        assertEquals("30", customerTotal());
        // The uploaded file is fetched back from the test server and must hold the same bytes.
        try (InputStream in = new URL(server.baseUrl() + "uploads/selected_1.jpg").openStream()) {
            assertArrayEquals("jpeg-bytes".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
    }

    @Test
    public void unknownCardFromReaderShowsServerMessage() throws Exception {
        // With nfc_reader "1" the screen takes card ids from the reader's text field instead of
        // NFC intents.
        AppUtils.settings.putString("nfc_reader", "1");
        screen = Robolectric.buildActivity(NFCread.class).setup();
        assertEquals("Tap a card on the reader", guide());
        EditText reader = screen.get().findViewById(R.id.nfcReaderInput);

        // The reader types the id; it is taken once the text has rested for 1 s
        reader.setText("99:99");
        // At 600 ms the id is appended to; each change restarts the 1 s wait.
        idle(600);
        reader.append(":99");
        idle(900);
        // Only 900 ms have passed since the last change, so nothing has been taken yet.
        assertEquals("Tap a card on the reader", guide());
        // The extra 100 ms completes the 1000 ms rest, and the id "99:99:99" is looked up.
        idle(100);
        waitFor(() -> guide().equals("Customer not found"));
        assertEquals("Customer not found", ShadowToast.getTextOfLatestToast());
        // The field is cleared after the lookup, ready for the next card.
        assertEquals("", reader.getText().toString());
    }
}
