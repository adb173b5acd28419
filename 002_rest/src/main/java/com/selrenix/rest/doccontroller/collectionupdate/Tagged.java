/*
 * Pairs any tag object with an int kind. getValue and value return the tag, and getIndex and index
 * return the kind, so each pair is interchangeable.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

public class Tagged
{
  public Tagged( Object tag , int kind )
  {
    this.tag = tag;
    this.kind = kind;
  }

  public Object tag;
  public int kind;

  public Object getTag()
  {
    return tag;
  }

  public int getKind()
  {
    return kind;
  }

  public Object getValue() { return tag; }
  public int getIndex() { return kind; }
  public Object value() { return tag; }
  public int index() { return kind; }
}
