/*
 * Computes which fields differ between two Data objects of the same class and id, keyed by field
 * name. The constructor rejects mismatched input and then calls computeDifferences. That method
 * flattens both objects with toMap and walks the keys of both maps. By the type of the updated
 * value, it records the new value, null for a cleared field, or a change object: ArrayChange for
 * arrays, SetDifference or CollectionUpdate for collections, MapDiff for maps.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import com.selrenix.rest.doccontroller.ActionListException;
import com.selrenix.rest.doccontroller.diff.ArrayChange;
import com.selrenix.serialization.data.Data;

import java.lang.annotation.Annotation;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataDiff {
	
	protected static final int UNSET=0;
	/**
	 * Maps each differing field name to its new value, to null when the update clears the field,
	 * or to a change object; unchanged fields are absent.
	 */
	public HashMap<String, Object> differences;
	/**
	 * Ids are compared ignoring case, so "A1" and "a1" count as the same object.
	 */
	public DataDiff(Data base, Data update) throws ActionListException
	{
		if(base==null || update==null ||
				!base.getClass().equals(update.getClass()) ||
				!base.getId().equalsIgnoreCase(update.getId()))
		{
			throw new ActionListException("Update Elements null or not from the same Class");
		}		
		computeDifferences(base, update);
	}

	//these data objects are guaranteed to be the same class.
	//we are interested in finding fields whose values are different.
	private void computeDifferences(Data base, Data update)
	{
		HashMap<String, Object> baseFields = base.toMap(UNSET);
		HashMap<String, Object> updateFields = update.toMap(UNSET);
		this.differences = new HashMap<String, Object>();
		// Keys present in both objects appear twice in this list; the second pass recomputes the
		// same entry and overwrites it.
		LinkedList<String> keys = new LinkedList(baseFields.keySet());
		keys.addAll(updateFields.keySet());
		for(String key:keys)
		{
			Object updatefield = updateFields.get(key);
			Object basefield = baseFields.get(key);
			if(updatefield==null)
			{
				if(basefield!=null)
				{
					this.differences.put(key, updatefield); 
				}
				continue;
			}
			if(basefield==null)
			{
				if(updatefield!=null)
				{
					this.differences.put(key, updatefield);
				}
				continue;
			}

			//note: at this point, updatefield and basefield are both non null
			if(updatefield.getClass().isArray())
			{
				
				
				if(!EqualityUtils.arraysEqual(basefield, updatefield))
				{
					updatefield.getClass().getComponentType();
					List<Annotation> annotations = update.getFieldAnnotations(UNSET).get(key);
					ArrayChange diff = new ArrayChange(basefield, updatefield, annotations);
					this.differences.put(key, diff);
				}
			}else if(updatefield instanceof Collection)
			{
				if(!EqualityUtils.collectionsEqual((Collection)basefield, (Collection)updatefield))
				{
					// Set handling is tried before the general collection handling, so when
					// SetDifference accepts both values it wins; when neither helper accepts them,
					// unequal collections fall back to storing the whole new value.
					if(SetDifference.getInstance().isCollection(updatefield)
							&&	SetDifference.getInstance().isCollection(basefield))
					{
						SetDifference sdiff = new SetDifference((Set)basefield,(Set)updatefield);
						this.differences.put(key, sdiff);
						continue;
					}

					if(CollectionUpdate.getInstance().isCollection(basefield)
						&& CollectionUpdate.getInstance().isCollection(updatefield))
					{
			    	  	List<Annotation> ann = update.getFieldAnnotations(UNSET).get(key);

						CollectionUpdate diff = new CollectionUpdate((Collection)basefield, (Collection)updatefield, ann);
						this.differences.put(key,diff);
						continue;
					}
					
					this.differences.put(key, updatefield);
				}
			}else if(updatefield instanceof Map)
			{	
				if (!EqualityUtils.mapsEqual((Map) basefield, (Map) updatefield)) {
					if (MapDiff.getInstance().isCollection(updatefield)
							&& MapDiff.getInstance().isCollection(basefield)) {
						this.differences.put(key, new MapDiff((Map) basefield, (Map) updatefield));
						continue;
					}
					this.differences.put(key, updatefield);
				}
			}else if(!EqualityUtils.isEqual(basefield, updatefield))
			{
				this.differences.put(key, updatefield);
			}
		}
	}
}
