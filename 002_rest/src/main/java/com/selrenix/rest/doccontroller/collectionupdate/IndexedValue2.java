/*
 * Pairs a replaceable value with an int index and exposes both through ValueAccessor, so callers
 * can read the position and swap the value in place.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

public class IndexedValue2 implements ValueAccessor {
  public Object value;
  public int    index;

  public IndexedValue2 (Object value, int index) {
    this.value = value;
    this.index = index;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public void setValue (Object value) {
    this.value = value;
  }
}
