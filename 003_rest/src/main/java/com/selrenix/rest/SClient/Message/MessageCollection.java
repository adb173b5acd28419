/*
 * Collection of messages stored on the server, with helpers to create or load it, to add a message
 * as a versioned block action, and to fetch messages not yet marked consumed. fireDocChanged loads
 * the index, picks entries whose isConsumed flag is false, and loads those elements through
 * loadMessages, which reports once after all of them answer. getServerMessages runs the same path
 * and keeps only ServerMessage instances. createEntry supplies the MessageIndexEntry objects the
 * index reading relies on.
 */
package com.selrenix.rest.SClient.Message;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SCollectionList;
import com.selrenix.rest.SClient.connection.FutureResult;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.serialization.data.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import org.json.JSONObject;

public class MessageCollection extends SCollectionList {
    
    /**
     * Typed callbacks for one message or a list of messages, each with an optional error.
     */
    public interface MessageCallback extends ResultCallback<Message, Exception> {}
    public interface MessagesCallback extends ResultCallback<ArrayList<Message>, Exception> {}
    
    public static void createCollectionWithValue(final SCollection.CollectionCallback resp, SClientApi client, String argParent,String argSuid,JSONObject value,KeyInterface KeyName)
    {
        
        
        // Schema string passed as is to createCollectionWithParams: it declares the elements suid,
        // date, _stype and value with their types, a map colMap keyed by suid, and collection
        // properties.
        String params=   "{\"elements\":{\"suid\":\"AUTO,AUTOINCREMENT\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"}," +
                    "\"maps\":{\"colMap\":"+
                    "{\"mapKey\":\"suid\",\"mapElements\":\"date,_stype\"}},"+
                     "\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n";
	SCollection.createCollectionWithParams(resp,client,params,argParent,argSuid,value,KeyName,MessageCollection.class.getName());
    }
    
    public static void createCollection(final SCollection.CollectionCallback resp, SClientApi client, String argParent,String argSuid)
    {
        // Goes through loadCollection rather than createCollectionWithParams, so no schema is
        // sent.
        SCollection.loadCollection(resp,client,argParent,argSuid, MessageCollection.class.getName());
    }
    
    
     public void addMessage(FutureResult futureRes, Message message) 
    {
        try
        {
            // The message goes into a one-action block, so it is applied as a single versioned
            // change.
            BlockAction block=new BlockAction();
            AddAction add=new AddAction();	
            add.element=message;	
            block.addAction(add);
            
            // The block's version is one past the collection's current getTime() value, for
            // example 41 when getTime() returns 40.
            block.version=super.getTime()+1L;
       
            block.description= new ActionDescr(" neue Message");

            FutureResult futMsg=new FutureResult()
            {

                @Override
                public void onResult(Boolean r, Exception ex) {
                    // On success, the id from the add action's element is copied back onto message
                    // before futureRes is told.
                    if (r)
                    {
                        message.setId(add.element.getId());
                    }   
                    futureRes.onResult(r, ex);
                }
            };
           
            performAction(futMsg, block, null);                                
        }
        catch (Throwable ex)
        {
            futureRes.onResult(false, new Exception(ex));
            return;
        }
        
    }
   
   
    public void fireDocChanged(final MessagesCallback futureRes)
    {
        this.loadIndex(new SCollection.Callback()
        {
            @Override
            public void onResult(HashMap<String, IndexEntry> mindex, Exception ex) 
            {
                if (ex!=null)
                    futureRes.onResult(null,ex);
                else
                {
                    ArrayList<String> unConsumedMessages=new ArrayList<String>();
                    Set mSet = (Set) mindex.entrySet();
                    Iterator mapIterator = mSet.iterator();
                    ArrayList<String> loadMessages=new ArrayList<String>();
                    while(mapIterator.hasNext()) 
                    {
                        // Index values are read as MessageIndexEntry, which is the type
                        // createEntry returns.
                        Map.Entry<String,MessageIndexEntry> entry = (Map.Entry<String,MessageIndexEntry>) mapIterator.next();
                        logger.log(Level.FINE,"getUnconsumed Messages"+suid+" und"+entry.getKey()+" und "+entry.getValue().getDecodedName());
                        MessageIndexEntry indexE=entry.getValue();
                        // Only entries not marked consumed are loaded; the rest are skipped
                        // without being fetched.
                        if (!indexE.isConsumed)
                        {
                           loadMessages.add(indexE.getSuid());
                        }
                    }
                    // When nothing is unconsumed, the callback gets an empty list here, because
                    // loadMessages would not answer for an empty list.
                    if (loadMessages!=null && !loadMessages.isEmpty())
                    {
                        loadMessages(new MessagesCallback()
                        {
                            @Override
                            public void onResult(ArrayList<Message> result, Exception ex)
                            {
                                futureRes.onResult(result,ex);
                            }
                        },loadMessages);
                    }
                    else
                        futureRes.onResult(new ArrayList<Message>(),ex);
                }
            }
        });

    }
    
    
    /**
     * Precondition: a non-empty suid list; for null or empty input, res is never called.
     */
    private void loadMessages(final MessagesCallback res,ArrayList<String> suids)
    {
        if (suids!=null && !suids.isEmpty())
        {
            // reports once, after every requested message has answered
            final CountDownLatch latch=new CountDownLatch(suids.size());
            final AtomicReference<Exception> firstError=new AtomicReference<Exception>();
            final ArrayList<Message> returnMessages=new ArrayList<Message>();
            // Each suid gets its own loadElement request, and returnMessages is filled in the
            // order the answers come in, which need not match suid order.
            for (String suid: suids)
            {
                this.loadElement(new DataCallback() {
                        @Override
                        public void onResult(Data el, Exception ex) {
                            if (ex!=null)
                                firstError.compareAndSet(null, ex);
                            latch.countDown();
                            // Elements that are null or not a Message are left out, so the list
                            // can be shorter than suids.
                            if (el!=null && el instanceof Message)
                                returnMessages.add((Message)el);
                            // Fires once, on the last answer, with the first error any answer reported.
                            if (latch.getCount()==0)
                                res.onResult(returnMessages, firstError.get());
                        }
                    }, suid, null);
            }
               
        }
        
        
    }
    
    public void getServerMessages(final MessagesCallback futureRes)
    {
        fireDocChanged(new MessagesCallback() {

            @Override
            public void onResult(ArrayList<Message> ret, Exception ex) 
            {
                // Filters in place, dropping every message that is not a ServerMessage; the error
                // from fireDocChanged is passed on unchanged.
                if (ret!=null)
                {
                    Iterator<Message> it=ret.iterator();
                    while (it.hasNext())
                    {
                        if (!(it.next() instanceof ServerMessage))
                            it.remove();
                    }
                }
                futureRes.onResult(ret,ex);
            }
        });
    }
    
    
    @Override
    public void loadElement(SCollection.DataCallback res,String s)
    {
         super.loadElement(res,s);
    }
    
     
    @Override
    public HashMap<String,Object> toMap(int version)
    {
        HashMap<String,Object> ret=super.toMap(version);
        return ret;
    }
    
    
    @Override
    public void fromMap(HashMap<String,Object> data,int version) 
    {
        super.fromMap(data,version);
    }

    @Override
    public IndexEntry createEntry() {
        // Index entries are MessageIndexEntry, so each carries the isConsumed flag that
        // fireDocChanged filters on.
        MessageIndexEntry eI=new MessageIndexEntry();
        return eI;
    }
    
}
