// Stand-in replacement for the outside ESC/POS thermal printing library: finds a connected USB printer.
package com.dantsu.escposprinter.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbPrintersConnections {
    /** The first device in UsbManager's device list as a UsbConnection, or null. */
    public static UsbConnection selectFirstConnected(Context ctx) {
        UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        if (manager == null) return null;
        for (UsbDevice device : manager.getDeviceList().values()) return new UsbConnection(manager, device);
        return null;
    }
}
