/*
 * Keeps every added Data object wrapped in an element IndexEntry, keyed by the object's id in a
 * concurrent map. add and addAll build the entries, and copyFrom rebuilds the map from another
 * document. toMap unwraps loaded element entries into a map keyed by id, beside the document id
 * under "_l"; fromMap restores only that id.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class SDocument extends Document
{
	public static Logger logger = LogSetup.getLogger(SDocument.class);
    private ConcurrentHashMap<String, IndexEntry> allObjects = new ConcurrentHashMap<>();

    @Override
    public final boolean add( Data data )
    {
        // Duplicates are decided by the inherited contains and rejected with an exception rather
        // than a false return.
        if( contains( data ) )
            throw new UnsupportedOperationException( "Objekt schon enthalten!, add fehlgeschlagen! Klasse: " + data.getClass()
                                                                                                                    .getName() + ", Objekt:" + data );

        IndexEntry entry = new IndexEntry();
        entry.setSuid( data.getId() );
        entry.setType( IndexEntry.indexTypeElement );
        entry.setData( data );
        // ConcurrentHashMap rejects null keys, so data must have an id by the time it is added.
        allObjects.put( data.getId(), entry );

        return true;
    }

    @Override
    public final void addAll( Collection<Data> datas )
    {
        // Stops at the first duplicate with its exception; items added before it stay in the
        // document.
        for( Data data : datas )
        {
            add( data );
        }
    }

    @Override
    final public Map getAllObjects()
    {
        // A read-only view of the current map: later adds show in it, but copyFrom installs a new
        // map that the view no longer follows.
        return Collections.unmodifiableMap( allObjects );
    }

	public void copyFrom(Document doc){
		allObjects = new ConcurrentHashMap<>();
		Map ddata = doc.getAllObjects();

		Iterator<Map.Entry<String,Object>> iterator = ddata.entrySet().iterator();
		// IndexEntry values are unwrapped and kept only when they hold a loaded element; plain
		// Data values are added as they are, and anything else is skipped.
		while(iterator.hasNext()){
			Object next = iterator.next().getValue();
			if (next instanceof IndexEntry){
				next = resolveData( (IndexEntry)next );
			}
			if (next instanceof Data){
				add((Data)next);
			}
		}
	}
    @SuppressWarnings( "unchecked" )
    @Override
    public HashMap<String, Object> toMap( int version )
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put( "_l", getId() );
        if( allObjects != null )
        {
            Iterator<Map.Entry<String, IndexEntry>> iterator = allObjects.entrySet()
                                                                        .iterator();
            while( iterator.hasNext() )
            {
                Map.Entry<String, IndexEntry> next = iterator.next();
                // Entries without loaded data, and collection entries, are left out of the map.
                Data                          data = resolveData( next.getValue() );
                if( data != null )
                    map.put( data.getId(), data );
            }
        }
        return map;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void fromMap( HashMap<String, Object> data, int argFileVersion )
    {
        if( data.containsKey( "_l" ) )
            setId( (String)data.get( "_l" ) );
        else if( data.containsKey( "_id" ) )
            setId( (String)data.get( "_id" ) );
    }

    private Data resolveData( IndexEntry entry )
    {
        if( entry != null && entry.hasData() )
        {
            if( entry.isElement() )
            {
                return entry.getDataElement();
            }
        }
        return null;
    }
}
