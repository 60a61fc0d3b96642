// Stand-in replacement for the outside ESC/POS thermal printing library: lists paired Bluetooth printers.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import java.util.ArrayList;
import java.util.List;

public class BluetoothPrintersConnections {
    /** One connection per bonded device, or null when there is no Bluetooth adapter. */
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        List<BluetoothConnection> list = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) list.add(new BluetoothConnection(device));
        return list.toArray(new BluetoothConnection[0]);
    }

    /** The first bonded device, or null. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnection[] list = new BluetoothPrintersConnections().getList();
        return list == null || list.length == 0 ? null : list[0];
    }
}
