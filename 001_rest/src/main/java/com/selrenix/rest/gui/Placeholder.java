/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.selrenix.rest.gui;

public class Placeholder {
}
