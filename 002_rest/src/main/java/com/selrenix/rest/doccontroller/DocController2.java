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
   * Leaves both fields null; only hasIfSet(Class), and has(FuzData) with a null type, tolerate
   * that.
   */
  public DocController2()
  {
  }
  
  public boolean has(Class type) {
    return blockAction.hasNotNullObject( type ); 
  }
  
  public boolean hasClass(Class type) {
    return blockAction.hasClassObject( type );
  }
  
  public boolean hasIfSet(Class type) {
    // Guard lets a controller built without a BlockAction answer false instead of throwing.
    if (blockAction == null)
      return false;
    return blockAction.hasSetObject( type );
  }
  public boolean hasAll(Class[] types) {
    return blockAction.hasSetObjects( types );
  }
  
  public boolean isValid() {
    return blockAction.isAllObjectsSupplied();
  }
  
  public DelAction getDelAction() {
    return blockAction.getDelAction();
  }

  public boolean has(String name) {
    return blockAction.hasNotNullObject( name ); 
  }
  
  public boolean hasIfSet(String name) {
    return blockAction.hasSetObject( name );
  }
  
  /**
   * Performs the same check as has(String).
   */
  public boolean hasString(String name) {
    return blockAction.hasNotNullObject( name );
  }

  public boolean has( FuzData type ) {
    // A null type counts as absent and never reaches blockAction.
    if (type == null)
      return false;
    return blockAction.hasNotNullObject( type ); 
  }
}
