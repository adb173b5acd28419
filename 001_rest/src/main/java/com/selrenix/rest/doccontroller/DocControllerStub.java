/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.selrenix.rest.doccontroller;

public class DocControllerStub {

}
