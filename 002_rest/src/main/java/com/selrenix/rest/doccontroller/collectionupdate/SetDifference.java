/*
 * Computes a two-way difference between two sets and replays it onto another set. The constructor
 * stores the elements of each side that have no match on the other side, matched through
 * EqualityUtils. apply removes matches of the left-only elements from the given set, then adds
 * each right-only element it lacks. The has* queries report which kinds of change the stored
 * difference holds.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetDifference implements com.selrenix.rest.doccontroller.diff.CollectionUpdate<Set> {

  LinkedHashSet leftOnly = new LinkedHashSet();
  LinkedHashSet rightOnly = new LinkedHashSet();
  Set right;

  private static SetDifference instance = null;

  private SetDifference() {

  }

  /**
   * The instance comes from the no-argument constructor, so both difference sets are empty and
   * right is null.
   */
  public static SetDifference getInstance() {
    if (instance == null) {
      instance = new SetDifference();
    }
    return instance;
  }

  /**
   * Example: left {a, b} and right {b, c} give leftOnly {a} and rightOnly {c}.
   */
  public SetDifference(Set leftIn, Set rightIn) {
    right = rightIn;

    for (Iterator iterator = leftIn.iterator(); iterator.hasNext();) {
      Object left = iterator.next();
      if (!EqualityUtils.contains(rightIn, left)) {
        leftOnly.add(left);
      }
    }

    for (Iterator iterator = rightIn.iterator(); iterator.hasNext();) {
      Object right = iterator.next();
      if (!EqualityUtils.contains(leftIn, right)) {
        rightOnly.add(right);
      }
    }
  }

  @Override
  public boolean isCollection(Object right) {
    if (right == null) {
      return false;
    }
    if (!(right instanceof Set)) {
      return false;
    }
    // A LinkedHashSet is rejected even though it is a Set.
    if (right instanceof LinkedHashSet) {
      return false;
    }
    return true;
  }

  // Removes the items found only on the left side and adds the right-only items not yet present.
  @Override
  public Set apply(Set left) throws BlockActionGroup {
    for (Iterator iterator = leftOnly.iterator(); iterator.hasNext();) {
      Object lon = iterator.next();
      // Iterating over a copy lets left.remove run without breaking this loop's iterator.
      for (Iterator iterator2 = new LinkedHashSet(left).iterator(); iterator2.hasNext();) {
        Object ron = iterator2.next();
        if (EqualityUtils.isEqual(ron, lon)) {
          left.remove(ron);
        }
      }
    }

    for (Iterator iterator = rightOnly.iterator(); iterator.hasNext();) {
      Object ron = iterator.next();
      boolean found = false;
      for (Iterator iterator2 = new LinkedHashSet(left).iterator(); iterator2.hasNext();) {
        Object lon = iterator2.next();
        if (EqualityUtils.isEqual(lon, ron)) {
          found = true;
        }
      }
      // The element is added only when no member of left matches it.
      if (!found) {
        left.add(ron);
      }

    }

    // The set passed in is changed in place and returned.
    return left;
  }



  @Override
  public Set getResult() {
    return right;
  }

  @Override
  public boolean hasHeadInserts() {
    return false;
  }

  @Override
  public boolean hasTailInserts() {
    // Every addition counts as a tail insert, and hasHeadInserts always returns false.
    if (rightOnly.size() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasRemovals() {
    if (leftOnly.size() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasAdditions() {
    return !rightOnly.isEmpty();
  }

  @Override
  public boolean hasMoves() {
    return false;
  }

  @Override
  public boolean canApplySimply() {
    return true;
  }

}
