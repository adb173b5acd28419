package com.selrenix.rest.doccontroller;

import com.google.common.collect.Iterables;
import com.selrenix.rest.mfdata.calendar.CalendarEvent;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.SerializationException;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.DateUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks the integrity of a MF object graph. Checks:
 * <ul>
 * <li>All Data, that is referenced by at least one other Data object is also
 * contained by root</li>
 * <li>Number of objects reachable from root elements is equal to number of
 * objects in doc.
 * <li>All Data objects are resolved</li>
 * <li>Each Data object is only once in serialized object graph</li>
 * <li>Event start is not after its end</li>
 * <li>Contact blocking times are set and linked back to their contact</li>
 * <li>All events are attached in corresponding calendar</li>
 * </ul>
 */
public class IntegrityChecker {

    /**
     * Global switch shared by all callers; when false, checkIntegrity returns at once, but calling
     * checkEventAndContactTimes or checkEventCalendars directly still checks.
     */
    public static boolean checksEnabled = true;

    public static void checkIntegrity(Document doc) throws SerializationException {
        if (!checksEnabled) return;
        Collection children = Serializer.getChildren(doc);
        Map<String, Data> elements = doc.getElements();

        boolean fail = false;
        // Logs every child missing from the document before throwing, so one run reports all of
        // them rather than only the first.
        for (Iterator it = children.iterator(); it.hasNext();) {
            Data o = (Data) it.next();

            // Is every referenced Data object also contained by document?
            if (!elements.containsKey(o.getId())) {
                Logger.getLogger(IntegrityChecker.class.getName()).log(Level.SEVERE, o.getClass().getName() + " id:" + o.getId() + " is not in document!");
                System.out.println("The missing elements where found here " + Serializer.findReferencePath(new HashSet(), new ArrayList(), doc, o.getId()) + " (" + o + ")");
                fail = true;
            }
        }
        if (fail)
            throw new SerializationException("Integrity-Checker: Not all Objects that are referenced also contained by root!");

        // Is number of elements in doc equals number of reachable objects from root elements?
        if (children.size() != elements.size()) {
            String str = "";
            if (children.size() > elements.size()) { // more elements in serializer result
                ArrayList al = new ArrayList();
                al.addAll(children);
                // removeAll matches by equals(), so the listed leftovers are the elements present
                // on one side only.
                al.removeAll(elements.values());
                str = "Serializer.getChildren() gets " + al.size() + " more elements than in doc contained.\nThe elements are:\n";
                for (Iterator it = al.iterator(); it.hasNext();) {
                    Data d = (Data) it.next();
                    str += d.getClass().getName() + "\n";
                }
            } else if (elements.size() > children.size()) { // more elements in document
                ArrayList al = new ArrayList();
                al.addAll(elements.values());
                al.removeAll(children);
                str = "Document contains " + al.size() + " more element(s) than Serializer.getChildren() finds\nThe elements are:\n";
                for (Iterator it = al.iterator(); it.hasNext();) {
                    Data d = (Data) it.next();
                    str += d.getClass().getName() + ":" + d.toString() + "\n";
                }
            }
            Logger.getLogger(IntegrityChecker.class.getName()).log(Level.SEVERE, str);
            throw new SerializationException("Integrity-Checker: Not all Objects that are referenced also contained by root. Number is not equal!");
        }

        // Any unresolved reference aborts on the first one found.
        for (Iterator it = children.iterator(); it.hasNext();) {
            Data dat = (Data) it.next();
            // Are all data objects dereferenced
            if (dat.isUnresolved()) {
                throw new SerializationException("Integrity-Checker: DataInterface nicht aufgelöst! Objekt: " + dat + ", ID:" + dat.getId());
            }
        }

        // Is every *Data ID only in document once?
        HashSet<String> ids = new HashSet(children.size());
        // The first repeated id throws; an object is recorded only after its id passed the check.
        for (Iterator it = children.iterator(); it.hasNext();) {
            Data dat = (Data) it.next();
            if (ids.contains(dat.getId())) {
                throw new SerializationException("Integrity-Checker: ID not unique! Object: " + dat);
            }
            ids.add(dat.getId());
        }

        // Both graph-level checks run only once the structural checks above have passed.
        checkEventCalendars(doc);
        
        checkEventAndContactTimes(doc);

    }

    public static void checkEventAndContactTimes(Document doc) throws SerializationException {
        Map children = doc.getElements();
        Collection coll = children.values();

        for (Iterator iter = coll.iterator(); iter.hasNext();) {
            Object o = iter.next();
            if (o instanceof CalendarEvent) {
                CalendarEvent event = (CalendarEvent) o;
                // Throws only when getStart() is strictly greater than getEnd(); both are
                // formatted as dates in the message, and equal values pass.
                if (event.getStart() > event.getEnd()) {
                    throw new SerializationException("Integrity-Checker: Event (title:" + event.getTitle() + ") times are invalid. Start (" + DateUtils2.format(event.getStart(),DateUtils2.DEFAULT_FORMAT) + ") is >= end or is shorter than minmum duration (" + DateUtils2.format(event.getEnd(),DateUtils2.DEFAULT_FORMAT));
                }
            } else if (o instanceof Contact) { 
                Contact contact = (Contact) o;
                //blockingTimesCalendar muss gesetzt sein
                if (contact.blockingTimes == null) {
                    throw new SerializationException("Integrity-Checker: BlockingTimesCalendar of contact " + contact + " must not be NULL!");
                }
                
                // Identity comparison: the blocking-times calendar must point back to this exact
                // Contact instance, not merely an equal one.
                if (contact.blockingTimes.contact != contact) {
                    throw new SerializationException("Integrity-Checker: BlockingTimesCalendar of contact " + contact + " has not set its contact field! Please make sure to call Contact.linkBlockingTimesCalendar() after creating a new contact.");
                }
            }
        }
    }
    
    public static void checkEventCalendars(Document doc) throws SerializationException {
        // Iterables.filter picks MfCalendar instances, subclasses included; the first event whose
        // calendar field is not this same instance throws.
        for (MfCalendar cal : Iterables.filter(doc.getElements().values(), MfCalendar.class))
        	for (MfEvent ev : cal.events)
                if (ev.calendar != cal)
                    throw new SerializationException("INTEGRITY-CHECKER: Field 'calendar' in MfEvent does not match the containing calendar!");
    }

}
