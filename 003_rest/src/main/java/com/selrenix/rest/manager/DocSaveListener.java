/*
 * Callback given a managed document, its version and a scheduled flag.
 */
package com.selrenix.rest.manager;

public interface DocSaveListener {

    public void onSaveUpdate(ManagedDoc doc, long version, boolean scheduled);

}
