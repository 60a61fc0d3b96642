// Stand-in replacement for the outside ESC/POS thermal printing library: USB printer connection (bulk OUT).
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import com.dantsu.escposprinter.EscPosConnectionException;
import com.dantsu.escposprinter.connection.DeviceConnection;

public class UsbConnection extends DeviceConnection {
    private final UsbManager usbManager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;

    public UsbConnection(UsbManager usbManager, UsbDevice device) {
        this.usbManager = usbManager;
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public void connect() throws EscPosConnectionException {
        if (isConnected()) return;
        if (device == null || device.getInterfaceCount() == 0) throw new EscPosConnectionException("No USB interface");
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint e = usbInterface.getEndpoint(i);
            if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && e.getDirection() == UsbConstants.USB_DIR_OUT) endpoint = e;
        }
        if (endpoint == null) throw new EscPosConnectionException("No bulk OUT endpoint");
        connection = usbManager.openDevice(device);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            disconnect();
            throw new EscPosConnectionException("Unable to open USB device");
        }
    }

    @Override
    public boolean isConnected() {
        return connection != null && endpoint != null;
    }

    @Override
    public void send() throws EscPosConnectionException {
        connect();
        byte[] bytes = data.toByteArray();
        data.reset();
        if (connection.bulkTransfer(endpoint, bytes, bytes.length, 5000) < 0) {
            throw new EscPosConnectionException("USB bulk transfer failed");
        }
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            if (usbInterface != null) connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        endpoint = null;
    }
}
