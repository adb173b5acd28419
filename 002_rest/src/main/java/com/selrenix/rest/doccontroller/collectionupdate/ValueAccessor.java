package com.selrenix.rest.doccontroller.collectionupdate;

/**
 * Holds one replaceable value; count is read-only through this interface.
 */
public interface ValueAccessor
{
  Object getValue();
  void setValue( Object value );
  int getCount();
}
