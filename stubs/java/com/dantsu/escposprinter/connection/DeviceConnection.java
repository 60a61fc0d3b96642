// Stand-in replacement for the outside ESC/POS thermal printing library: base of printer connections.
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.EscPosConnectionException;
import java.io.ByteArrayOutputStream;

/** write() collects bytes; send() delivers them to the printer. */
public abstract class DeviceConnection {
    protected final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public abstract void connect() throws EscPosConnectionException;

    public abstract boolean isConnected();

    public void write(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    public abstract void send() throws EscPosConnectionException;

    public abstract void disconnect();
}
