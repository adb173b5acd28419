/*
 * Wraps a titled list of block actions as an exception type by passing the same list to the
 * BlockActionsException constructor, and keeps its own reference that BlockActionPanel reads
 * directly.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.diff.BlockActionsException;

import java.util.List;

public class BlockActionGroup extends BlockActionsException {
  protected List<BlockAction> actions;

  public BlockActionGroup (String title, List<BlockAction> actions) {
    super (title, actions);
    this.actions = actions;
  }

  public List<BlockAction> getActions() {
    return actions;
  }
  public void setActions (List<BlockAction> actions) {
    this.actions = actions;
  }
}
