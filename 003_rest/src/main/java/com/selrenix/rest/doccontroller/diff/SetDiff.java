/*
 * Records the difference between two sets as removed and added elements, using
 * DeepComparator.containsMatch to decide whether an element has a counterpart on the other side.
 * No order is kept, so there are no keeps or moves. applyChanges replays the difference on a given
 * set in place, matching elements with DeepComparator.deepEquals. The CollectionUpdate flags
 * report additions as tail inserts and never as head inserts or moves. getResult returns the new
 * set given to the constructor.
 */
package com.selrenix.rest.doccontroller.diff;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * contains for a set its diff.
 * Also capable of applying what it contains.
 *
 */
public class SetDiff implements CollectionUpdate
{
	/**
	 * Shared instance from getInstance, built through the private constructor with empty sets and
	 * a null newData.
	 */
	private static SetDiff instance;

    LinkedHashSet removed = new LinkedHashSet();
	LinkedHashSet added = new LinkedHashSet();
    
    // during simple application of changes we know the new data
    Set newData;

    private SetDiff()
    {
        
    }

    public SetDiff(Set oldData, Set newData)
    {
        this.newData=newData;
        
        // no LCS is used, so there is no move nor keep, only removed and added elements
        
        for( Object o: oldData )
        {
            if( !DeepComparator.containsMatch(newData,o) )
            {
                removed.add(o);                        
            }
        }
        for( Object o: newData )
        {
            if( !DeepComparator.containsMatch(oldData,o) )
            {
                added.add(o);                        
            }
        }
    }

    
    public static SetDiff getInstance()
    {
        if( instance==null )
        {
            instance = new SetDiff();
        }
        return instance;
    }
    

    @Override
    public boolean isCollection(Object s)
    {
        // The instanceof check also excludes subclasses of LinkedHashSet, so any such set is
        // rejected here.
        if ( s!=null && s instanceof Set && !(s instanceof LinkedHashSet ) ) return true;
        return false;
	}

    /**
     * Mutates and returns the argument, running removals before additions.
     */
    public Set applyChanges(Set returnSet) throws BlockActionsException
    {
        for( Object delo: removed )
        {
            // Iterates over a copy so that returnSet can be changed during the scan; every element
            // deepEquals to delo is removed, not just the first one.
            for( Object o: new LinkedHashSet(returnSet))
            {
                if(DeepComparator.deepEquals(o, delo))
                {
                    returnSet.remove(o);
                }
            }
        }
        for( Object addo: added )
        {
            // addo is added only if no element of returnSet is deepEquals to it, so an element
            // already present is not added a second time.
            boolean contains = false;
            for( Object o: new LinkedHashSet(returnSet))
            {
                if(DeepComparator.deepEquals(o, addo))
                {
                    contains = true;
                }
            }
            if( !contains )
            {
                returnSet.add(addo);
            }
        }

        return returnSet;
    }

    public Set getNewData()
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
        // Same condition as hasAdditions.
        if( added.size()>0)
        {
            return true;
        }
        return false;
    }


    @Override
    public boolean hasRemovals()
    {
        if( removed.size()>0)
        {
            return true;
        }
        return false;
    } 


    @Override
    public boolean hasAdditions()
    { 
        return !added.isEmpty();
    }

    @Override
    public boolean hasMoves()
    { 
        return false;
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
        return applyChanges( (Set)o );
    }
}
