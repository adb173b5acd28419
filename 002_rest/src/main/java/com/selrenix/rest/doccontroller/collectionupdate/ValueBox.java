/*
 * Mutable ValueAccessor whose index is the count given to the constructor. Changing the value
 * leaves count untouched.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

public class ValueBox implements ValueAccessor
{
  public Object value;
  int count;

  public ValueBox( Object value, int count )
  {
    this.value = value;
    this.count = count;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public int getIndex() {
    return count;
  }

  @Override
  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * The constructor never sets this, so it stays null until assigned from outside.
   */
  public Object[] history;
}
