/*
 * Finds the first attached USB device and opens it with the ACS smartcard Reader, either at once
 * when permission is already held or after a permission broadcast reports a grant. Opening runs on
 * a separate thread in ReaderTask. ReaderTask opens the reader, stores it in the companion and
 * listens for slot state changes. When a card becomes present it sends a command and shows the
 * reply, minus its status word, as hex in the guide text. The guide text and reader sit in the
 * companion, so ReaderTask can update the screen through runOnUiThread, and the receiver and
 * onDestroy can close the reader. One receiver handles both permission results and detach, and
 * onDestroy unregisters it only when the flag records that it was registered.
 */
package appsync.ai.kotlintemplate.Activities

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.acs.smartcard.Reader
import com.acs.smartcard.ReaderException
import smart.tap.rappid.`in`.R

class NFCreadUsb : AppCompatActivity() {
    /**
     * Static state lets ReaderTask, a nested class with no outer instance, reach guideText and
     * publish its reader; each onCreate overwrites guideText and appContext with the newest
     * activity.
     */
    companion object {
        var reader: Reader? = null
            private set
        private lateinit var guideText: TextView
        lateinit var appContext: Context

        /**
         * The PendingIntent and the receiver's filter both use this action; they must match for
         * the grant broadcast to reach usbReceiver.
         */
        private const val PERMISSION_ACTION = "com.android.example.USB_PERMISSION"
    }

