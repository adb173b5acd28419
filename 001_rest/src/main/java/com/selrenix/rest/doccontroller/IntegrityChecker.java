/*
 * Validates a Document by comparing the objects reachable from it through Serializer.getChildren
 * with the document's id-keyed object map, and throws IntegrityException at the first broken rule.
 * checkIntegrity runs its checks in a fixed order: every reachable id must be in the map, both
 * collections must have equal size, no reachable object may still be a link, reachable ids must be
 * unique, and then checkCalendars and checkEventsAndContacts run over the map's values. The static
 * enabled flag turns off only checkIntegrity; the two public helpers still run when called
 * directly.
 */
package com.selrenix.rest.doccontroller;

import com.google.common.collect.Iterables;
import com.selrenix.rest.mfdata.calendar.Event;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains various checks on the document, that should execute to ensure the integrity
 * of a document.
 */
public class IntegrityChecker {

    /**
     * Public, static and mutable, so setting it false anywhere in the JVM disables checkIntegrity
     * for every later caller.
     */
    public static boolean enabled=true;

    public static void checkIntegrity(Document hDoc) throws com.selrenix.serialization.IntegrityException {
        // Set rather than throwing at once, so every missing reference is logged and printed
        // before the single exception below.
        boolean found_non_referenced= false;
        if(!enabled) return;
		// Check if from "root" all referenced entities can be found (has no "holes")
		Collection<Data> referenced_objects = com.selrenix.serialization.Serializer.getChildren(hDoc);
		// Each reachable object's id is looked up among this map's keys.
		Map<String,Data> all_objects=hDoc.getAllObjects();
		for(Data next_referenced:referenced_objects )
		{
			if(!all_objects.containsKey(next_referenced.getId()))
			{
				Logger.getLogger(IntegrityChecker.class.getName()).log(Level.SEVERE, next_referenced.getClass().getName()+" id:"+next_referenced.getId()+" is not in document!");
				// describeReference gets a fresh empty set and list for each missing object, so
				// nothing carries over from one missing object to the next.
				System.out.println("The missing elements where found here "+ com.selrenix.serialization.Serializer.describeReference(new HashSet<String>(), new ArrayList<Data>(), hDoc, next_referenced.getId() )+" (" + next_referenced + ")");
                found_non_referenced=true;
			}
		}

        if(found_non_referenced)
        {
            throw new com.selrenix.serialization.IntegrityException("Integrity-Checker: Not all Objects that are referenced also contained by root!");
        }

        // Reached only when every reachable id is in the map; a size difference still fails, e.g.
        // 5 reachable objects against 6 stored ones means a stored object is not reachable, and
        // the list difference below collects the stored objects not found among the reachable
        // ones.
        if(referenced_objects.size()!=all_objects.size())
        {
            String msg="";
            // With every reachable id already present as a key, more reachable objects than keys
            // means at least two reachable objects share an id.
            if(referenced_objects.size()>all_objects.size())
            {
                ArrayList<Data> extra= new ArrayList<Data>();
                extra.addAll(referenced_objects);
                extra.removeAll(all_objects.values());
                msg= "Serializer.getChildren() gets "+extra.size()+ " more elements than in doc contained.\nThe elements are:\n";
                Iterator it_extra=extra.iterator();
                while(it_extra.hasNext())
                {
                    msg+=((Data)it_extra.next()).getClass().getName()+"\n";
                }
                Logger.getLogger(IntegrityChecker.class.getName()).log(Level.SEVERE, msg);
            }
            else if(all_objects.size()>referenced_objects.size())
            {
                ArrayList<Data> extra= new ArrayList<Data>();
                extra.addAll(all_objects.values());
                extra.removeAll(referenced_objects);
                msg= "Document contains "+extra.size()+ " more element(s) than Serializer.getChildren() finds\nThe elements are:\n";
                Iterator it_extra=extra.iterator();
                while(it_extra.hasNext())
                {
                    Data next_obj = (Data)it_extra.next();
                    msg+=next_obj.getClass().getName()+":"+next_obj.toString()+"\n";
                }
                Logger.getLogger(IntegrityChecker.class.getName()).log(Level.SEVERE, msg);
            }
            

            // Thrown for either direction of mismatch after the log entry, so the link and
            // uniqueness checks never run on a document whose counts differ.
            throw new com.selrenix.serialization.IntegrityException("Integrity-Checker: Not all Objects that are referenced also contained by root. Number is not equal!");
        }

        // Prüfen, ob DataInterface Objekte durch die dazugehörigen Objekte ersetzt worden sind:
		for(Data next_referenced:referenced_objects )
		{
			// Any reachable object that still reports isLink fails the whole check at the first
			// one found.
			if(next_referenced.isLink())
			{
				throw new com.selrenix.serialization.IntegrityException("Integrity-Checker: DataInterface nicht aufgelöst! Objekt: "+next_referenced+", ID:"+next_referenced.getId());
			}
		}
        // In allen Objekten ist die ID einmalig:

        HashSet<String> all_ids=new HashSet<String>(referenced_objects.size());
        // An id seen twice throws, naming the second object that holds it, e.g. ids a, b, a fail
        // at the third element.
        for(Data next_referenced:referenced_objects)
        {
            if(all_ids.contains(next_referenced.getId()))
            {
                throw new com.selrenix.serialization.IntegrityException("Integrity-Checker: ID not unique! Object: "+next_referenced);
            }
            all_ids.add(next_referenced.getId());
        }

        // Check calendar integrity
        checkCalendars(hDoc);
        
        // Check Event and Contact Integrity
        checkEventsAndContacts(hDoc);

	}



