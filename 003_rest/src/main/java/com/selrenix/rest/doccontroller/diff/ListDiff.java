/*
 * Computes an edit script between two lists. LcsFinder supplies their longest common subsequence
 * as index-to-element maps; diff then walks the first list and emits KeepChange, MoveChange,
 * Insertion and RemoveChange entries, drawing items of the second list from a pool that
 * DeepComparator builds. diffStrings runs diff over the characters of two strings and merges runs
 * of same-kind changes at consecutive positions into string values with the help of follows.
 * Removes and moves carry context windows from recentWindow. main, printDiff and printStringDiff
 * print sample diffs with timings to standard output.
 */
package com.selrenix.rest.doccontroller.diff;

import com.selrenix.serialization.Serializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes the changes between two lists based on their longest common subsequence.
 * Whether two elements match is decided by an {@link EqualityTester}.
 */
public class ListDiff
{

    /**
     * Creates a diff Objects containing everything you need.
     *
     * @return a list of change objects to recreate.
     */

    public static ArrayList<Change> diff(final Collection ListA, final Collection ListB, final EqualityTester eq)
    {

        // Only two List arguments are diffed; for any other Collection the returned list is empty.
        ArrayList<Change> changeList = new ArrayList<Change>();
        if ( ListB instanceof List && ListA instanceof List)
        {
            // ListA is the list that is walked, and its indices become the positions of keeps,
            // moves and insertions; ListB indices appear as the old positions of moves and
            // removals.
            List newList = (List) ListA;
            List oldList = (List) ListB;

            LinkedHashMap<Integer, Object> lcsA = new LinkedHashMap<Integer, Object>();
            LinkedHashMap<Integer, Object> lcsB = new LinkedHashMap<Integer, Object>();

            // lcsTable allocates (size+1) by (size+1) ints, about 100 MB at 5000 each, so larger
            // inputs go to the linear-space recursive search. Both fill lcsA and lcsB with matched
            // index-to-element pairs in ascending order, the i-th entry of one paired with the
            // i-th entry of the other.
            if ( newList.size() <= 5000 && oldList.size() <= 5000)
            {
                LcsFinder.lcsTable(newList, oldList, lcsA, lcsB, eq);
            } else
            {
                LcsFinder.lcs(newList, oldList, lcsA, lcsB, eq);
            }

            //LCS B is sorted here
            ArrayList<IndexedItem> containedInOldColl = DeepComparator.differenceWithPositions(lcsB.values(), ListB, lcsB.keySet());
            ArrayList newTest = new ArrayList<Object>(ListA);
            // Positional access to ListB's items for reading the old item at the expected index
            // and for building context windows.
            ArrayList sortetOldList = new ArrayList(ListB);

            // Both iterators are advanced together, so found_a and found_b always hold the same
            // LCS pair.
            Iterator<Map.Entry<Integer, Object>> itA = lcsA.entrySet().iterator();
            Iterator<Map.Entry<Integer, Object>> itB = lcsB.entrySet().iterator();

            Map.Entry<Integer, Object> found_a = null;
            Map.Entry<Integer, Object> found_b = null;

            // count is the current index in ListA; count - addedObjetsCount + removedObjectsCount
            // is the ListB index compared with LCS partners and used to read old items. Example:
            // after two insertions and one removal, at count 5 that index is 5-2+1=4.
            int addedObjetsCount = 0;
            int removedObjectsCount = 0;
            // A new LCS pair is fetched only after the current one has been consumed; until then
            // the same pair is checked against each following ListA element.
            boolean getNext = true;

            int count = 0;
            nextItem:
            for (Object akt : ListA)
            {
                if (getNext)
                {
                    if (itA.hasNext())
                    {
                        found_a = itA.next();
                        found_b = itB.next();
                        getNext = false;
                    } else
                    {
                        found_a = null;
                        found_b = null;
                    }
                }

                // The current element is the next LCS member of ListA.
                if (found_a != null && found_a.getKey().intValue() == count)
                {
                    // lcsA stores the ListA element at this very index, so the values are expected
                    // to be equal; otherwise an UnsupportedOperationException ends the diff.
                    if (!equalsNullSafe(found_a.getValue(), akt))
                    {
                        throw new UnsupportedOperationException("Das sollte nicht passieren" + akt.toString() + " und " + found_a.getValue().toString());
                    }

                    // The Integer key is unboxed here, so values are compared. If the partner sits
                    // exactly at the expected ListB index, the element is simply kept.
                    if (found_b.getKey() == count - addedObjetsCount + removedObjectsCount)
                    {
                        changeList.add(new KeepChange(akt, found_a.getKey()));

                        getNext = true;
                        count++;
                    } else
                    {
                        // ListB items from the expected index up to the partner's index are
                        // reported as removals one at a time, each raising the expected index by
                        // one. If removeClosest returns null, the loop stops early and the element
                        // is still kept.
                        while (found_b.getKey().intValue() > count - addedObjetsCount + removedObjectsCount)
                        {
                            Object test = sortetOldList.get(count - addedObjetsCount + removedObjectsCount);
                            IndexedItem removeo = DeepComparator.removeClosest(containedInOldColl, test, count);
                            if (removeo != null)
                            {
                                RemoveChange rem = new RemoveChange(removeo.getItem(), removeo.getPosition());
                                // Context holds up to six old-list items, starting with the
                                // removed position and going backwards.
                                rem.context = recentWindow(sortetOldList, removeo.getPosition(), 6);
                                changeList.add(rem);
                                removedObjectsCount++;
                            } else
                            {
                                break;
                            }
                        }
                        changeList.add(new KeepChange(akt, found_a.getKey()));

                        getNext = true;
                        count++;
                    }

                    continue nextItem;
                }

                // Not at its LCS index but matching the pending LCS element: it is recorded as
                // kept at count, and getNext drops that pair so the next pair is fetched.
                if (akt != null && found_a != null && found_a.getValue() != null && eq.matches(akt, found_a.getValue()))
                {
                    changeList.add(new KeepChange(akt, count));
                    getNext = true;
                    count++;
                    continue nextItem;
                }

                // Otherwise removeClosest is asked for an entry of containedInOldColl matching the
                // element; a returned entry becomes a move from its old position to count. Raising
                // both count and addedObjetsCount leaves the expected old index unchanged.
                IndexedItem removeo = DeepComparator.removeClosest(containedInOldColl, akt, count);
                if (removeo != null)
                {
                    MoveChange move = new MoveChange(removeo.getItem(), count, removeo.getPosition());
                    move.context = recentWindow(sortetOldList, removeo.getPosition(), 5);

                    changeList.add(move);
                    addedObjetsCount++;
                    count++;
                    continue nextItem;
                }

                //the movingstep
                for (Change c : new ArrayList<Change>(changeList)) //copy beacuse of CC
                {
                    if (c instanceof RemoveChange && eq.matches(c.getValue(), akt))
                    {
                        changeList.remove(c);
                        MoveChange move = new MoveChange(akt,count, c.getPosition());
                        move.context = ((RemoveChange) c).context;

                        changeList.add(move);
                        removedObjectsCount--;
                        addedObjetsCount++;
                        count++;
                        continue nextItem;
                    }
                }

                // No match anywhere: a plain insertion at count, which also leaves the expected
                // old index unchanged.
                Insertion add = new Insertion(akt, count);
                changeList.add(add);
                addedObjetsCount++;
                count++;
            }

            // Whatever containedInOldColl still holds after the walk becomes a RemoveChange with a
            // five-item context, appended after all other changes.
            for( IndexedItem rem: containedInOldColl)
            {
                count++;
                RemoveChange remo = new RemoveChange(rem.getItem(), rem.getPosition());
                remo.context =  recentWindow(sortetOldList, rem.getPosition(), 5);
                changeList.add(remo);
            }

        }

        return changeList;
    }

