/*
 * DocException subtype offering only the empty and message-only constructors.
 */
package com.selrenix.rest.doccontroller;

public class DocSimpleException extends  DocException{

    public DocSimpleException() {
    }

    public DocSimpleException(String message) {
        super(message);
    }
    
    
    
}
