/*
 * Collects items to add, update and delete and turns them into one BlockAction with a single
 * description. build wraps each item in its action type. It adds all AddActions first, then
 * UpdateActions, then DelActions, each group in the order its items were given.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.data.FuzData;

import java.util.ArrayList;
import java.util.List;

public class ActionBlockBuilder {

   public List<FuzData> addedItems = new ArrayList<>();
   public List<FuzData> updatedItems = new ArrayList<>();
   public List<FuzData> deletedItems = new ArrayList<>();
   /**
    * Created once in the constructor, so every block built from this builder gets the same
    * ActionDescr instance.
    */
   ActionDescr description;

   public ActionBlockBuilder(String description) {
      this.description = new ActionDescr(description);
   }

   public ActionBlockBuilder addItem(FuzData item) {
      addedItems.add(item);
      return this;
   }

   public ActionBlockBuilder addItems(List<FuzData> items) {
      addedItems.addAll(items);
      return this;
   }

   public ActionBlockBuilder updateItem(FuzData item) {
      updatedItems.add(item);
      return this;
   }

   public ActionBlockBuilder deleteItem(FuzData item) {
      deletedItems.add(item);
      return this;
   }

   /**
    * The lists are not cleared here, so a second call repeats every action in a new block.
    */
   public BlockAction build() {
      BlockAction block = new BlockAction();
      block.description = this.description;
      if (addedItems.isEmpty() == false) {
         for (FuzData f : addedItems) {
            block.addAction(new AddAction(f));
         }
      }
      if (updatedItems.isEmpty() == false) {
         for (FuzData f : updatedItems) {
            block.addAction(new UpdateAction(f));
         }
      }
      if (deletedItems.isEmpty() == false) {
         for (FuzData f : deletedItems) {
            block.addAction(new DelAction(f));
         }
      }
      return block;
   }
}
