/*
 * Empty class with no fields or methods; its instances carry only their identity.
 */
package com.selrenix.rest.doccontroller;

public class DocumentMarker {
}
