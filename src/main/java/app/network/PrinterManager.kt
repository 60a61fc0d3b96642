/*
 * Prints a customer receipt on an ESC/POS printer over USB or Bluetooth, choosing the link by the
 * "connection" setting, where "wired" means USB. Every method works through shared state in
 * UsbPrinterHelper: the context set by printReceipt and showPrinterSelection, the USB manager and
 * device, the divider strings and the permission request code, so the context must be set before
 * the other methods run. In Bluetooth mode printReceipt needs NFCread.printerConnection and opens
 * the printer picker when it is missing. In USB mode connectUsbPrinter asks for device permission
 * and usbReceiver stores the device once the grant arrives, so the first print can stop until that
 * happens.
 */
package app.network

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appsync.ai.kotlintemplate.Activities.NFCread
import appsync.ai.kotlintemplate.Reqs.PrintersReq
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections
import com.dantsu.escposprinter.connection.usb.UsbConnection
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections
import com.teamup.app_sync.AppSyncBottomSheetDialog
import com.teamup.app_sync.AppSyncToast
import resources.ResourceIds
import app.adapter.PrinterAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import smart.tap.rappid.`in`.R

object PrinterManager {

    /**
     * Used both for the PendingIntent in connectUsbPrinter and for usbReceiver's IntentFilter, so
     * the two must stay identical for the grant to reach the receiver.
     */
    private val USB_PERMISSION_ACTION = "com.android.example.USB_PERMISSION"
    /**
     * Asks for both runtime Bluetooth permissions together, but only when at least one is missing;
     * it is called only on Android 12 and later, where these permissions exist.
     */
    private fun requestBluetoothPermissions() {
        val permissions = arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
        )
        if (!hasBluetoothPermissions(permissions)) {
            requestPermissions(permissions)
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty array counts as all granted.
     */
    private fun hasBluetoothPermissions(permissions: Array<out String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    UsbPrinterHelper.context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) return false
        }
        return true
    }

    private fun requestPermissions(permissions: Array<out String>) {
        try {
            for (permission in permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        UsbPrinterHelper.context as Activity,
                        permission
                    )
                ) break
            }
            // The answer goes to the Activity's permission-result callback with
            // UsbPrinterHelper.requestCode; a context that is not an Activity throws a
            // ClassCastException, which is only logged.
            ActivityCompat.requestPermissions(
                UsbPrinterHelper.context as Activity, permissions,
                UsbPrinterHelper.requestCode
            )
        } catch (e: Exception) {
            Log.wtf("Hulk-${this::class.java.name}-${AppUtils.currentLineNumber()}", "Err : $e")
        }
    }


    /**
     * In Bluetooth mode only, stores the context, shows the picker sheet, wires its buttons, asks
     * for Bluetooth access and fills the list with the paired printers.
     */
    fun showPrinterSelection(context: Context) {
        UsbPrinterHelper.context = context
        if (AppUtils.settings.getString("connection") == "wired") {
            return
        }
        AppSyncBottomSheetDialog.showSquared(
            UsbPrinterHelper.context,
            R.layout.dialog_printers,
            true
        )
        // Read after showSquared, which makes it the sheet that was just inflated.
        val dialogView = AppSyncBottomSheetDialog.view2
        val dialogCross = dialogView.findViewById<ImageView>(ResourceIds.printers_dialog_cross)
        val tvOpenBtSettings = dialogView.findViewById<TextView>(ResourceIds.tv_open_bt_settings)
        val rePrinters = dialogView.findViewById<TextView>(ResourceIds.re_printers)

        dialogCross.setOnClickListener { AppSyncBottomSheetDialog.dismiss(UsbPrinterHelper.context) }
        tvOpenBtSettings.setOnClickListener {
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            UsbPrinterHelper.context.startActivity(intent)
        }
        // Refresh dismisses the sheet and calls this method again, which rebuilds the list, for
        // example after permissions were granted or a printer was paired in settings.
        rePrinters.setOnClickListener {
            AppSyncBottomSheetDialog.dismiss(UsbPrinterHelper.context)
            showPrinterSelection(UsbPrinterHelper.context)
        }

        // These requests return at once, and a grant made now is seen only on a later refresh, so
        // the first list can come up empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions()
        }
        requestBluetoothConnect()
        enableBluetooth(UsbPrinterHelper.context)
        val tvNoPrinters = dialogView.findViewById<TextView>(ResourceIds.tv_no_printers)


        if (ContextCompat.checkSelfPermission(
                UsbPrinterHelper.context,
                Manifest.permission.BLUETOOTH
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                val printers = BluetoothPrintersConnections().list

                val printerList = arrayListOf<PrintersReq>()

                // The adapter holds printerList itself, so the entries added below appear once
                // notifyDataSetChanged runs.
                val adpPrinters = PrinterAdapter(printerList)
                dialogView.findViewById<RecyclerView>(ResourceIds.rv_printers).layoutManager =
                    LinearLayoutManager(UsbPrinterHelper.context)
                dialogView.findViewById<RecyclerView>(ResourceIds.rv_printers).adapter = adpPrinters

                if (printers != null) {
                    for (printer in printers) {
                        // The string templates turn a null device name or address into the text
                        // "null" instead of failing.
                        val name = "${printer.device.name}"
                        val address = "${printer.device.address}"
                        printerList.add(PrintersReq(name, address, printer))
                    }
                }
                // With no printers the empty-state text is shown; two paired printers, for
                // example, give two rows and hide it.
                if (printerList.size == 0) {
                    tvNoPrinters.visibility = View.VISIBLE
                } else {
                    tvNoPrinters.visibility = View.GONE
                }
                adpPrinters.notifyDataSetChanged()
            } catch (_: Exception) {
            }
        }
    }


    fun enableBluetooth(context: Context) {
        val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // This only launches the system prompt, so Bluetooth may still be off when it returns. From
        // Android 12 the prompt needs BLUETOOTH_CONNECT, so until that is granted it is not launched.
        if (!bluetoothAdapter.isEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
        ) {
            // Started without a result callback, so the outcome is not seen here; printReceipt
            // calls this again before it builds a Bluetooth printer.
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            context.startActivity(enableBtIntent)
        }
    }

    /**
     * Builds and prints one receipt from the settings and the given values. When a path fails,
     * nothing is printed: a missing Bluetooth choice opens the picker, a missing USB device shows
     * a toast, and other exceptions during setup are logged.
     */
    fun printReceipt(
        appContext: Context,
        mobile: String,
        amount: String,
        remark: String,
        cust_name: String
    ) {
        UsbPrinterHelper.context = appContext


        try {
            // In USB mode this asks for permission and keeps usbDevice only when the device is
            // already permitted; otherwise usbDevice is null and the USB branch below shows a
            // toast.
            if (AppUtils.settings.getString("connection") == "wired")
                connectUsbPrinter()

            val printerConnection: BluetoothConnection
            // Bluetooth mode only: until a Bluetooth printer has been picked, the method opens the
            // picker and returns without printing.
            if (AppUtils.settings.getString("connection") != "wired") try {
                // Throws while no Bluetooth printer has been picked yet
                printerConnection = NFCread.printerConnection!!
                printerConnection.isConnected
            } catch (e: Exception) {
                (UsbPrinterHelper.context as Activity).runOnUiThread {
                    // Posted to the UI thread so the sheet can be shown whatever thread calls
                    // printReceipt.
                    showPrinterSelection(UsbPrinterHelper.context)
                }
                return
            }


            // Dates and times use the "id"/"ID" locale; hh is a 12-hour clock followed by the
            // locale's day-period marker, so 14:05:09 prints as 02:05:09 and that marker.
            val locale = Locale("id", "ID")

            val dateOnly = SimpleDateFormat("dd/MM/yyyy", locale)
            val timeOnly = SimpleDateFormat("hh:mm:ss a", locale)

            // Assigned in each branch that goes on to print; the branch with no USB device returns
            // first.
            lateinit var printer: EscPosPrinter
            if (AppUtils.settings.getString("connection") == "wired") {
                if (UsbPrinterHelper.usbDevice != null) {
                    // Printer size "2" selects 48 mm paper with 32 characters per line, and any
                    // other value selects 78 mm with 45; both use 203 dpi.
                    if (AppUtils.settings.getString("printer_size")
                            .equals("2")
                    ) {
                        // The dividers are stored before the text is built, so the receipt lines
                        // below use the width chosen here.
                        UsbPrinterHelper.singleDivider = "--------------------------------"
                        UsbPrinterHelper.doubleDivider = "================================"
                        printer = EscPosPrinter(
                            UsbConnection(
                                UsbPrinterHelper.usbManager,
                                UsbPrinterHelper.usbDevice
                            ), 203,
                            48f, 32
                        )

                    } else {
                        UsbPrinterHelper.singleDivider = "---------------------------------------------"
                        UsbPrinterHelper.doubleDivider = "============================================="
                        printer = EscPosPrinter(
                            UsbConnection(
                                UsbPrinterHelper.usbManager,
                                UsbPrinterHelper.usbDevice
                            ), 203,
                            78f, 45
                        )

                    }
                } else {
                    AppSyncToast.showToast(
                        UsbPrinterHelper.context,
                        "USB Device Setup Error, try again"
                    )
                    return
                }
            } else {
                enableBluetooth(UsbPrinterHelper.context)
                // NFCread.printerConnection was checked above, so the first paired printer is only
                // a fallback.
                val connection = NFCread.printerConnection ?: BluetoothPrintersConnections.selectFirstPaired()!!
                if (AppUtils.settings.getString("printer_size")
                        .equals("2")
                ) {
                    UsbPrinterHelper.singleDivider = "--------------------------------"
                    UsbPrinterHelper.doubleDivider = "================================"
                    printer = EscPosPrinter(connection, 203, 48f, 32)
                } else {
                    UsbPrinterHelper.singleDivider = "---------------------------------------------"
                    UsbPrinterHelper.doubleDivider = "============================================="
                    printer = EscPosPrinter(connection, 203, 78f, 45)

                }
            }

            // [C], [L] and [R] set the alignment in the library's formatted-text syntax; the date
            // and time share one line because no newline separates them.
            var text =
                "[C]<b><font size='tall'>${AppUtils.settings.getString("business_name")}</font></b>\n" +
                        "[C]${AppUtils.settings.getString("business_description")},  " + "Ph. " + "+91${AppUtils.settings.getString("purchase_code")}\n" +
                        "[C]${UsbPrinterHelper.doubleDivider}\n" +
                        "[C]<b>For: $cust_name ($mobile)</b>\n" +
                        "[L]Date: ${dateOnly.format(Date())}" +
                        "[R]${timeOnly.format(Date())}\n" +
                        "[C]${UsbPrinterHelper.singleDivider}\n" +
                        "[C]<b><font size='big'>$remark</font></b>\n" +
                        "[C]${UsbPrinterHelper.singleDivider}\n"


            // The amount gets a trailing "/-", so "250" prints as 250/-.
            text += "[C]<b><font size='big'>$amount/-</font></b>\n"


            text += "[C]${UsbPrinterHelper.singleDivider}\n"

            try {
                // With the auto cutter, three blank lines are added and a fourth is passed to the
                // cut call, so four empty lines feed out before the paper is cut.
                if (AppUtils.settings.getString("auto_cutter") == "enabled") {
                    text += "[L]\n"
                    text += "[L]\n"
                    text += "[L]\n"
                    printer.printFormattedTextAndCut(text + "[L]\n")
                } else {
                    printer.printFormattedText(text)
                }
            } catch (e: Exception) {
                // A failed print is logged and shown, and the printer is still disconnected below.
                Log.wtf("Hulk-${this::class.java.name}-${AppUtils.currentLineNumber()}", "err : $e")
                AppSyncToast.showToast(UsbPrinterHelper.context, "Printing failed, try again")
            }

            // Also runs after a failed print, because the inner catch does not return.
            printer.disconnectPrinter()
        } catch (e: Exception) {
            // Setup failures, such as there being no paired printer for the fallback, are only
            // logged, and no toast is shown.
            Log.wtf("Hulk-${this::class.java.name}-${AppUtils.currentLineNumber()}", "Exception : $e")
            return
        }

    }

    /**
     * Handles the answer to the USB permission request from connectUsbPrinter. On a grant that
     * carries a device it stores the manager and device for the next print; otherwise it logs. It
     * then unregisters itself.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (USB_PERMISSION_ACTION == action) {
                // Locks on the receiver object, so answers are handled one at a time.
                synchronized(this) {
                    try {
                        val usbManager =
                            UsbPrinterHelper.context.getSystemService(Context.USB_SERVICE) as UsbManager
                        val usbDevice =
                            intent!!.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (usbDevice != null) {
                                UsbPrinterHelper.usbManager = usbManager
                                UsbPrinterHelper.usbDevice = usbDevice
                            } else {
                                Log.e("USB", "usbManager or usbDevice is null")
                            }
                        } else {
                            Log.e("USB", "Permission not granted for USB device")
                        }
                        // The answer has come, so the receiver registered for it is released.
                        context?.unregisterReceiver(this)
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Picks the first connected USB printer, registers usbReceiver and asks the user for
     * permission; failures are logged and nothing is thrown to the caller.
     */
    fun connectUsbPrinter() {
        try {
            val usbConnection = UsbPrintersConnections.selectFirstConnected(
                UsbPrinterHelper.context
            )
            UsbPrinterHelper.usbManager =
                UsbPrinterHelper.context.getSystemService(Context.USB_SERVICE) as UsbManager

            if (usbConnection == null || UsbPrinterHelper.usbManager == null) {
                Log.e("USB", "No connected USB printer or USB manager is null")
            } else {
                val PERMISSION_INTENT = 0
                val permissionIntent = PendingIntent.getBroadcast(
                    UsbPrinterHelper.context,
                    PERMISSION_INTENT,
                    // Mutable, so the system can add the device and the grant; explicit, as Android
                    // 14 requires of a mutable intent.
                    Intent(USB_PERMISSION_ACTION).setPackage(UsbPrinterHelper.context.packageName),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                )
                val permissionFilter = IntentFilter(USB_PERMISSION_ACTION)
                // The overload that takes flags is used from Android O, and RECEIVER_NOT_EXPORTED
                // keeps the receiver from being reached by other apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    UsbPrinterHelper.context.registerReceiver(
                        usbReceiver, permissionFilter,
                        Context.RECEIVER_NOT_EXPORTED
                    )
                } else {
                    UsbPrinterHelper.context.registerReceiver(usbReceiver, permissionFilter)
                }

                // requestPermission returns at once, and the grant arrives later through
                // usbReceiver. The device is stored here only when it is already permitted.
                UsbPrinterHelper.usbManager.requestPermission(usbConnection.device, permissionIntent)
                val usbDevice = usbConnection.device
                // A printer that was permitted earlier is stored at once and the print goes on; a
                // new printer leaves usbDevice null until usbReceiver stores it after the grant.
                UsbPrinterHelper.usbDevice = if (UsbPrinterHelper.usbManager.hasPermission(usbDevice)) usbDevice else null
            }
        } catch (e: Exception) {
            Log.e("USB", "Exception occurred: ${e.message}", e)
        }
    }

    /**
     * Asks for BLUETOOTH_CONNECT alone whenever it is not granted, with the same request code as
     * the paired request above, so both answers reach the same callback.
     */
    private fun requestBluetoothConnect() {
        if (ContextCompat.checkSelfPermission(
                UsbPrinterHelper.context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.shouldShowRequestPermissionRationale(
                UsbPrinterHelper.context as Activity,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            ActivityCompat.requestPermissions(
                UsbPrinterHelper.context as Activity,
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                UsbPrinterHelper.requestCode
            )
        }
    }

}
