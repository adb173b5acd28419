/*
 * Records key-level differences between two maps in three insertion-ordered maps and can replay
 * them onto a map. The two-argument constructor classifies each key of its first map as added when
 * absent from the second, or as changed when the values differ, storing the second map's value.
 * Each key found only in the second map is recorded as removed with its value. apply then deletes
 * added keys, restores removed entries and writes the stored values for changed keys. A shared
 * instance, created lazily by getInstance, serves only the isCollection type check.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapDiff implements com.selrenix.rest.doccontroller.diff.CollectionUpdate<Map>{

	private static MapDiff instance=null;
	
	public static MapDiff getInstance() 
	{
		if(instance==null)
		{
			instance=new MapDiff();
		}
		return instance;
	}
	
	@Override
	public boolean isCollection(Object obj) 
	{
		if (obj != null) 
		{
			if (obj instanceof Map)
			{
				return true;
			}
		}
		return false;
	}

	LinkedHashMap added = new LinkedHashMap();
	LinkedHashMap changed = new LinkedHashMap();
	LinkedHashMap removed = new LinkedHashMap();
	Map base;

	
	private MapDiff() 
	{
	}

	public MapDiff(Map update, Map base) 
	{
		this.base = base;
		for(Object key:update.keySet())
		{
			if(!EqualityUtils.containsKey(base, key))
			{
				this.added.put(key, update.get(key));
			}else if (!EqualityUtils.isEqual(update.get(key), base.get(key)))
			{
				this.changed.put(key, base.get(key));
			}
		}
	
		for(Object key: base.keySet())
		{
			if(!EqualityUtils.containsKey(update, key))
			{
				this.removed.put(key, base.get(key));
			}
		}
	}

	@Override
	public Map apply(Map base)
	throws BlockActionGroup
	{
		
		for(Object key: this.added.keySet())
		{
			if(base.containsKey(key))
			{
				base.remove(key);
			}
		}
	
		for(Object key: this.removed.keySet())
		{
			// Removed entries are put back only when missing, so an existing value is kept;
			// changed keys are written only when already present.
			if(!base.containsKey(key))
			{
				base.put(key, this.removed.get(key));
			}
		}
		for(Object key: this.changed.keySet())
		{
			if(base.containsKey(key))
			{
				base.put(key, this.changed.get(key));
			}
		}
		return base;
	}


	@Override
	public Map getResult() {
		return this.base;
	}

	@Override
	public boolean hasHeadInserts() {
		return false;
	}

	@Override
	public boolean hasRemovals() {
		return !this.removed.isEmpty();
	}

	@Override
	public boolean canApplySimply() {
		return true;
	}

	@Override
	public boolean hasTailInserts() {
		return !this.removed.isEmpty();
	}

	@Override
	public boolean hasAdditions() {
		return !this.added.isEmpty();
	}

	@Override
	public boolean hasMoves() {
		return !this.changed.isEmpty();
	}

}
