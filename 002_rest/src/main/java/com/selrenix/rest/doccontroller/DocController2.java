/*
 * Answers queries about one BlockAction by passing each to a single BlockAction method, chosen by
 * the argument type: Class, Class array, String or FuzData. Results reflect whatever the
 * BlockAction reports at the moment of the call.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.serialization.data.Serializable;

public class DocController2
{
  public Serializable serializable;
  public BlockAction blockAction;

  public DocController2( BlockAction blockAction )
  {
    this.blockAction = blockAction;
  }

  public DocController2( Serializable serializable, BlockAction blockAction )
  {
    this.serializable = serializable;
    this.blockAction = blockAction;
  }

  /**
   * Leaves blockAction null. Only hasIfSet(Class) checks for that; every other query dereferences
   * it, and has(FuzData) does so whenever its argument is non-null.
   */
  public DocController2()
  {
  }
  
  public boolean has(Class type) {
    return blockAction.involvesClass( type ); 
  }
  
  public boolean hasClass(Class type) {
    return blockAction.containsAddOf( type );
  }
  
  public boolean hasIfSet(Class type) {
    if (blockAction == null)
      return false;
    return blockAction.touchesClass( type );
  }
  /**
   * The whole array goes to touchesAnyClass in one call, so the answer comes from there and no
   * loop over the types happens here.
   */
  public boolean hasAll(Class[] types) {
    return blockAction.touchesAnyClass( types );
  }
  
  public boolean isValid() {
    return blockAction.hasAddAction();
  }
  
  public DelAction getDelAction() {
    return blockAction.findDelAction();
  }

  public boolean has(String name) {
    return blockAction.deletesId( name ); 
  }
  
  public boolean hasIfSet(String name) {
    return blockAction.touchesId( name );
  }
  
  /**
   * Makes the same deletesId call as has(String), so both always give the same answer for a name.
   */
  public boolean hasString(String name) {
    return blockAction.deletesId( name );
  }

  public boolean has( FuzData type ) {
    // A null FuzData returns false before blockAction is read.
    if (type == null)
      return false;
    return blockAction.updatesElement( type ); 
  }
}
