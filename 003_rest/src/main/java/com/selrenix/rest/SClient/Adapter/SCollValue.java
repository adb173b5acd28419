/*
 * Generic collection item that keeps the raw map it was read from and writes it back on top of the
 * inherited map, so its keys win over base keys of the same name. Its id comes from
 * SCollection.SUID or else "_id", and decrypt returns the JSON unchanged.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.crypt.CryptException;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.FuzData;

import java.util.HashMap;

import org.json.JSONObject;

public class SCollValue extends FuzData
{

    private HashMap<String, Object> elements;

    @Override
    public HashMap<String, Object> toMap( int version )
    {
        HashMap<String, Object> hm = super.toMap( version );
        if( elements != null ) hm.putAll( elements );

        return hm;
    }

    @Override
    public void fromMap( HashMap<String, Object> data, int version )
    {
        // The map is kept by reference, and a null map clears the stored elements.
        elements = data;
        if( data != null )
        {
            if( data.containsKey( SCollection.SUID ) )
                setId( (String)data.get( SCollection.SUID ) );
            else if( data.containsKey( "_id" ) )
                setId( (String)data.get( "_id" ) );
        }
    }

    @Override
    public JSONObject decrypt( JSONObject data, KeyInterface key, int version ) throws CryptException
    {
       return data;
    }

}
