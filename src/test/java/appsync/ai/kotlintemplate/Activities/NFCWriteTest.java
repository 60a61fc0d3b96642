/*
 * Drives the NFCWrite screen through typing text, arming a write with the button and then
 * delivering a tag. The tag's only technology is NFC-A. The test checks that the status line first
 * asks for a tag and then, together with a toast, reports the failed write.
 */
package appsync.ai.kotlintemplate.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import smart.tap.rappid.in.R;
import support.AppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Writing a tag. Robolectric's BasicTagTechnology shadow makes every Ndef write fail: only failure is observable. */
public class NFCWriteTest extends AppTest {

    @Test
    public void tagWithoutNdefReportsFailedWrite() {
        // The NFC feature is declared before setup() so it is already in place when the screen is
        // created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<NFCWrite> screen = Robolectric.buildActivity(NFCWrite.class).setup();
        TextView status = screen.get().findViewById(R.id.statusText);

        ((EditText) screen.get().findViewById(R.id.nfcTextInput)).setText("Table 7");
        screen.get().findViewById(R.id.writeButton).performClick();
        assertEquals("Tap an NFC tag to write...", status.getText().toString());

        // The mock tag is built from id bytes, one technology (NFC-A), one empty extras bundle per
        // technology and service handle 0, so it carries no Ndef technology.
        Tag tag = Tag.createMockTag(new byte[]{0x04, 0x11, 0x22, 0x33}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0L);
        screen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals("Failed to write to NFC tag.", status.getText().toString());
        assertEquals("Failed to write NFC tag", ShadowToast.getTextOfLatestToast());
        // There is no @After here, so the screen is closed at the end of the test.
        screen.pause().stop().destroy();
    }
}