    private lateinit var usbManager: UsbManager
    /**
     * The no-device path never registers usbReceiver, and unregisterReceiver throws for a receiver
     * that was never registered, so onDestroy checks this flag first.
     */
    private var receiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfcread)
        appContext = this
        guideText = findViewById(R.id.guide_txt)
        usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        // Connected devices are checked just once, at creation.
        checkConnectedDevices()
    }

    private fun checkConnectedDevices() {
        // Only the first value of the name-keyed map is used, so with several devices attached the
        // choice follows the map's iteration order.
        val deviceList = usbManager.deviceList
        if (deviceList.isNotEmpty()) {
            val device = deviceList.values.first()
            if (usbManager.hasPermission(device)) {
                guideText.text = "USB Device Connected & Permission Granted"
                // No request, so the receiver is registered here for detach alone.
                registerReceiver(usbReceiver, IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED), Context.RECEIVER_NOT_EXPORTED)
                receiverRegistered = true
                openReader(device)
            } else {
                requestUsbPermission(device)
            }
        } else {
            guideText.text = "No USB NFC Device Found"
        }
    }

    /**
     * Returns at once with only the "Opening" text shown; later results reach guideText through
     * runOnUiThread from the worker thread.
     */
    private fun openReader(device: UsbDevice) {
        guideText.text = "Opening reader: ${device.deviceName}..."
        val readerTask = ReaderTask(this, device, usbManager)
        Thread(readerTask).start()
    }

    private class ReaderTask(
        private val activity: Activity,
        private val device: UsbDevice,
        private val usbManager: UsbManager
    ) : Runnable {
        private var reader: Reader? = null

        /**
         * Each byte becomes two uppercase hex digits with no separator; bytes 0x04 and 0xA1 give
         * "04A1", since %02X formats a Byte as unsigned.
         */
        private fun toHexString(bytes: ByteArray): String {
            val sb = StringBuilder()
            for (b in bytes) {
                sb.append(String.format("%02X", b))
            }
            return sb.toString()
        }

        /**
         * Runs from the state-change listener with the slot that changed; it checks the state,
         * sends the command, shows the UID, and on an empty reply schedules itself again after one
         * second.
         */
        private fun pollCardUid(slotNum: Int) {
            try {
                // A null reader yields a null state, which is not CARD_PRESENT, so it takes the
                // "No card detected" path.
                val state = reader?.getState(slotNum)
                if (state != Reader.CARD_PRESENT) {
                    Log.d("NFC_READ", "No card detected or reader is not in CARD_PRESENT state")
                    activity.runOnUiThread {
                        guideText.text = "No card detected"
                    }
                    return
                }

                val command = byteArrayOf(
                    0xFF.toByte(), 0xCA.toByte(), 0x00, 0x00, 0x00
                )

                // The whole reply, including the status word, must fit in these 256 bytes.
                val responseBuffer = ByteArray(256)
                val currentState = reader?.getState(slotNum)
                if (currentState != Reader.CARD_PRESENT) {
                    Log.d("NFC_READ", "Reader not ready, current status: $currentState")
                    activity.runOnUiThread {
                        guideText.text = "Reader not ready"
                    }
                    return
                }

                // Returns the response length. The bytes end with the two-byte status word, so a
                // 4-byte UID yields 6 bytes, of which the UID is all but the last two.
                val responseLength = reader?.transmit(slotNum, command, command.size, responseBuffer, responseBuffer.size)

                if (responseLength != null && responseLength > 0) {
                    // A 9-byte reply copies indices 0 to 6, a 7-byte UID.
                    val uid = responseBuffer.copyOfRange(0, responseLength - 2)
                    val uidHex = toHexString(uid)
                    Log.d("NFC_READ", "Card UID: $uidHex")
                    activity.runOnUiThread {
                        guideText.text = "Card UID: $uidHex"
                    }
                } else {
                    Log.d("NFC_READ", "Failed to read UID. Retrying.")
                    activity.runOnUiThread {
                        guideText.text = "Failed to read UID"
                    }
                    // Retry mechanism
                    Handler().postDelayed({ pollCardUid(slotNum) }, 1000)
                }
            } catch (e: ReaderException) {
                // A ReaderException from getState or transmit ends the poll with no retry, unlike
                // the empty-reply case.
                Log.e("NFC_READ", "Error reading card data", e)
                activity.runOnUiThread {
                    guideText.text = "Error reading card data"
                }
            } catch (e: Exception) {
                // Any other exception also ends the poll without scheduling a retry.
                Log.e("NFC_READ", "Unexpected error", e)
                activity.runOnUiThread {
                    guideText.text = "Unexpected error"
                }
            }
        }

        /**
         * If constructing or opening the Reader throws, the companion reader is left as it was and
         * no listener is attached.
         */
        override fun run() {
            try {
                reader = Reader(usbManager)
                reader?.open(device)
                // Shared so that detaching the device or destroying the activity closes it
                NFCreadUsb.reader = reader
                // Only a change into CARD_PRESENT triggers a read; any other new state just asks
                // the user to try again.
                reader?.setOnStateChangeListener { slotNum, prevState, currState ->
                    Log.d("NFC_READ", "Previous State: $prevState, Current State: $currState")
                    if (currState == Reader.CARD_PRESENT) {
                        Log.d("NFC_READ", "Card detected. Proceeding to read UID.")
                        pollCardUid(slotNum)
                    } else {
                        Log.d("NFC_READ", "Card not detected, please try again.")
                        activity.runOnUiThread {
                            guideText.text = "Card not detected, please try again."
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("NFC_ERROR", "Error opening device", e)
                activity.runOnUiThread {
                    guideText.text = "Error opening device"
                }
            }
        }
    }

    /**
     * Registers one receiver for both the grant and detach actions before the request, so the
     * result cannot arrive while nothing listens.
     */
    private fun requestUsbPermission(device: UsbDevice) {
        // Mutable, so the system can add the device and the grant to it. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across repeated requests.
        val permissionIntent = PendingIntent.getBroadcast(
            this, 0, Intent(PERMISSION_ACTION).setPackage(packageName),
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val filter = IntentFilter().apply {
            addAction(PERMISSION_ACTION)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }

        registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)

        receiverRegistered = true
        usbManager.requestPermission(device, permissionIntent)
        guideText.text = "Requesting USB Permission..."
    }

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                PERMISSION_ACTION -> {
                    // If the broadcast carries no device, a grant opens nothing.
                    val device = intent!!.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // A grant leads to the same openReader call as the path where permission
                        // was already held.
                        device?.let { d -> openReader(d) }
                    } else {
                        guideText.text = "USB Permission Denied."
                    }
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    guideText.text = "USB Device Removed!"
                    // Closes the reader held in the companion; the receiver stays registered until
                    // onDestroy.
                    reader?.close()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiverRegistered) unregisterReceiver(usbReceiver)
        // Closes whichever reader the companion holds, if any.
        reader?.close()
    }
}
