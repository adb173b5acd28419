package com.selrenix.rest.search;

public enum     MatchMode
   implements   Comparable<MatchMode>
{
   /**
    * The string completely equals the pattern.
    */
   EQUALS(0),

   /**
    * The string starts with the pattern.
    */
   STARTS_WITH(10),

   /**
    * The string contains the pattern.
    */
   CONTAINS(20),

   /**
    * One of the items contained in this item equals the pattern.
    */
   CONTAINED_ITEM_EQUALS(30),

   /**
    * One of the items contained in this item starts with the pattern.
    */
   CONTAINED_ITEM_STARTS_WITH(40),

   /**
    * One of the items contained in this item contains the pattern.
    */
   CONTAINED_ITEM_CONTAINS(50),

   /**
    * One of the items linked in this item equals the pattern.
    */
   LINKED_ITEM_EQUALS(60),

   /**
    * One of the items linked in this item starts with the pattern.
    */
   LINKED_ITEM_STARTS_WITH(70),

   /**
    * One of the items linked in this item contains the pattern.
    */
   LINKED_ITEM_CONTAINS(80),

   /**
    * Default value for matches that do not match at all.
    */
   NO_MATCH(100),
   ;

   /**
    * Weights step by 10 and lower means a closer match; lessThan and atMost compare weight, not
    * ordinal.
    */
   private MatchMode(int weight)
   {
      this.weight = weight;
   }

   public boolean lessThan(MatchMode that)
   {
      return weight < that.weight;
   }

   public boolean atMost(MatchMode that)
   {
      return weight <= that.weight;
   }

   /**
    * This relies on the contained-item modes holding weights 30 to 50, with no other constant in
    * that range.
    */
   public boolean isContainedItemMatch()
   {
      return weight <= CONTAINED_ITEM_CONTAINS.weight
             && weight >= CONTAINED_ITEM_EQUALS.weight;
   }

   public static MatchMode match(String dn, String s)
   {
      dn = dn.toLowerCase();
      s = s.toLowerCase();

      // Only equality goes through the collator; the prefix and substring checks compare plain
      // lowercased characters.
      if (StringCollator.COLLATOR.equals(dn, s))
         return EQUALS;
      else if (dn.startsWith(s))
         return STARTS_WITH;
      else if (dn.contains(s))
         return CONTAINS;
      else
         return NO_MATCH;
   }

   public MatchMode toContainedItem()
   {
      switch (this)
      {
         case EQUALS:      return CONTAINED_ITEM_EQUALS;
         case STARTS_WITH: return CONTAINED_ITEM_STARTS_WITH;
         case CONTAINS:    return CONTAINED_ITEM_CONTAINS;

         // Modes already converted, and NO_MATCH, pass through unchanged, so repeated conversion
         // is stable.
         default:
            return this;
      }
   }

   public MatchMode toLinkedItem()
   {
      switch (this)
      {
         case EQUALS:      return LINKED_ITEM_EQUALS;
         case STARTS_WITH: return LINKED_ITEM_STARTS_WITH;
         case CONTAINS:    return LINKED_ITEM_CONTAINS;

         default:
            return this;
      }
   }

   public final int weight;
}
