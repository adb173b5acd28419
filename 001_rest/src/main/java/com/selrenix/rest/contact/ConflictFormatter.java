/*
 * Renders conflicts as an HTML fragment made of a bold localized heading and then one line per
 * conflict.
 */
package com.selrenix.rest.contact;

import com.selrenix.rest.events.conflicts.ConflictBase;
import com.selrenix.rest.i18n.Messages;

import java.util.Collection;
import java.util.TimeZone;

public class ConflictFormatter {
    
    public static String format(Collection<? extends ConflictBase> conflicts, TimeZone tz) {
        StringBuilder b = new StringBuilder();
        b.append("<b>" + Messages.getText("Konflikte") + ":</b>");
        for (ConflictBase conflict : conflicts) {
            // Each description is produced for the given time zone. An empty collection yields
            // only the heading.
            b.append("<br/>").append(conflict.getDescription(tz));
        }
        return b.toString();
    }
}
