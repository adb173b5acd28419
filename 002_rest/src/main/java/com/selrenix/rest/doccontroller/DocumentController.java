/*
 * A DocException subtype that also acts as a DocListener; both constructors, with or without an
 * id, mark it unrejectable.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.tools.events.DocListener;

public class DocumentController extends DocException implements DocListener
{

    public DocumentController()
    {
        super();
        this.setUnrejectable(true);
    }

    public DocumentController(String id)
    {
        super(id);
        this.setUnrejectable(true);
    }

}
