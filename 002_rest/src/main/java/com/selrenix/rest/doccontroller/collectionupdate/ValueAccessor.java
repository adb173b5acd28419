/*
 * Read and write access to one value with an int index. Every default method is an alias, and
 * merge just replaces the value through setValue.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

public interface ValueAccessor
{
  Object getValue();
  void setValue( Object value );
  int getIndex();
  default Object value() { return getValue(); }
  default int index() { return getIndex(); }
  default int getKey() { return getIndex(); }
  default void merge( Object value ) { setValue( value ); }
}