    /**
     * Two nulls count as equal and a single null as unequal; otherwise the first argument's equals
     * decides.
     */
    public static boolean equalsNullSafe(Object first, Object second)
    {
        if (first == null && second == null)
        {
            return true;
        }
        if (first == null || second == null)
        {
            return false;
        }
        return first.equals(second);

    }

    /**
     * Returns the item at pos followed by up to lenght-1 items before it, nearest first, so pos
     * must be a valid index. Example: pos 2 and lenght 5 give size 3 holding items 2, 1, 0; pos 7
     * gives items 7 down to 3.
     */
    static private Object[] recentWindow(ArrayList list, int pos, final int lenght)
    {
        int maxSize = lenght;
        if( pos<lenght) maxSize=pos+1;
        Object[] ret = new Object[maxSize];
        for ( int z=maxSize-1; z>=0; z--)
        {
            ret[z] = list.get(pos-z);

        }
        return ret;
    }


    //returns a changeList in the same format,
    // but consecutive changes of the same kind at following positions are merged into one string
    public static ArrayList<Change> diffStrings(final String oldText, final String newText)
    {
        // oldText supplies the first list and newText the second, compared with equals, so the
        // positions of the changes are character indices.
        ArrayList<Change> change = diff(Serializer.toList( oldText.toCharArray()), Serializer.toList( newText.toCharArray()), new EqualityTester()
        {
            public boolean matches( Object left, Object right )
            {
                return left.equals(right);
            }
        } );

        ArrayList<Change> ret = new ArrayList();

        Change last = null;
        System.out.print("\n PERFORM bevore \n \n");
        List<Object> test1 = Serializer.toList( oldText.toCharArray());
        int pos=0;
        for( Object t: test1)
        {
            test1.set( pos, ""+t );
            pos++;
        }
        System.out.print("\n CHECK1"+test1.toString());

        System.out.print("\n PERFORM CHANGE \n \n");
        List<Object> test = Serializer.toList( newText.toCharArray());
        pos=0;
        for( Object t: test)
        {
            test.set( pos, ""+t );
            pos++;
        }
        System.out.print("\n CHECK1"+test.toString());

        for( Change c: change)
        {
        }
        // deleteObject is a fresh object, so the identity test below matches only the slots marked
        // with it and never a character string.
        Object deleteObject = new Object();
        for( Change e: change)
        {
            if ( e instanceof RemoveChange )
            {
                test.set( e.getPosition(), deleteObject);
            } else if ( e instanceof MoveChange )
            {
                test.set(((MoveChange)e).oldIndex, deleteObject);
            }
        }

        for( Object o: new ArrayList<Object>(test))
        {
            if( o==deleteObject) test.remove(o);
        }
        for( Change e: change)
        {
            if ( e instanceof Insertion )
            {
                test.add( e.getPosition(), ""+e.getValue());
            } else if ( e instanceof KeepChange )
            {
            } else if ( e instanceof MoveChange )
            {
                test.add( e.getPosition(), ""+e.getValue());
            } else if ( e instanceof RemoveChange )
            {
                if( e.getPosition()==0 )
                {
                }

            }
        }
        System.out.print("\n CHECK2"+test.toString());

        // Merging concatenates the values into the first change of a run and keeps that change's
        // position. Example: Insertion "a" at 3 followed by Insertion "b" at 4 becomes one
        // Insertion "ab" at 3. Only changes whose positions follow on are merged, for a move both
        // the new and the old one. The change objects returned by diff are modified in place.
        for ( Change diff: change)
        {
            if( last!=null && last.getClass().equals(diff.getClass()) && follows(last, diff) )
            {
                last.setValue( ""+last.getValue()+diff.getValue());
            } else
            {
                if( last!=null)
                {
                    ret.add(last);
                }
                last=diff;
            }
        }
        //last is null if no change is performed
        if( last!=null)
        {
            ret.add(last);
        }
        return ret;
    }

