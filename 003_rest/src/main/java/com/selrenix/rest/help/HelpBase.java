/*
 * Abstract base that stores a url, then calls the overridable init hook.
 */
package com.selrenix.rest.help;

public abstract class HelpBase {
    protected String url;

    public HelpBase(String url) {
        this.url=url;
        init();
    }

    protected void init(){};
}
