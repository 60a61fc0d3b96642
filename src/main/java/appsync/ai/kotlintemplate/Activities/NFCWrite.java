/*
 * Writes the text typed into an input field onto an NFC tag as a single NDEF text record. While
 * the screen is resumed, it claims tag-discovery intents for NDEF-capable tags through foreground
 * dispatch, and it releases that claim on pause. A discovered tag arrives in onNewIntent, which
 * reads the current input, passes it to writeTag, and reports the outcome in the status text and a
 * toast. The button only prompts the user to tap a tag; the tag arriving is what starts the write.
 */
package appsync.ai.kotlintemplate.Activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import resources.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

public final class NFCWrite extends AppCompatActivity {

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Set in onCreate and stays null on devices without NFC, in which case both dispatch helpers
     * do nothing.
     */
    @Nullable
    private NfcAdapter nfcAdapter;

    private final void disableForegroundDispatch() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    private final void enableForegroundDispatch() {
        // SINGLE_TOP makes the system hand the tag intent to this running instance through
        // onNewIntent instead of starting a new activity.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The pending intent is mutable so the system can add the tag extras to it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        IntentFilter[] filters = {new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        // Together with the filter, this limits dispatch to tags that expose the Ndef technology.
        String[][] techLists = {new String[]{Ndef.class.getName()}};
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);
        }
    }

    private static final void onWriteButtonClick(NFCWrite activity, View view) {
        ((TextView) activity.getViewById(ResourceIds.statusText)).setText("Tap an NFC tag to write...");
    }

    /**
     * Each found view is cached by id, so findViewById runs once per id; a missing view returns
     * null and is not cached, so later calls look it up again.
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

    public final boolean writeTag(@NotNull String text, @NotNull Tag tag) {
        // Ndef.get returns null for tags without NDEF support, which gives a false result without
        // connecting.
        Ndef ndef = Ndef.get(tag);
        boolean written = false;
        if (ndef == null) {
            return false;
        }
        try {
            ndef.connect();
            // A null language makes createTextRecord use the default locale's language code, and
            // the new message replaces the tag's current NDEF content.
            ndef.writeNdefMessage(new NdefMessage(NdefRecord.createTextRecord(null, text)));
            Log.d("NFC-Write", "Successfully wrote: " + text);
            written = true;
        } catch (Exception e) {
            Log.e("NFC-Error", "Error writing NFC tag: " + e.getMessage());
        } finally {
            // Close runs whether or not the write succeeded; a failure here is only logged and
            // does not change the result.
            try {
                ndef.close();
            } catch (Exception e2) {
                Log.e("NFC-Error", "Error closing NFC tag: " + e2.getMessage());
            }
        }
        return written;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_nfc_write);
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Toast.makeText(this, "NFC not supported on this device", Toast.LENGTH_LONG).show();
            finish();
        }
        ((Button) getViewById(ResourceIds.writeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NFCWrite.onWriteButtonClick(NFCWrite.this, view);
            }
        });
    }

    @Override
    protected void onNewIntent(@NotNull Intent intent) {
        String message;
        super.onNewIntent(intent);
        // Intents that carry no tag extra are ignored.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            if (writeTag(((EditText) getViewById(ResourceIds.nfcTextInput)).getText().toString(), tag)) {
                ((TextView) getViewById(ResourceIds.statusText)).setText("Successfully written to NFC tag!");
                message = "NFC tag written!";
            } else {
                ((TextView) getViewById(ResourceIds.statusText)).setText("Failed to write to NFC tag.");
                message = "Failed to write NFC tag";
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is turned off before the activity leaves the foreground and is
        // turned on again in onResume.
        disableForegroundDispatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableForegroundDispatch();
    }
}
