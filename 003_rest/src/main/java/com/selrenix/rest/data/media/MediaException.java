/*
 * Checked exception the media classes throw for missing, unreadable or undecodable content.
 */
package com.selrenix.rest.data.media;

public class MediaException extends Exception {

    public MediaException() {
    }

    public MediaException(String string) {
        super(string);
    }

}
