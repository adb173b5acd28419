/*
 * Collection variant whose loading and creating go through SCollection's shared helpers with this
 * class's name as the type. Creation supplies a fixed parameter text defining an auto-incremented
 * suid, a system date, an integer _stype and a JSON value per element. addElement sends each new
 * element as a versioned block holding one add action.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SCollectionList extends SCollection
{
    public static Logger logger = LogSetup.getLogger(SCollectionList.class);
    /**
     * Passes this class's name as the type argument to the shared loader.
     */
    public static void loadCollection(SCollection.CollectionCallback res, SClientApi client, String argParent, String argSuid){
     SCollection.loadCollection(res,client,argParent,argSuid,SCollectionList.class.getName());

    }


    public static void createCollection(SCollection.CollectionCallback res, SClientApi client, String argParent,
                                        String argSuid, JSONObject value, KeyInterface KeyName){

        String params = "{\"elements\":{\"suid\":\"AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"}," +
                "\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"date,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n";

        SCollection.createCollectionWithParams(res,client,params,argParent,argSuid,value, KeyName,SCollectionList.class.getName());

    }

    /**
     * Wraps element in a single-add block. Its version is one above the current one, e.g. 7 becomes 8.
     */
    @Override
    public void addElement( FutureResult futureRes, FuzData element )
    {
        try
        {
            // Any exception or error thrown while building or submitting the block is reported to
            // futureRes as false, with that throwable wrapped in an Exception.
            BlockAction block = new BlockAction();
            AddAction   add   = new AddAction();
            add.element = element;
            block.addAction( add );
            block.version = super.getTime() + 1L;
            block.description = new ActionDescr( " neues Element" );
            // On the normal path futureRes is completed only from this callback, so it learns the
            // outcome after the block has been performed.
            performAction( new FutureResult()
            {
                @Override
                public void onResult( Boolean r, Exception ex )
                {
                    // On success, the id held by the add action's element is copied back to element.
                    if( r )
                    {
                        element.setId( add.element.getId() );
                    }
                    futureRes.onComplete( r, ex );
                }
            }, block, null );
        }
        catch( Throwable ex )
        {
            futureRes.onComplete( false, new Exception( ex ) );
        }
    }

    /**
     * Adds nothing to SCollection's map form; the override only delegates.
     */
    @Override
    public HashMap<String, Object> toMap( int version )
    {
        return super.toMap( version );
    }

    @Override
    public void fromMap( HashMap<String, Object> data, int version )
    {
        super.fromMap( data, version );
    }
}
