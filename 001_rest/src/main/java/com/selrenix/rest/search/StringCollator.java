/*
 * Shares one default-locale Collator for locale-aware string equality.
 */
package com.selrenix.rest.search;

import java.text.Collator;

public class   StringCollator
{
   /**
    * Modifies the shared static collator, not per-instance state.
    */
   public StringCollator()
   {
      COLLATOR.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
      COLLATOR.setStrength(Collator.PRIMARY);
   }

   final static Collator COLLATOR = Collator.getInstance();
}
