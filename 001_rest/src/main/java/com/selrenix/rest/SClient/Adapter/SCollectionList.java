/*
 * A collection type that adds each element through a versioned block action. Both create overloads
 * delegate to SCollection.create with this class's name, and the second overload also passes a
 * fixed schema. That schema has an auto-increment suid, a system-time date, an integer _stype, a
 * JSON value, a map keyed by suid over date and _stype, and properties for transaction saving,
 * version counting, saved actions and chunking. addElement wraps the element in an AddAction
 * inside a BlockAction and hands it to execute.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.SClient.logging.Loggers;
import com.selrenix.rest.SClient.request.BaseDocumentController;
import com.selrenix.rest.SClient.request.ResultCallback;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SCollectionList extends SCollection {

    
    public static Logger logger=Loggers.getLogger(SCollectionList.class);
    
    /**
     * Passes no schema string, no custom settings and no key.
     */
    public static void create( CollectionCallback callback, BaseDocumentController handler, String theName,String app) {
        SCollection.create( callback, handler,theName,app,SCollectionList.class.getName());
    }
    
    public static void create(  CollectionCallback callback, BaseDocumentController handler, String theName,String app,JSONObject custom, KeyInterface key) {
        SCollection.create( callback, handler,
                "{\"elements\":{\"suid\":\"AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"},\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"date,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n",
                theName,app,custom,key,SCollectionList.class.getName());
    }
    
    @Override
    public void addElement(ResultCallback callback, FuzData element) {
        
       
        try {
            
            BlockAction block = new BlockAction();
            final AddAction addAction = new AddAction();
            addAction.element = element;
            block.setAction(addAction);
            
            // The block targets the version after the current one, so a collection at version 4
            // produces a block with version 5.
            block.version = super.getVersion()+1L;
            block.description = new ActionDescr(" neues Element");
            
            // On success the id held by the AddAction's element is copied back onto the caller's
            // element before the callback runs.
            execute(new ResultCallback() {
                public void handleResult( Boolean  result,  Exception error) {
                    if (result == true) {
                        element.setId(addAction.element.getId());
                    }
                    
                    callback.onResult(result,error);
                }

                @Override
                public void onResult(Object obj, Exception e) {
                    handleResult((Boolean) obj,e);
                }
        }, block, null);
        } catch (Throwable e) {
            // Anything thrown while the block is built or execute is called is reported to the
            // callback as false with a wrapped exception.
            callback.onResult(false,new Exception(e));
        }

        
        
    }
    
    @Override
    public HashMap<String,Object> getData(int serializeType) {

        
        // Adds nothing beyond the fields SCollection serialises.
        HashMap<String,Object> map = super.getData(serializeType);
        
        return map;
    }
    
    @Override
    public void setData(HashMap<String,Object> data,int serializeType) {
        super.setData(data,serializeType);
    }
    
    
}
