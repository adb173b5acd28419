/*
 * Empty class with no fields or methods, holding no state.
 */
package com.selrenix.rest.doccontroller;

public class DocPlaceholder {

}
