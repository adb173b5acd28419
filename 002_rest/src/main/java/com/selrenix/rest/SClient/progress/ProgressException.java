/*
 * Checked exception with a message, constructible only within this package.
 */
package com.selrenix.rest.SClient.progress;

public class ProgressException extends Exception {
    ProgressException(String err) {
        super(err);
    }
}
