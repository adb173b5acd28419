/*
 * Maps each user id to a set of item id strings, on an AutoSeri base. merge adds another
 * instance's sets into this one, creating an empty set first for users not yet present.
 */
package com.selrenix.rest.data.actions;

import com.selrenix.serialization.AutoSeri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UnveiledItems extends AutoSeri {

    public Map<String, Set<String>> userAndProtectableItems = new HashMap<String, Set<String>>();

    public void merge(UnveiledItems i) {
        for (String userId : i.userAndProtectableItems.keySet()) {
            if (!userAndProtectableItems.containsKey(userId)) {
                userAndProtectableItems.put(userId, new HashSet<String>());
            }
            // The other instance's ids are added into this object's own set, so later changes to
            // the other instance do not show up here.
            userAndProtectableItems.get(userId).addAll(i.userAndProtectableItems.get(userId));
        }
    }
}
