// Stand-in replacement for the outside USB smart-card reader library: a one-slot reader whose card is
// presented in software (presentCard/removeCard) instead of by hardware.
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Reader {
    public static final int CARD_UNKNOWN = 0;
    public static final int CARD_ABSENT = 1;
    public static final int CARD_PRESENT = 2;

    public interface OnStateChangeListener {
        void onStateChange(int slotNum, int prevState, int currState);
    }

    private static final List<Reader> OPEN = new CopyOnWriteArrayList<>();

    private final UsbManager usbManager;
    private UsbDeviceConnection connection;
    private OnStateChangeListener listener;
    private int state = CARD_UNKNOWN;
    private byte[] uid;

    public Reader(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    public void open(UsbDevice device) {
        if (device == null) throw new IllegalArgumentException("device is null");
        connection = usbManager.openDevice(device);
        if (connection == null) throw new IllegalArgumentException("cannot open device " + device.getDeviceName());
        state = CARD_ABSENT;
        OPEN.add(this);
    }

    public void close() {
        OPEN.remove(this);
        if (connection != null) connection.close();
        connection = null;
        state = CARD_UNKNOWN;
    }

    public int getState(int slotNum) {
        return slotNum == 0 ? state : CARD_UNKNOWN;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /** GET DATA (FF CA 00 00) answers the card UID followed by 90 00; other APDUs answer 6A 81. */
    public int transmit(int slotNum, byte[] command, int commandLen, byte[] response, int responseLen) throws ReaderException {
        if (connection == null) throw new ReaderException("reader is not open");
        if (getState(slotNum) != CARD_PRESENT) throw new ReaderException("no card in slot " + slotNum);
        byte[] answer;
        if (commandLen >= 4 && command[0] == (byte) 0xFF && command[1] == (byte) 0xCA && command[2] == 0 && command[3] == 0) {
            answer = new byte[uid.length + 2];
            System.arraycopy(uid, 0, answer, 0, uid.length);
            answer[uid.length] = (byte) 0x90;
        } else {
            answer = new byte[]{0x6A, (byte) 0x81};
        }
        if (responseLen < answer.length) throw new ReaderException("response buffer too small");
        System.arraycopy(answer, 0, response, 0, answer.length);
        return answer.length;
    }

    /** Puts a card with this UID on slot 0 of every open reader and fires their listeners. */
    public static void presentCard(byte[] uid) {
        for (Reader r : OPEN) r.change(CARD_PRESENT, uid.clone());
    }

    /** Takes the card off slot 0 of every open reader and fires their listeners. */
    public static void removeCard() {
        for (Reader r : OPEN) r.change(CARD_ABSENT, null);
    }

    private void change(int newState, byte[] newUid) {
        int prev = state;
        state = newState;
        uid = newUid;
        if (listener != null) listener.onStateChange(0, prev, newState);
    }
}
