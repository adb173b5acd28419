/*
 * Holds loading settings, with specified telling whether the four-argument constructor set them or
 * the defaults apply.
 */
package com.selrenix.rest.gui.async;

public class LoadOptions {
    public boolean specified = false;
    public boolean preload = false;
    public boolean visible = false;
    public boolean retry = false;
    public long timeout = -1;


    /**
     * Every argument must be non-null, because assigning it to a primitive field unboxes it.
     */
    public LoadOptions(Boolean preload, Long timeout, Boolean retry,  Boolean visible) {
        this.specified = true;
        this.preload = preload;
        this.retry = retry;
        this.visible = visible;
        this.timeout = timeout;
    }

    public LoadOptions() {
        this.specified = false;
    }
}
