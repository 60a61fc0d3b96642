/*
 * Tests the USB card reader screen against a fake device. The device is built with
 * UsbDevice.Builder and a proxy serial reader, then registered with the shadow UsbManager, either
 * without or with permission. Without permission, the app's PendingIntent is found and fired with
 * a grant answer. The screen then opens the reader on a background thread, and the test presents a
 * card through Reader until the UID shows. A detach broadcast ends each flow, and the reader kept
 * in NFCreadUsb.Companion must report CARD_UNKNOWN.
 */
package appsync.ai.kotlintemplate.Activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.*;
import android.widget.TextView;
import com.acs.smartcard.Reader;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import java.lang.reflect.Proxy;
import smart.tap.rappid.in.R;
import support.AppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The USB card reader screen: permission, opening the reader, a card, detaching. */
public class NFCreadUsbTest extends AppTest {

    /**
     * Must equal the action the app used for requestPermission, or permissionIntent finds nothing.
     */
    private static final String PERMISSION_ACTION = "com.android.example.USB_PERMISSION";
    private ActivityController<NFCreadUsb> screen;

    @After
    public void closeScreen() {
        if (screen != null) screen.pause().stop().destroy();
    }

    /** A USB device as the system lists it. */
    public static UsbDevice usbDevice(String name, UsbConfiguration... configurations) {
        // The proxy answers getSerial with "SN1" and every other call with null.
        IUsbSerialReader serial = (IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                new Class<?>[]{IUsbSerialReader.class}, (p, m, a) -> m.getName().equals("getSerial") ? "SN1" : null);
        return new UsbDevice.Builder(name, 0x072F, 0x2200, 0, 0, 0, "ACS", "Reader", "1.0", configurations, "SN1",
                false, false, false, false, false).build(serial);
    }

    private String guide() {
        return ((TextView) screen.get().findViewById(R.id.guide_txt)).getText().toString();
    }

    /** The PendingIntent the app gave requestPermission. */
    private PendingIntent permissionIntent(Context context) {
        Intent own = new Intent(PERMISSION_ACTION).setPackage(context.getPackageName());
        // FLAG_NO_CREATE only looks up an existing PendingIntent and yields null otherwise. The
        // package-set mutable form is tried first, then the bare action in immutable form.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, own, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        return pi != null ? pi : PendingIntent.getBroadcast(context, 0, new Intent(PERMISSION_ACTION),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void permissionGrantedOpensReaderThatReadsCardUntilDetached() throws Exception {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbDevice("/dev/bus/usb/001/002");
        // false means the device is listed without permission, so the screen has to ask; the
        // second test passes true.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);

        screen = Robolectric.buildActivity(NFCreadUsb.class).setup();
        assertEquals("Requesting USB Permission...", guide());

        // The user allows it: the system grants and answers through the app's PendingIntent
        usb.grantPermission(device);
        Intent answer = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        PendingIntent pi = permissionIntent(screen.get());
        assertNotNull("no permission request sent", pi);
        pi.send(screen.get(), 0, answer);
        // Idling the main looper delivers the broadcast to the app's receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Opening reader: /dev/bus/usb/001/002...", guide());

        // The reader opens on a background thread; the card stays on it, reported until the screen listens
        waitFor(() -> {
            // The card is presented on every poll because it is only reported once the screen
            // listens. The UID then shows as uppercase hex without separators.
            Reader.presentCard(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xCA});
            return guide().equals("Card UID: 04A1B2CA");
        });

        screen.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        waitFor(() -> guide().equals("USB Device Removed!"));
        assertNotNull(NFCreadUsb.Companion.getReader());
        // After the detach the reader object remains, but slot 0 reports CARD_UNKNOWN.
        assertEquals(Reader.CARD_UNKNOWN, NFCreadUsb.Companion.getReader().getState(0));
    }

    @Test
    public void detachClosesReaderOpenedWithPermissionGrantedBefore() throws Exception {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbDevice("/dev/bus/usb/001/003");
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        screen = Robolectric.buildActivity(NFCreadUsb.class).setup();
        // Permission was granted up front, so the reader opens without a request; the test waits
        // until slot 0 reports CARD_ABSENT.
        waitFor(() -> NFCreadUsb.Companion.getReader() != null && NFCreadUsb.Companion.getReader().getState(0) == Reader.CARD_ABSENT);

        screen.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        waitFor(() -> guide().equals("USB Device Removed!"));
        assertEquals(Reader.CARD_UNKNOWN, NFCreadUsb.Companion.getReader().getState(0));
    }

    @Test
    public void noDeviceSaysSo() {
        screen = Robolectric.buildActivity(NFCreadUsb.class).setup();
        assertEquals("No USB NFC Device Found", guide());
    }
}
