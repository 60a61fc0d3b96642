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

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import resources.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import smart.tap.rappid.in.R;

/**
 * Writes the text from the input field as one NDEF text record onto a tag tapped while this screen
 * is in the foreground.
 */
public final class NFCWrite extends AppCompatActivity {

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Nullable
    private NfcAdapter nfcAdapter;

    private final void disableForegroundDispatch() {
        NfcAdapter nfcAdapter = this.nfcAdapter;
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    private final void enableForegroundDispatch() {
        // The pending intent targets this same activity, so a discovered tag is delivered back to
        // it through onNewIntent.
        Intent addFlags = new Intent(this, getClass()).addFlags(536870912);
        PendingIntent activity = PendingIntent.getActivity(this, 0, addFlags, 33554432);
        IntentFilter[] intentFilterArr = {new IntentFilter("android.nfc.action.TAG_DISCOVERED")};
        // Only tags that expose the Ndef technology are dispatched here.
        String[][] strArr = {new String[]{Ndef.class.getName()}};
        NfcAdapter nfcAdapter = this.nfcAdapter;
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, activity, intentFilterArr, strArr);
        }
    }

    /**
     * Only updates the status text; the write happens later, when a tag arrives in onNewIntent.
     */
    private static final void onWriteButtonClick(NFCWrite this$0, View view) {
        ((TextView) this$0.getViewById(ResourceIds.statusText)).setText("Tap an NFC tag to write...");
    }

    @Nullable
    public View getViewById(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        // A null result is not cached, so a missing view is looked up again on every call.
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

    /**
     * Returns false when the tag is not NDEF-formatted, or when connect or write throws; the error
     * is only logged. Close is always attempted, and a close failure does not change the result.
     */
    public final boolean writeTag(@NotNull String text, @NotNull Tag tag) {
        Ndef ndef = Ndef.get(tag);
        boolean written = false;
        if (ndef == null) {
            return false;
        }
        try {
            ndef.connect();
            text.getBytes(StandardCharsets.UTF_8);
            // A null language lets the platform use the default locale's language code.
            NdefRecord createTextRecord = NdefRecord.createTextRecord(null, text);
            ndef.writeNdefMessage(new NdefMessage(createTextRecord));
            Log.d("NFC-Write", "Successfully wrote: " + text);
            written = true;
        } catch (Exception e) {
            Log.e("NFC-Error", "Error writing NFC tag: " + e.getMessage());
        } finally {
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
        NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(this);
        this.nfcAdapter = defaultAdapter;
        if (defaultAdapter == null) {
            Toast.makeText(this, "NFC not supported on this device", 1).show();
            // finish() does not end onCreate, so the listener below is still set.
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
        String str;
        super.onNewIntent(intent);
        Tag tag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
        if (tag != null) {
            // The text is read at tap time, so edits made after pressing the button are what get
            // written. An empty field still writes an empty record.
            if (writeTag(((EditText) getViewById(ResourceIds.nfcTextInput)).getText().toString(), tag)) {
                ((TextView) getViewById(ResourceIds.statusText)).setText("Successfully written to NFC tag!");
                str = "NFC tag written!";
            } else {
                ((TextView) getViewById(ResourceIds.statusText)).setText("Failed to write to NFC tag.");
                str = "Failed to write NFC tag";
            }
            Toast.makeText(this, str, 0).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch may only be active while this activity is resumed. It is turned off
        // here and back on in onResume.
        disableForegroundDispatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableForegroundDispatch();
    }
}
