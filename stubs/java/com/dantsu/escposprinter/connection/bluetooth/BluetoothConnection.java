// Stand-in replacement for the outside ESC/POS thermal printing library: Bluetooth (RFCOMM/SPP) printer connection.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import com.dantsu.escposprinter.EscPosConnectionException;
import com.dantsu.escposprinter.connection.DeviceConnection;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection extends DeviceConnection {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public void connect() throws EscPosConnectionException {
        if (isConnected()) return;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            out = socket.getOutputStream();
        } catch (IOException | RuntimeException e) {
            disconnect();
            throw new EscPosConnectionException("Unable to connect to Bluetooth device", e);
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && out != null && socket.isConnected();
    }

    @Override
    public void send() throws EscPosConnectionException {
        if (!isConnected()) throw new EscPosConnectionException("Bluetooth device is not connected");
        try {
            out.write(data.toByteArray());
            out.flush();
            data.reset();
        } catch (IOException e) {
            throw new EscPosConnectionException("Unable to send data to Bluetooth device", e);
        }
    }

    @Override
    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
    }
}
