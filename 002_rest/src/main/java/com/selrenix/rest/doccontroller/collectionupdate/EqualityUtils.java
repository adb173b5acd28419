/*
 * Utilities that compare values structurally and then search, remove or diff collections using
 * that comparison instead of plain equals. isEqual is the hub: it sends arrays, collections and
 * maps to arraysEqual, collectionsEqual and mapsEqual, which call isEqual again on their members,
 * so nested structures are compared in depth. Data objects match by id. Every other pair is
 * compared with equals. The lookup, removal and difference helpers all go through isEqual, so two
 * Data instances with the same id count as the same element. multisetDifference and
 * indexedDifference group each input by isEqual, count the occurrences in each group and report
 * what c2 holds beyond c1; the indexed variant also records c2 positions in ValueQueue keys and
 * returns them as Tagged items.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import com.selrenix.serialization.data.Data;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class EqualityUtils {

    /**
     * Scans every value with isEqual rather than relying on hashing, so the cost is linear; a null
     * map or a null obj gives false even when the map holds a null value.
     */
    public static boolean containsValue(Map map, Object obj) {
        if (map == null || obj == null)
            return false;

        for (Object value : map.values()) {
            if (isEqual(value, obj))
                return true;
        }
        return false;
    }

    /**
     * Keys are paired by their position in each map's iteration order, so the result depends on
     * that order as well as on the entries.
     */
    @SuppressWarnings("rawtypes")
    protected static boolean mapsEqual(Map c1, Map c2) {
        if ((c1 == null && c2 != null) || (c1 != null && c2 == null))
            return false;

        if (c1 == null && c2 == null)
            return true;

        if (c1 == null && c2 == null)
            return true;

        if (c1.size() != c2.size())
            return false;

        Iterator c1It = c1.keySet().iterator();
        Iterator c2It = c2.keySet().iterator();
        while (c1It.hasNext()) {
            Object c1Obj = c1It.next();
            Object c2Obj = c2It.next();
            if (!isEqual(c1Obj, c2Obj))
                return false;

            // Each value is fetched from its own map with the key just taken from that map, then
            // compared in depth.
            if (!isEqual(c1.get(c1Obj), c2.get(c2Obj)))
                return false;
        }
        return true;
    }

    /**
     * Linear scan with isEqual; a null obj gives false without looking at the map.
     */
    public static boolean containsKey(Map map, Object obj) {
        if (map == null || obj == null)
            return false;

        for (Object key : map.keySet()) {
            if (isEqual(key, obj))
                return true;
        }
        return false;

    }

    /**
     * Unlike containsKey, a null obj is allowed and matches a null key; only the first matching
     * key is removed.
     */
    public static boolean removeKey(Map map, Object obj) {
        if (map == null)
            return false;

        for (Object key : map.keySet()) {
            if (isEqual(key, obj)) {
                // Returning straight after the remove means the keySet iterator is never advanced
                // after the map changes.
                map.remove(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Elements are compared pairwise in iteration order, so [1,2] and [2,1] are unequal even for
     * sets that iterate in different orders.
     */
    @SuppressWarnings("rawtypes")
    protected static boolean collectionsEqual(Collection c1, Collection c2) {
        if ((c1 == null && c2 != null) || (c1 != null && c2 == null))
            return false;

        if (c1 == null && c2 == null)
            return true;

        if (c1 == null && c2 == null)
            return true;

        if (c1.size() != c2.size())
            return false;

        Iterator c1It = c1.iterator();
        Iterator c2It = c2.iterator();
        while (c1It.hasNext()) {
            if (!isEqual(c1It.next(), c2It.next()))
                return false;
        }
        return true;

    }

    /**
     * isEqual only calls this after checking that both arguments are arrays.
     */
    protected static boolean arraysEqual(Object a1, Object a2) {
        if ((a1 == null && a2 != null) || (a1 != null && a2 == null))
            return false;

        if (a1 == null && a2 == null)
            return true;

        if (a1 == null && a2 == null)
            return true;

        if (a1.getClass().isArray() && a2.getClass().isArray()) {
            if (Array.getLength(a1) != Array.getLength(a2))
                return false;
            // java.lang.reflect.Array reads primitive arrays as boxed values, so int[] and
            // Integer[] contents are compared the same way.
            for (int i = 0, n = Array.getLength(a1); i < n; i++) {
                if (!isEqual(Array.get(a1, i), Array.get(a2, i)))
                    return false;
            }
        }
        return true;
    }

    /**
     * Removes only the first element that isEqual matches and reports whether one was found.
     */
    public static boolean removeElement(Collection col, Object element) {
        if (col == null)
            return false;

        // Iterates over a copy, so removing from col does not disturb the loop.
        for (Object colElement : new ArrayList<Object>(col)) {
            if (EqualityUtils.isEqual(colElement, element)) {
                col.remove(colElement);
                return true;
            }
        }
        return false;
    }

    // Removes and returns the entry equal to element whose index lies nearest to the given index.
    public static Tagged removeClosest(ArrayList<Tagged> col, Object element, int index) {
        // A null element returns null at once, so null entries can never be removed this way.
        if (col == null || element == null)
            return null;
        Integer bestDistance = null;
        Tagged ind = null;
        for (Tagged tagged : new ArrayList<Tagged>(col)) {
            if (EqualityUtils.isEqual(tagged.getValue(), element)) {
                // The first match seeds the best distance; later matches replace it only when
                // strictly closer.
                if (bestDistance == null) {
                    bestDistance = Math.abs(index - tagged.getIndex());
                    ind = tagged;
                    continue;
                }
                // Ties keep the earlier entry: for index 5 with matches at 3 and 7, both at
                // distance 2, the one at 3 wins because 2 > 2 is false.
                if (bestDistance > Math.abs(index - tagged.getIndex())) {
                    bestDistance = Math.abs(index - tagged.getIndex());
                    ind = tagged;
                }
            }
        }
        if (ind != null)
            col.remove(ind);
        return ind;
    }

    /**
     * Two nulls are equal and one null is unequal to anything; otherwise the checks below run in
     * order, so a pair must be of the same kind (both arrays, both collections, both maps, both
     * Data) to take a structural branch.
     */
    @SuppressWarnings("rawtypes")
    public static boolean isEqual(Object v1, Object v2) {

        if ((v1 == null && v2 != null) || (v1 != null && v2 == null))
            return false;

        if (v1 == null && v2 == null)
            return true;

        // A mixed pair such as an array and a List reaches none of the structural branches and
        // falls through to equals.
        if (v1.getClass().isArray() && v2.getClass().isArray()) {
            return arraysEqual(v1, v2);
        } else if (v1 instanceof Collection && v2 instanceof Collection) {
            return collectionsEqual((Collection) v1, (Collection) v2);
        } else if (v1 instanceof Map && v2 instanceof Map) {
            return mapsEqual((Map) v1, (Map) v2);
        } else if (v1 instanceof Data && v2 instanceof Data) {
            // Data instances are equal when their ids are equal, whatever else they hold.
            if (((Data) v1).getId().equals(((Data) v2).getId()))
                return true;
            return false;
        } else if (v1.getClass().isPrimitive() && v2.getClass().isPrimitive()) {
            return v1 == v2;
        } else {
            // Fallback for everything else, including boxed numbers and strings.
            return v1.equals(v2);
        }
    }

    /**
     * Same as containsValue but for collections; a null element gives false.
     */
    public static boolean contains(Collection col, Object element) {
        if (col == null || element == null)
            return false;

        for (Object colElement : col) {
            if (EqualityUtils.isEqual(colElement, element))
                return true;
        }
        return false;
    }

    // Elements of c2 that have no equal counterpart in c1, counting duplicates.
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected static ArrayList multisetDifference(Collection c1, Collection c2) {
        // Example: c1 = [a, a, b], c2 = [a, a, a, c] gives counts {a:2, b:1} and {a:3, c:1}, so
        // the result is [a, c]. A null c1 yields a copy of c2, and a null c2 yields an empty list.
        ArrayList diff = new ArrayList();
        // case with null values
        if (c1 == null && c2 != null) {
            diff.addAll(c2);
            return diff;
        } else if (c1 != null && c2 == null) {
            return diff;
        } else if (c1 == null && c2 == null) {
            return diff;
        }
        // Counts occurrences per isEqual group, keyed by the first member seen. Writing an
        // existing key into an insertion-ordered LinkedHashMap is not a structural change, so
        // updating the count while iterating keySet does not throw.
        Map<Object, Integer> mp1 = new LinkedHashMap<Object, Integer>();
        for (Object o : c1) {
            boolean stop = false;
            for (Object mpO : mp1.keySet()) {
                if (!stop && EqualityUtils.isEqual(o, mpO)) {
                    mp1.put(mpO, mp1.get(mpO) + 1);
                    stop = true;
                }
            }
            if (!stop)
                mp1.put(o, 1);
        }

        Map<Object, Integer> mp2 = new LinkedHashMap<Object, Integer>();
        for (Object o : c2) {
            boolean stop = false;
            for (Object mpO : mp2.keySet()) {
                if (!stop && EqualityUtils.isEqual(o, mpO)) {
                    mp2.put(mpO, mp2.get(mpO) + 1);
                    stop = true;
                }
            }
            if (!stop)
                mp2.put(o, 1);
        }
        // start the mapping
        for (Entry<Object, Integer> item2 : mp2.entrySet()) {
            boolean stop = false;
            for (Entry<Object, Integer> item1 : mp1.entrySet()) {
                if (EqualityUtils.isEqual(item2.getKey(), item1.getKey())) {
                    stop = true;
                    // Only a surplus adds anything: equal or smaller counts in c2 contribute
                    // nothing.
                    if (item2.getValue() > item1.getValue()) {
                        // add more elements
                        for (int i = 0; i < item2.getValue() - item1.getValue(); i++) {
                            diff.add(item2.getKey());
                        }
                    }
                }
            }

            // Values with no equal group in c1 are added once per occurrence in c2.
            if (!stop) {
                // never mind if the element is null
                for (int i = 0; i < item2.getValue(); i++)
                    diff.add(item2.getKey());
            }
        }
        return diff;
    }

    // Like multisetDifference, but each element is tagged with its position in c2; excluded positions are skipped.
    @SuppressWarnings({ "unchecked", "rawtypes", "unused" })
    protected static ArrayList<Tagged> indexedDifference(Collection c1, Collection c2, Set<Integer> exceptions) {
        // exceptions is read whenever a position is considered, so it must be non-null whenever c2
        // is non-empty. A null c1 tags every non-excluded element of c2, and a null c2 yields an
        // empty list.
        ArrayList diff = new ArrayList();
        // case with null values
        if (c1 == null && c2 != null) {
            int index = 0;
            for (Object obj : c2) {
                if (!exceptions.contains(index))
                    diff.add(new Tagged(obj, index));
                index++;
            }
            return diff;
        } else if (c1 != null && c2 == null) {
            return diff;
        } else if (c1 == null && c2 == null) {
            return diff;
        }
        // store the positions
        Map<ValueQueue, Integer> mp1 = new LinkedHashMap<ValueQueue, Integer>();
        // i is the element's position in c1; each group keeps its positions through addIndex along
        // with the count in the map value.
        int i = 0;
        for (Object o : c1) {
            boolean stop = false;
            for (ValueQueue mpO : mp1.keySet()) {
                if (!stop && EqualityUtils.isEqual(o, mpO.getValue())) {
                    mpO.addIndex(i);
                    mp1.put(mpO, mp1.get(mpO) + 1);
                    stop = true;
                }
            }
            if (!stop)
                mp1.put(new ValueQueue(o, i), 1);
            i++;
        }

        // Same grouping for c2; the positions stored here become the indexes in the returned
        // Tagged items.
        Map<ValueQueue, Integer> mp2 = new LinkedHashMap<ValueQueue, Integer>();
        int j = 0;
        for (Object o : c2) {
            boolean stop = false;
            for (ValueQueue mpO : mp2.keySet()) {
                if (!stop && EqualityUtils.isEqual(o, mpO.getValue())) {
                    mpO.addIndex(j);
                    mp2.put(mpO, mp2.get(mpO) + 1);
                    stop = true;
                }
            }
            if (!stop)
                mp2.put(new ValueQueue(o, j), 1);
            j++;
        }
        // start the mapping
        for (Entry<ValueQueue, Integer> item2 : mp2.entrySet()) {
            boolean stop = false;
            for (Entry<ValueQueue, Integer> item1 : mp1.entrySet()) {
                if (EqualityUtils.isEqual(item2.getKey().getValue(), item1.getKey().getValue())) {
                    stop = true;
                    if (item2.getValue() > item1.getValue()) {
                        // add more elements
                        for (int z = 0; z < item2.getValue() - item1.getValue(); z++) {
                            Integer ind = null;
                            // For each surplus occurrence, positions are polled until one is not
                            // excluded; excluded positions are dropped and not used again.
                            while ((ind = item2.getKey().pollIndex()) != null) {
                                if (exceptions.contains(ind))
                                    // excluded index
                                    continue;
                                else
                                    break;
                            }
                            // If every remaining position was excluded, pollIndex returns null and
                            // no item is added for that occurrence.
                            if (ind != null)
                                diff.add(new Tagged(item2.getKey().getValue(), ind));
                        }
                    }
                }
            }

            if (!stop) {
                // never mind if the element is null
                for (int y = 0; y < item2.getValue(); y++) {
                    // Values absent from c1 poll exactly one position per occurrence. Excluded
                    // positions are skipped without a replacement, so c1 = [], c2 = [y, y] with
                    // exceptions {0} gives one Tagged item for y, at position 1.
                    Integer ind = item2.getKey().pollIndex();
                    if (!exceptions.contains(ind))
                        diff.add(new Tagged(item2.getKey().getValue(), ind));
                }
            }
        }
        // Items appear grouped by value, in the order each value first occurs in c2.
        return diff;

    }
}
