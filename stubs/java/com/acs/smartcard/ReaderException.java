// Stand-in replacement for the outside USB smart-card reader library: reader error.
package com.acs.smartcard;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
