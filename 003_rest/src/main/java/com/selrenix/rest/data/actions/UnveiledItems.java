/*
 * Keeps a set of strings for each user id, and merge unions another instance into this one.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.rest.data.AutoSeriFuzData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UnveiledItems extends AutoSeriFuzData {

   public Map<String, Set<String>> userAndProtectableItems = new HashMap<>();
   
   public void merge(UnveiledItems uv) {
      
      // A missing user gets a fresh set here, so uv's sets are never shared. For example, {u1:[a]}
      // merged with {u1:[b], u2:[c]} gives {u1:[a,b], u2:[c]}.
      for (String userid : uv.userAndProtectableItems.keySet()) {
         if (!this.userAndProtectableItems.containsKey(userid)) {
            this.userAndProtectableItems.put(userid, new HashSet<String>());
         }
         userAndProtectableItems.get(userid).addAll(uv.userAndProtectableItems.get(userid));
      }
      
   }

}
