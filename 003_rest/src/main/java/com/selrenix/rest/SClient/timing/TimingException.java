/*
 * Checked exception thrown by getClockOffset; only code in this package can construct it.
 */
package com.selrenix.rest.SClient.timing;

public class TimingException extends Exception {

    TimingException(String message) {
        super(message);
    }
}
