// Stand-in replacement for the outside ESC/POS thermal printing library: connection failure.
package com.dantsu.escposprinter;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }

    public EscPosConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
