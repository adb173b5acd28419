/*
 * Creates a BlockActionGroup whose constructor receives an empty string and null.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

public class EmptyNamedValue extends BlockActionGroup {

  /**
   * Blank constructor
   */
  public EmptyNamedValue() {
    super("", null);
  }

}
