/*
 * Holds one value alongside a first-in, first-out list of int ids, seeded with the id passed to
 * the constructor.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import java.util.ArrayList;

public class ValueQueue {
  public Object value;
  public ArrayList<Integer> items = new ArrayList<>();
  public ValueQueue( Object value, int id ) {
    this.value = value;
    items.add( id );
  }
  public Object getValue() { return value; }
  /**
   * remove(0) calls the index overload of ArrayList, so it takes the oldest id. On an empty list
   * it throws, while pollIndex returns null.
   */
  public int next() { return items.remove( 0 ); }
  public void offer(int id) { items.add( id ); }
  public void addIndex(int id) { offer( id ); }
  public Integer pollIndex() { return items.isEmpty() ? null : next(); }
}
