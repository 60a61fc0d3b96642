/*
 * Pairs a Bluetooth printer's display name and address with the ESC/POS BluetoothConnection used
 * to reach it.
 */
package appsync.ai.kotlintemplate.Reqs

import androidx.annotation.Keep
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection

@Keep
data class PrintersReq(
    var printer_name: String = "",
    var address: String = "",
    var printer: BluetoothConnection,
)
