/*
 * Index record for one item of a collection, holding its suid, a type code (indexTypeCollection or
 * indexTypeElement), a Base64-encoded name and, once loaded, the real payload. fromMap reads
 * "_stype", "suid", "name" and the payload under LoadRealElement, while toMap adds only "_stype"
 * and "name" to the inherited map. setData classifies a payload by its class and then copies the
 * payload fields named by getKeys back into this entry through fromMap.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.data.FuzData;
import com.selrenix.serialization.data.Data;
import com.selrenix.tools.LogLevels;

import java.util.Base64;
import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexEntry extends FuzData
{
    public static final Logger logger = LogSetup.getLogger( IndexEntry.class );

    public static final String loadRealElement = "LoadRealElement";

    public static int  indexTypeCollection   = 1;
    public static int  indexTypeElement      = 2;


    public       SCollection parentCollection;
    private String suid;
    private int    type;
    public  String name;
    private Object data;
    private boolean hasData = false;

    /** Schlüssel, die aus den gesetzten Daten in den Eintrag übernommen werden; standardmäßig keine. */
    public JSONArray getKeys()
    {
        JSONArray els =new JSONArray();

        return els;
    }
    public String getPath(){
        // parentCollection must be set; a parent path of /a and suid 5 give /a/5.
        return parentCollection.getPath()+"/"+suid;
    }

    public boolean isCollection()
    {
        if(type == indexTypeCollection)
            return true;
        return false;
    }
    public boolean isElement()
    {
        if(type == indexTypeElement)
            return true;
        return false;
    }

    public boolean hasData()
    {
        return hasData;
    }

    public void clearData()
    {
        hasData = false;
        data    = null;
    }

    public String getDecodedName()
    {
        // Decoding uses the platform default charset; a name that is not valid Base64 is returned
        // as stored, and with no name the suid stands in.
        if(name != null)
            try
            {
                return new String( Base64.getDecoder().decode( name ) );
            } catch( Exception ex )
            {
                return name;
            }
        return suid;
    }

    public String getSuid()
    {
        return suid;
    }
    public Data getDataElement(){
        if(isElement() && data != null)
            return (Data)data;
        return null;
    }
    public SCollection getCollection(){
        if(isCollection() && data != null)
            return (SCollection)data;
        return null;
    }
    @SuppressWarnings( "unchecked" )
    @Override
    public HashMap<String, Object> toMap( int version )
    {
        HashMap<String, Object> hm = super.toMap(version);
        hm.put( "_stype", type );
        hm.put( "name",   name );
        return hm;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void fromMap( HashMap<String, Object> data, int version )
    {
        if(data.containsKey( "_stype" ))
            type = (int)data.get( "_stype" );
        if(data.containsKey( "suid" ))
        {
            suid = (String)data.get( "suid" );
            setId( suid );
        }
        if(data.containsKey( "name" ))
            name     = (String)data.get( "name" );
        
        // Only a non-null payload sets hasData, and the type code is not derived from the payload
        // here.
        if(data.containsKey( loadRealElement ))
        {
            this.data = data.get( loadRealElement );
            if(this.data != null)
                hasData =true;
        }

    }

    public void setData( Object argData )
    {
        // Cases in order: a current SCollection is replaced by any argument, even null; a current
        // Data receiving Data keeps its object and takes the new one's fields through toMap and
        // fromMap; otherwise a Data argument replaces it. With no current data, null clears, Data
        // marks an element and SCollection a collection; any other argument leaves everything
        // unchanged.
        if( this.data != null )
        {
            if( this.data instanceof SCollection )
            {
                this.data = argData;
                setType( indexTypeCollection );
                hasData = argData != null;
            }
            else if( this.data instanceof Data && argData instanceof Data )
            {
                Data sDa = (Data)this.data;
                sDa.fromMap( ((Data)argData).toMap( 0 ), 0 );
                hasData = true;
            }
            else if( argData instanceof Data )
            {
                this.data = argData;
                setType( indexTypeElement );
                hasData = true;
            }
        }
        else if( argData == null )
        {
            this.data = null;
            hasData = false;
        }
        else if( argData instanceof Data )
        {
            this.data = argData;
            setType( indexTypeElement );
            hasData = true;
        }
        else if( argData instanceof SCollection )
        {
            this.data = argData;
            setType( indexTypeCollection );
            hasData = true;
        }

        // Copies only the payload keys listed by getKeys, so with the default empty list nothing
        // happens; if getKeys returned ["name"] and the payload map held name x, this entry's name
        // would become x.
        if( this.data instanceof FuzData )
        {
            FuzData fData = (FuzData)this.data;
            HashMap<String, Object> datas = fData.toMap( 0 );
            HashMap<String, Object> newdatas = new HashMap<>();
            JSONArray la = IndexEntry.this.getKeys();
            for( int i = 0; i < la.length(); i++ )
            {
                try
                {
                    String key = (String)la.get( i );
                    if( datas.containsKey( key ) )
                        newdatas.put( key, datas.get( key ) );
                }
                catch( JSONException ex )
                {
                    logger.log(LogLevels.WARNING, "cant set IndexElementz data", ex );
                }

            }
            if( !newdatas.isEmpty() )
                fromMap( newdatas, 0 );
        }
    }

    public void setSuid( String argSuid )
    {
        suid = argSuid;
    }

    public void setType( int argType )
    {
        type = argType;
    }

    /**
     * Shorthand for a ResultCallback delivering an IndexEntry or an Exception.
     */
    public interface EntryCallback extends ResultCallback<IndexEntry,Exception>{
    }
}
