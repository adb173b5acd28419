/*
 * Structural equality and multiset helpers for the diff code. deepEquals is the comparison every
 * other method relies on: it recurses into arrays, collections and maps element by element in
 * iteration order, compares two Data objects only by id, and otherwise uses equals. The contains
 * and remove helpers scan linearly with deepEquals instead of hashing. difference and
 * differenceWithPositions count occurrences the same way to report what the second collection
 * holds beyond the first. Everything is static and keeps no state.
 */
package com.selrenix.rest.doccontroller.diff;

import com.selrenix.serialization.data.Data;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DeepComparator {
	
	/**
	 * A null map or a null value yields false, so a null value is never reported as present.
	 */
	public static boolean containsValue(Map map, Object value){
	    if (map == null || value == null)
	        return false;

	    for (Object t : map.values())
	        if (deepEquals(t, value))
	            return true;

	    return false;
	}

	
	protected static boolean mapsEqual (Map first, Map second){
		
		if (first==null && second!=null) return false;

		if (first!=null && second==null) return false;

		if (first==null && second==null) return true;

		if (first==null && second==null) return true;
		
		if (first.size()!=second.size()) return false;

		// Both key iterators advance in lockstep, so maps holding the same entries in a different
		// iteration order compare unequal; the size check above keeps itb from running out.
		Iterator ita = first.keySet().iterator();
		
		Iterator itb = second.keySet().iterator();
		
		while (ita.hasNext()){
			
			Object keyA = ita.next();
			
			Object keyB = itb.next();
			
			if (deepEquals(keyA,keyB));
			
			else return false;
			
			if (deepEquals(first.get(keyA),second.get(keyB)));
			
			else return false;
			
		}
		
		return true;
	}

	public static boolean containsKey(Map map, Object value){
	    if (map == null || value == null)
	        return false;

	    for (Object t : map.keySet())
	        if (deepEquals(t, value))
	            return true;

	    return false;
	}

	
	/**
	 * Only the first deep-equal key is removed, and the method returns at once so the key set is
	 * not iterated after the map changes.
	 */
	public static boolean removeKey(Map map, Object value){
	    if (map == null)
	        return false;

	    for (Object t : map.keySet())
	        if (deepEquals(t, value)) {
	            map.remove(t);
	            return true;
	        }

	    return false;
	}
	
	protected static boolean collectionsEqual(Collection first, Collection second){
		
		if (first==null && second!=null) return false;

		if (first!=null && second==null) return false;

		if (first==null && second==null) return true;

		if (first==null && second==null) return true;
		
		if (first.size()!=second.size()) return false;
		
		// Elements are paired in iteration order after the size check, so [1,2] and [2,1] are
		// unequal.
		Iterator ita = first.iterator();
		
		Iterator itb = second.iterator();
		
		while (ita.hasNext()){
			
			Object ae = ita.next();
			
			Object be = itb.next();
			
			if (DeepComparator.deepEquals(ae, be));
			
			else return false;
		}
		
		return true;
		
	}
	
	protected static boolean arraysEqual(Object first, Object second){
		
		if (first==null && second!=null) return false;

		if (first!=null && second==null) return false;

		if (first==null && second==null) return true;

		if (first==null && second==null) return true;
		
		if (first.getClass().isArray() != second.getClass().isArray()) return false;
		
		if (first.getClass().isArray() && second.getClass().isArray()) {

			// Array.get boxes primitive elements, so an int[] and an Integer[] holding the same
			// numbers compare equal.
			if (Array.getLength(first)!=Array.getLength(second)) return false;
		
			int lenght = Array.getLength(first);
			
			for (int i = 0; lenght>i; i++)
				if (deepEquals(Array.get(first, i), Array.get(second, i)));
				
				else return false;
		}
		
		return true;
		
	}
	
	

	public static boolean removeMatch(Collection collection, Object value){
	    if (collection == null)
	        return false;

	    
	    // Iterating a copy lets remove change the collection without disturbing the loop; only the
	    // first match is removed.
	    for (Object t : new ArrayList<Object>(collection))
	        if (deepEquals(t, value)) {
	            collection.remove(t);
	            return true;
	        }

	    return false;
	}
	
	/**
	 * Among items whose item deep-equals value, removes and returns the one whose position is
	 * nearest onPosition, or null if none match or an argument is null. The strict comparison
	 * keeps the earlier entry on ties: with onPosition 5 and matches at 3 then 7, both at distance
	 * 2, the one at 3 wins.
	 */
	public static IndexedItem removeClosest(ArrayList<IndexedItem> items, Object value,int onPosition){
		
	    if (items == null || value==null)
	        return null;

	    
	    Integer closestPos=null;
	    
	    IndexedItem found=null;
	    
	    for (IndexedItem t : new ArrayList<IndexedItem>(items))
	        if (deepEquals(t.getItem(), value)) {
	           if (closestPos==null) {
	        	   closestPos = Math.abs(onPosition - t.getPosition());
					found = t;
	           }
	           else{
					if (closestPos > Math.abs(onPosition - t.getPosition())) {
						closestPos = Math.abs(onPosition - t.getPosition());
						found = t;
					}
	           }
	        }

	    if (found!=null) {
			items.remove(found);
			return found;
		}
	    else return null;
	}
	
	
	/**
	 * Checks are made in a fixed order: arrays, collections, maps, then Data. Two Data objects are
	 * equal when their ids are equal, whatever else they hold; any other pair, such as an array
	 * against a list, ends in first.equals(second).
	 */
	public static boolean deepEquals(Object first, Object second){
		
		if (first==null && second!=null) return false;

		if (first!=null && second==null) return false;

		if (first==null && second==null) return true;

		
		if (first.getClass().isArray() && second.getClass().isArray())
			return arraysEqual(first,second);
		
		if (first instanceof Collection && second instanceof Collection)
			return collectionsEqual((Collection) first,(Collection) second);
				
		
		if (first instanceof Map && second instanceof Map)
			return mapsEqual((Map) first,(Map) second);
		
		if (first instanceof Data && second instanceof Data)
			if (((Data) first).getId().equals(((Data) second).getId()));
			
			else{
				
				return false;
				
			}
		
		else
			
			if (first.getClass().isPrimitive() && second.getClass().isPrimitive()) 
				return first == second;
			
			else		
			
		  return  first.equals(second);
		
		return true;
	}
	
	public static boolean containsMatch(Collection collection, Object value){
	    if (collection == null || value == null)
	        return false;

	    for (Object t : collection)
	        if (deepEquals(t, value))
	            return true;

	    return false;
	}
	
	
	/**
	 * Multiset difference of second minus first: each value of second appears as often as its
	 * count there exceeds its count in first, in order of first appearance in second. For first
	 * [a,a,b] and second [a,a,a,c] the result is [a,c]. A null first returns all of second; a null
	 * second returns an empty list.
	 */
	protected static ArrayList difference(Collection first, Collection second){
		
		ArrayList ret = new ArrayList();
		
		if (first==null && second!=null) {ret.addAll(second);return ret;}

		if (first!=null && second==null) return ret;

		if (first==null && second==null) return ret;

		
		
		
		// Counts occurrences per distinct value, keyed by the first element seen; keys are found
		// by a deepEquals scan, not by hashing.
		LinkedHashMap<Object,Integer> founda = new LinkedHashMap();
		
		for (Object o:first){
			
			boolean found = false;
			
			for (Object key : founda.keySet()){
				
				if (!found)
					if (DeepComparator.deepEquals(o,key)){
						
						founda.put(key, founda.get(key)+1);
						
						found = true;
					}
			}
			
			if (!found) 
				founda.put(o, 1);
		}
		
		
		
		LinkedHashMap<Object,Integer> foundb = new LinkedHashMap();
		
		for (Object o:second){
			
			boolean found = false;
			
			for (Object key : foundb.keySet()){
				
				if (!found)
					if (DeepComparator.deepEquals(o,key)){
						
						foundb.put(key, foundb.get(key)+1);
						
						found = true;
					}
			}
			
			if (!found) 
				foundb.put(o, 1);
		}

		
		
		
		for (Map.Entry<Object,Integer> entryb : foundb.entrySet()){
			
			boolean found=false;
			
			for (Map.Entry<Object,Integer> entrya : founda.entrySet()){
				
				if (DeepComparator.deepEquals(entryb.getKey(), entrya.getKey())){

					found=true;
					
					// Only surplus copies are added; equal or fewer copies in second add nothing.
					if (entryb.getValue()>entrya.getValue()){

						for (int i=0;i<(entryb.getValue()-entrya.getValue());i++)
							ret.add(entryb.getKey());
					}
				}
			}
			
			if (!found)
				for (int i=0;i<entryb.getValue();i++)
					ret.add(entryb.getKey());
		}
		
		
		return ret;
		
	}
	
	
	   
	/**
	 * Like difference, but each reported occurrence carries an index into second, and indexes in
	 * avoidPositions are never reported. avoidPositions is queried before items are added, so it
	 * must not be null when anything is found.
	 */
	protected static ArrayList<IndexedItem> differenceWithPositions(Collection first, Collection second, Set<Integer> avoidPositions){
		
		ArrayList<IndexedItem> ret = new ArrayList();
		
		if (first==null && second!=null) {
			// Every element of second is reported at its index unless avoided: second [x,y,z] with
			// avoidPositions {1} gives (x,0) and (z,2).
			int count = 0;
			for (Object o:second){
				if (!avoidPositions.contains(count)) 
					ret.add(new IndexedItem(o,count));
				count++;
			}
			return ret;
		}

		if (first!=null && second==null) return ret;

		if (first==null && second==null) return ret;
		

		LinkedHashMap<MultiIndexItem,Integer> founda = new LinkedHashMap();
		
		int posA=0;
		
		for (Object o:first){
			
			boolean found = false;
			
			for (MultiIndexItem key : founda.keySet()){
				
				if (!found)
					if (DeepComparator.deepEquals(o,key.getItem())){						
						key.addPosition(posA);
						founda.put(key, founda.get(key)+1);
						found = true;
					}
			}
			
			if (!found) 
				founda.put(new MultiIndexItem(o,posA), 1);
			
			
			posA++;
		}
		
		
		
		LinkedHashMap<MultiIndexItem,Integer> foundb = new LinkedHashMap();
		
		int posB=0;
		
		for (Object o:second){
			
			boolean found = false;
			
			for (MultiIndexItem key : foundb.keySet()){
				
				if (!found)
					if (DeepComparator.deepEquals(o,key.getItem())){
						key.addPosition(posB);
						foundb.put(key, foundb.get(key)+1);
						found = true;
					}
			}
			
			if (!found) 
				foundb.put(new MultiIndexItem(o,posB), 1);
			
			posB++;
			
		}

		
		
		
		for (Map.Entry<MultiIndexItem,Integer> entryb : foundb.entrySet()){
			
			boolean found=false;
			
			for (Map.Entry<MultiIndexItem,Integer> entrya : founda.entrySet()){
				
				if (DeepComparator.deepEquals(entryb.getKey().getItem(), entrya.getKey().getItem())){

					found=true;
					
					if (entryb.getValue()>entrya.getValue()){

						// take the next free position of this item, skipping the ones to avoid
						for (int i=0;i<(entryb.getValue()-entrya.getValue());i++)
							while (true){
								// An avoided index is skipped and the next one popped, so each
								// surplus copy gets an allowed index while any remain; a null ends
								// the search for that copy.
								Integer test = entryb.getKey().popPosition();
								if (test!=null) {
									if (avoidPositions.contains(test))continue;
									ret.add(new IndexedItem(entryb.getKey().getItem(),test));
									break;
								}
								else break;
							}
					}
				}
			}
			
			// Here an avoided index still uses up one of the count, so fewer items than
			// occurrences may be added.
			if (!found)
				for (int i=0;i<entryb.getValue();i++) {
					Integer test = entryb.getKey().popPosition();
					if (!avoidPositions.contains(test))
						ret.add(new IndexedItem(entryb.getKey().getItem(),test));
				}
		}
		
		
		return ret;
		
	}
	
}
