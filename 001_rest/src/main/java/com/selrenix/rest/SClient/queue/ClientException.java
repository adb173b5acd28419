/*
 * Checked exception with operation text as message; package-private constructor.
 */
package com.selrenix.rest.SClient.queue;

public class ClientException extends Exception {

    ClientException(String sOperation) {
        super(sOperation);
    }
}
