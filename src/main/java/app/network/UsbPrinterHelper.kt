package app.network

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

/**
 * Printer state shared by PrinterManager's entry points and its USB permission receiver.
 */
object UsbPrinterHelper {
    lateinit var context: Context
    var requestCode = 1
    lateinit var usbManager: UsbManager
    var usbDevice: UsbDevice? = null
    var singleDivider = "--------------------------------"
    var doubleDivider = "================================"
}