    /**
     * Walks every stored object, not only reachable ones; an Event fails only when its start is
     * strictly greater than its end, so equal start and end pass, and a Contact must have a
     * non-null blockingTimes whose contact field points back to it.
     */
    public static void checkEventsAndContacts(Document hDoc) throws com.selrenix.serialization.IntegrityException {
        Collection<Data> all_objects = hDoc.getAllObjects().values();
        for(Object nextObj:all_objects)
        {
            if(nextObj instanceof Event)
            {
                Event nextEvent = (Event) nextObj;

                // End must not be before start
                if(nextEvent.getStart()>nextEvent.getEnd()) throw new com.selrenix.serialization.IntegrityException("Integrity-Checker: Event (title:"+nextEvent.getTitle()+") times are invalid. Start ("+com.selrenix.tools.DateUtils.formatDate(nextEvent.getStart(), com.selrenix.tools.DateUtils.DATE_FORMAT)+") is >= end or is shorter than minmum duration ("+com.selrenix.tools.DateUtils.formatDate(nextEvent.getEnd(), com.selrenix.tools.DateUtils.DATE_FORMAT));

                // An Event skips the Contact test.
                continue;
            }

            if(nextObj instanceof Contact)
            {
                Contact nextContact = (Contact) nextObj;
                if(nextContact.blockingTimes==null) throw new com.selrenix.serialization.IntegrityException("Integrity-Checker: BlockingTimesCalendar of contact "+nextContact+" must not be NULL!");
                // Identity comparison: an equal but different Contact object still fails here.
                if(nextContact.blockingTimes.contact!=nextContact) throw new com.selrenix.serialization.IntegrityException("Integrity-Checker: BlockingTimesCalendar of contact "+nextContact+" has not set its contact field! Please make sure to call Contact.linkBlockingTimesCalendar() after creating a new contact.");
            }
        }
    }

    
    /**
     * Guava's Iterables.filter keeps only the MfCalendar instances among the stored objects; each
     * event in a calendar's events list must reference that calendar by identity, and the first
     * mismatch throws.
     */
    public static void checkCalendars(Document hDoc) throws com.selrenix.serialization.IntegrityException {
        // Check that all MfEvents of each calendar have the correct 'calendar' field set.
        Iterable<MfCalendar> all_calendars = Iterables.filter(hDoc.getAllObjects().values(), MfCalendar.class);
        for(MfCalendar nextCal:all_calendars)
        {
            for(MfEvent nextEvent:nextCal.events)
            {
                if(nextEvent.calendar != nextCal)
                {
                    throw new com.selrenix.serialization.IntegrityException("INTEGRITY-CHECKER: Field 'calendar' in MfEvent does not match the containing calendar!");
                }
            }
        }
    }
}