    /**
     * True when the position of next, and for a move its old position too, comes right after the
     * value of last.
     */
    private static boolean follows( Change last, Change next )
    {
        // The length comes from the value's string form, so after earlier merges it counts every
        // joined character. The cast of last is only reached after diffStrings has checked that
        // both changes share a class.
        int length = (""+last.getValue()).length();
        return next.getPosition()==last.getPosition()+length
                && ( !(next instanceof MoveChange) || ((MoveChange)next).oldIndex==((MoveChange)last).oldIndex+length );
    }


    public static void main (String[] args)
    {

        // Sample inputs: a swap of two items; ten items against a list with a swap, an extra H and
        // a trailing K; two sentences that differ in the middle.
        ArrayList<String> listA = new ArrayList();
        listA.add("A");
        listA.add("B");
        listA.add("C");

        ArrayList<String> listB = new ArrayList();
        listB.add("A");
        listB.add("C");
        listB.add("B");

        printDiff(listA, listB);

        listA = new ArrayList();
        listA.add("A");
        listA.add("B");
        listA.add("C");
        listA.add("D");
        listA.add("E");
        listA.add("F");
        listA.add("G");
        listA.add("H");
        listA.add("I");
        listA.add("J");

        listB = new ArrayList();
        listB.add("A");
        listB.add("C");
        listB.add("B");
        listB.add("H");
        listB.add("D");
        listB.add("E");
        listB.add("F");
        listB.add("G");
        listB.add("H");
        listB.add("I");
        listB.add("J");
        listB.add("K");

        printDiff(listA, listB);

        String sa = "Dieser Tage sollte es Regen geben, aber es gab keinen !!Dieser Text bleibt gleich";
        String sb = "Dieser Tage sollte es Regen geben, aber es schien die Sonne !!Dieser Text bleibt gleich";

        printStringDiff(sa, sb);
    }

