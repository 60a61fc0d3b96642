package app.network;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.*;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import appsync.ai.kotlintemplate.Activities.NFCread;
import appsync.ai.kotlintemplate.Activities.NFCreadUsbTest;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.teamup.app_sync.AppSyncBottomSheetDialog;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import resources.ResourceIds;
import support.AppTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The printers sheet, connecting a printer, and the receipt's bytes. */
public class PrinterManagerTest extends AppTest {

    private ActivityController<NFCread> screen;

    @Before
    public void openScreen() {
        signIn("shop");
        NFCread.Companion.setPrinterConnection(null);
        UsbPrinterHelper.INSTANCE.setUsbDevice(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        screen = Robolectric.buildActivity(NFCread.class).setup();
    }

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
        NFCread.Companion.setPrinterConnection(null);
        UsbPrinterHelper.INSTANCE.setUsbDevice(null);
    }

    private static BluetoothDevice pair(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void bond(BluetoothDevice... devices) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(List.of(devices)));
    }

    /** The rows of the printers sheet, laid out. */
    private static RecyclerView printerRows() {
        RecyclerView rows = AppSyncBottomSheetDialog.view2.findViewById(ResourceIds.rv_printers);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 720, rows.getMeasuredHeight());
        return rows;
    }

    private static void tap(View row) {
        row.findViewById(ResourceIds.printerLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void pairedPrintersListedAndTapConnects() throws Exception {
        BluetoothDevice printer = pair("00:11:22:33:44:55", "POS-58");
        bond(printer);
        PrinterManager.INSTANCE.showPrinterSelection(screen.get());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.GONE, AppSyncBottomSheetDialog.view2.findViewById(ResourceIds.tv_no_printers).getVisibility());

        RecyclerView rows = printerRows();
        assertEquals(1, rows.getChildCount());
        TextView name = rows.getChildAt(0).findViewById(ResourceIds.printerName);
        TextView address = rows.getChildAt(0).findViewById(ResourceIds.printerAddress);
        assertEquals("POS-58 00:11:22:33:44:55", name.getText() + " " + address.getText());

        tap(rows.getChildAt(0));
        BluetoothConnection picked = NFCread.Companion.getPrinterConnection();
        assertSame(printer, picked.getDevice());
        assertTrue(picked.isConnected());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void noPrintersThenFailedConnect() throws Exception {
        bond();
        PrinterManager.INSTANCE.showPrinterSelection(screen.get());
        assertEquals(View.VISIBLE, AppSyncBottomSheetDialog.view2.findViewById(ResourceIds.tv_no_printers).getVisibility());
        assertEquals(0, printerRows().getChildCount());

        // A printer is paired but refuses the connection; the sheet's reload lists it
        BluetoothDevice printer = pair("00:11:22:33:44:66", "POS-80");
        bond(printer);
        printer.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID).close();
        AppSyncBottomSheetDialog.view2.findViewById(ResourceIds.re_printers).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View row = printerRows().getChildAt(0);
        tap(row);
        assertEquals("Failed to connect", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(ResourceIds.printerProgress).getVisibility());
        assertNull(NFCread.Companion.getPrinterConnection());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void bluetoothPromptWaitsForConnectPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().disable();
        PrinterManager.INSTANCE.showPrinterSelection(screen.get());
        assertNull(enablePrompt());

        // Granted, the sheet's reload asks to turn Bluetooth on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AppSyncBottomSheetDialog.view2.findViewById(ResourceIds.re_printers).performClick();
        assertNotNull(enablePrompt());
    }

    /** The started request to turn Bluetooth on, or null. */
    private Intent enablePrompt() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(screen.get()).getNextStartedActivity()) != null; )
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())) return i;
        return null;
    }

    /** Prints a receipt to a fresh Bluetooth printer; the bytes it received. */
    private byte[] printToBluetooth(String address) throws Exception {
        ShadowBluetoothDevice.reset();
        BluetoothDevice device = pair(address, "POS");
        NFCread.Companion.setPrinterConnection(new BluetoothConnection(device));
        PrinterManager.INSTANCE.printReceipt(screen.get(), "900", "50", "Tea", "Asha");
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID)).getOutputStreamSink();
        return sink.readNBytes(sink.available());
    }

    /** The printed lines without ESC/POS commands. */
    private static List<String> lines(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1)
                .replaceAll("\u001B@|\u001BE[\u0000\u0001]|\u001D![\u0000-\u00FF]|\u001DV.", "");
        return List.of(text.split("\n"));
    }

    private static void assertDividers(List<String> lines, int width) {
        List<String> dividers = new ArrayList<>();
        for (String line : lines) if (line.trim().matches("-+|=+")) dividers.add(line);
        assertEquals(4, dividers.size());
        for (String divider : dividers) assertEquals(divider, width, divider.length());
    }

    @Test
    public void receiptFitsPaperAndCutsOnlyWhenEnabled() throws Exception {
        AppUtils.settings.putString("printer_size", "2");
        AppUtils.settings.putString("auto_cutter", "disabled");
        byte[] small = printToBluetooth("00:11:22:33:44:01");
        assertTrue(lines(small).contains("        For: Asha (900)"));
        assertDividers(lines(small), 32);
        assertFalse(new String(small, StandardCharsets.ISO_8859_1).contains("\u001DV"));

        AppUtils.settings.putString("printer_size", "1");
        AppUtils.settings.putString("auto_cutter", "enabled");
        byte[] wide = printToBluetooth("00:11:22:33:44:02");
        assertDividers(lines(wide), 45);
        assertTrue(new String(wide, StandardCharsets.ISO_8859_1).endsWith("\n\u001DV\u0001"));
    }

    /** Keeps the bytes sent to a USB printer. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbPrinterSink extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            sent.write(buffer, 0, length);
            return length;
        }
    }

    @Test
    @Config(shadows = UsbPrinterSink.class)
    public void wiredModePrintsOverUsbWithoutBluetoothPrinter() throws Exception {
        AppUtils.settings.putString("connection", "wired");
        UsbPrinterSink.sent.reset();
        PrinterManager.INSTANCE.printReceipt(screen.get(), "900", "50", "Tea", "Asha");
        assertEquals("USB Device Setup Error, try again", ShadowToast.getTextOfLatestToast());

        UsbInterface bulkOut = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        bulkOut.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[]{bulkOut});
        UsbDevice printer = NFCreadUsbTest.usbDevice("/dev/bus/usb/001/005", configuration);
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Before the user grants the printer, it is neither kept nor written to
        shadowOf(usb).addOrUpdateUsbDevice(printer, false);
        PrinterManager.INSTANCE.printReceipt(screen.get(), "900", "50", "Tea", "Asha");
        assertNull(UsbPrinterHelper.INSTANCE.getUsbDevice());
        assertEquals(0, UsbPrinterSink.sent.size());
        assertEquals(2, ShadowToast.shownToastCount());

        shadowOf(usb).addOrUpdateUsbDevice(printer, true);
        PrinterManager.INSTANCE.printReceipt(screen.get(), "900", "50", "Tea", "Asha");
        assertSame(printer, UsbPrinterHelper.INSTANCE.getUsbDevice());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(new String(UsbPrinterSink.sent.toByteArray(), StandardCharsets.ISO_8859_1).contains("For: Asha (900)"));
    }
}
