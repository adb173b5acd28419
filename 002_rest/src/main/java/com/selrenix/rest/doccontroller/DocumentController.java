package com.selrenix.rest.doccontroller;

import com.selrenix.tools.events.DocListener;

public class DocumentController extends DocBase implements DocListener
{

    public DocumentController()
    {
        // Both constructors initialize only after DocBase construction has finished.
        super();
        this.initialize(true);
    }

    public DocumentController(String id)
    {
        super(id);
        this.initialize(true);
    }

}