    private static void printDiff( ArrayList first, ArrayList second)
    {

        // Times one diff and prints each change with its order number and a marker: ++ insertion,
        // -> move with its new position, == keep, -- removal.
        long nanot = System.nanoTime();

        ArrayList<Change> changeList = ListDiff.diff(first,second,  new EqualityTester()
        {
            public boolean matches( Object left, Object right )
            {
                return left.equals(right);
            }
        });

        System.out.print("\n\n Change:");
        int j=0;
        for( Change e: changeList)
        {
            if ( e instanceof Insertion )
            {
                System.out.print("\n "+j+"    ++ "+e.getValue().toString());
            } else if ( e instanceof MoveChange )
            {
                System.out.print("\n "+j+"("+e.getPosition()+") -> "+e.getValue().toString());
            } else if ( e instanceof KeepChange )
            {
                System.out.print("\n "+j+"    == "+e.getValue().toString());
            } else if ( e instanceof RemoveChange )
            {
                System.out.print("\n "+j+"    -- "+e.getValue().toString());
            }
            j++;
        }

        nanot = System.nanoTime()-nanot ;
        System.out.print("\n\n TIME:"+nanot/1000000+" ms \n");
        nanot = System.nanoTime();

    }


    private static void printStringDiff( String oldText, String newText)
    {

        long nanot = System.nanoTime();

        // Prints the merged string changes like printDiff, then concatenates the values of
        // insertions, moves and keeps as rebuilt text, skipping removals.
        ArrayList<Change> changeList = ListDiff.diffStrings(oldText,newText);

        System.out.print("\n\n Change:");
        int j=0;
        for( Change e: changeList)
        {
            if ( e instanceof Insertion )
            {
                System.out.print("\n "+j+"    ++ "+e.getValue().toString());
            } else if ( e instanceof MoveChange )
            {
                System.out.print("\n "+j+"("+e.getPosition()+") -> "+e.getValue().toString());
            } else if ( e instanceof KeepChange )
            {
                System.out.print("\n "+j+"    == "+e.getValue().toString());
            } else if ( e instanceof RemoveChange )
            {
                System.out.print("\n "+j+"    -- "+e.getValue().toString());
            }
            j++;
        }

        System.out.print("\n PERFORM CHANGE \n \n");

        for( Change e: changeList)
        {
            if ( e instanceof Insertion )
            {
                System.out.print(e.getValue());
            } else if ( e instanceof MoveChange )
            {
                System.out.print(e.getValue());
            } else if ( e instanceof KeepChange )
            {
                System.out.print(e.getValue());
            } else if ( e instanceof RemoveChange )
            {
            }
            j++;
        }

        nanot = System.nanoTime()-nanot ;
        System.out.print("\n\n TIME:"+nanot/1000000+" ms \n");
        nanot = System.nanoTime();

    }

}
