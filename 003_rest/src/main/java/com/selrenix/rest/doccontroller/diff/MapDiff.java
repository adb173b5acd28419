/*
 * Records the difference between two maps by key. Keys only in the old map go to removed with
 * their old values, keys whose values differ under DeepComparator.deepEquals go to changed with
 * the new values, and keys only in the new map go to added. applyChanges replays these onto a
 * given map in place. The CollectionUpdate flags report which of the three are non-empty, with
 * changed values reported as moves. getResult and getNewData return the new map passed to the
 * constructor.
 */
package com.selrenix.rest.doccontroller.diff;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * contains for a map its diff.
 * Also capable of applying what it contains.
 *
 */
public class MapDiff implements CollectionUpdate
{
    /**
     * Shared instance created by getInstance through the private constructor, so its maps are
     * empty and newData is null; applying it leaves a map unchanged and getResult returns null.
     */
    private static MapDiff instance;

    LinkedHashMap removed = new LinkedHashMap();
	LinkedHashMap changed = new LinkedHashMap();
	LinkedHashMap added = new LinkedHashMap();
    
    // during simple application of changes we know the new data
    Map newData;

    
    private MapDiff()
    {
        
    }

    public MapDiff(Map oldData, Map newData)
    {
        this.newData=newData;
        // Key presence is tested with DeepComparator.containsKey rather than the maps' own
        // containsKey.
        for( Object key: oldData.keySet())
        {
            if( !(DeepComparator.containsKey(newData,key)))
            {
                removed.put(key,oldData.get(key));
            } else if( !DeepComparator.deepEquals(oldData.get(key), newData.get(key)) )
            {
                changed.put(key,newData.get(key));
            }
        }
        for ( Object key: newData.keySet() )
        {
            if ( !(DeepComparator.containsKey(oldData,key)) )
            {
                added.put( key, newData.get(key) );
            }
        }
    }

    
    public static MapDiff getInstance()
    {
        if( instance==null )
        {
            instance = new MapDiff();
        }
        return instance;
    }
    

    @Override
    public boolean isCollection(Object s)
    {
        if( s!=null && s instanceof Map ) return true;
        return false;
	}

    /**
     * Mutates and returns the argument: removals run first, then additions only for absent keys,
     * then value changes only for present keys, each tested with the map's own containsKey.
     * Example: changed {k=2} applied to a map without k leaves k absent.
     */
    public Map applyChanges(Map returnMap) throws BlockActionsException
    {
        for( Object key: removed.keySet() )
        {
            if( returnMap.containsKey(key))
            {
                returnMap.remove(key);
            }
        }
        for( Object key: added.keySet() )
        {
            if( !returnMap.containsKey(key))
            {
                returnMap.put( key, added.get(key));
            }
        }
        for( Object key: changed.keySet() )
        {
            if( returnMap.containsKey(key))
            {
                returnMap.put( key, changed.get(key));
            }
        }
        return returnMap;
    }

    public Map getNewData()
    {
        return newData;
    }
    

    @Override
    public boolean hasHeadInserts()
    {
        return false;
    }

    @Override
    public boolean hasTailInserts()
    {
        return !added.isEmpty();
    }


    @Override
    public boolean hasRemovals()
    {
        return !removed.isEmpty();
    }


    @Override
    public boolean hasMoves()
    {
        // Changed values are reported through the moves flag.
        return !changed.isEmpty();
    }

    @Override
    public boolean hasAdditions()
    {
        return !added.isEmpty();
    }

    @Override
    public boolean canApplySimply()
    {
        return true;
    }

    @Override
    public Object getResult()
    {
        return this.getNewData(); 
    }

    @Override
    public Object apply( Object o ) throws BlockActionsException
    {
        return applyChanges( (Map)o );
    }
}
