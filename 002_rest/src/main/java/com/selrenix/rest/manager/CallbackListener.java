/*
 * Single-method callback interface that receives a DocManager through onDocument.
 */
package com.selrenix.rest.manager;

public interface CallbackListener {

    public void onDocument(DocManager manager);
    
}
