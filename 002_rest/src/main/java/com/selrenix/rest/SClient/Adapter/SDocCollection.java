/*
 * Keeps a document collection in step with a server. It wraps a DocController and the BlockAction
 * that marks the local document version, checks them against the versions the server reports, and
 * tells registered SyncListeners when the connection status flips. initialize binds the ServerApi,
 * takes the given controller or creates one, reconciles docVersion with the controller's server
 * entry, and only then connects. Pending actions are replayed by start and by any server version
 * report that finds actions pending. Server reports also set requiredServerVersion, which
 * updateConnectionStatus reads, and status flips reach listeners on the Swing event thread.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ServerApi;
import com.selrenix.rest.SClient.hash.ActionQueue;
import com.selrenix.rest.SClient.logging.LoggerFactory;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocumentException;
import com.selrenix.serialization.data.Document;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class SDocCollection<T extends Document>  extends SCollection implements  ActionListener2,ClientEventSource ,ClientListener{
    
    public static Logger logger = LoggerFactory.getLogger(SDocCollection.class);
    public static final String root = "_root";
  
  
    
    private DocController docA;
   
    private T doc;
    /**
     * Version marker of the local document, written by initialize and read by onServerVersion.
     */
    public volatile BlockAction docVersion=null;
    
    
    private ActionQueue doRestoreSAction= new ActionQueue(3);
    private ActionQueue isSendingNewAction= new ActionQueue(5);
    private  Runnable lastRestoreAction;
    protected ExceptionHandler exceptionHandler; 
    
    /**
     * Listeners may be added or removed while a delivery is iterating the list.
     */
    protected CopyOnWriteArrayList<SyncListener> synchListener= new CopyOnWriteArrayList<SyncListener>();
    
    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
    
    private volatile boolean isInit=false;
    
    /**
     * Installs a handler that logs at SEVERE, so exceptionHandler is non-null until initialize
     * replaces it.
     */
    public SDocCollection()
    {
       if(exceptionHandler==null)
           exceptionHandler= new ExceptionHandler() {
               @Override
               public void handle(SDocCollection client,ActionBase exception) {
                   SDocCollection.logger.log(Level.SEVERE, "SDocException", exception);
               }
           };   
    }

    public void initialize( DocController docController,BlockAction docVersion,  ServerApi config, ExceptionHandler exceptionHandler) throws DocumentException {
        try {
            // A DataException from binding is logged and swallowed, and initialization carries on.
            bindConfig(this,config);
        } catch (DataException ex) {
            Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        setExceptionHandler(exceptionHandler);
        // When no controller is given, doc stays null and the newly created controller's document
        // is then set to that null.
        this.doc =docController!=null?(T) docController.document:null;
        this.docA=docController;
        this.docVersion=docVersion;
        if(this.docA==null)
            this.docA=createDocController();
        this.docA.registerListener(this);
        this.docA.document=this.doc;
        // docVersion must be non-null here. If the server entry is older than docVersion and
        // carries an action, that action becomes docVersion; for example, entry version 5 and
        // docVersion 7 gives the entry's action.
        if(this.docA.serverEntry.getVersion()<=this.docVersion.version&& this.docA.serverEntry.getVersion()<this.docVersion.version&& this.docA.serverEntry.getAction()!=null)
            this.docVersion=this.docA.serverEntry.getAction();
        
        // Equal versions must have equal uids (case-insensitive), and different versions must have
        // different uids; otherwise a DocumentException stops initialization before connect. After
        // a replacement above, the action is compared with itself and passes.
        if(this.docA.serverEntry.getAction()!=null)
        {
            if(this.docA.serverEntry.getAction().version==this.docVersion.version)
            {
                if(!this.docA.serverEntry.getAction().uid.equalsIgnoreCase(this.docVersion.uid))
                {
                    throw new DocumentException("Action IDs not equal !");
                    
                }
            }
            else
            {
                if(this.docA.serverEntry.getAction().uid.equalsIgnoreCase(this.docVersion.uid))
                {
                    throw new DocumentException("Action Versions not equal !");
                }
                
            }
        }
        connect(config);
    }
    public void addSynchListener(SyncListener listener)
    {
       synchListener.add(listener);
    }
    public void removeSynchListener(SyncListener listener)
    {
       synchListener.remove(listener);
    }

   /**
    * Marks the collection initialized and replays pending actions.
    */
   public void start()
   {
       isInit=true;
       restoreActions();
  
   }
    public static final String DocColClass="_docColClass";
   
 

      protected static final int maxActionsPerRequest = 10;
 

    @Override
    public void onServerVersion(Long version) {
        // Only non-negative versions are stored, so a null or negative report keeps the earlier
        // value (initially -1).
        if(version!=null&&version>=0)
            requiredServerVersion.set(version);
        if(version==null||docVersion==null|| version.longValue()!=docVersion.version)
        {
            logger.log(Level.WARNING,"Serverversion:"+version+" is not Docversion:"+(docVersion!=null?Long.valueOf(docVersion.version):"null"));
            // A server older than the document is passed to the exception handler, not thrown.
            // Server 4 with doc 6 is reported; server 8 with doc 6 only logs the warning.
            if(version!=null&&(docVersion!=null)&& version<docVersion.version)
            {
                ConnectionException ex= new ConnectionException("Serverversion to old"+version+" und doc"+docVersion.version);
                exceptionHandler.handle(this, ex);
            }
        }
        super.onServerVersion(version);
        // Runs after the superclass has taken the version; queued actions are replayed only if
        // some are pending.
        if(getPendingCount()>0)
        {
            restoreActions();
        }
        
    }
    
    @Override
    protected void reset() {
        super.reset();
        // Recomputes the status after a reset so listeners learn of a flip.
        updateConnectionStatus();
    }

  
    protected AtomicBoolean lastConnectionStatus = new AtomicBoolean(false);
    /**
     * -1 until onServerVersion stores a non-negative version; 0 adds nothing to the status.
     */
    protected AtomicLong requiredServerVersion=new AtomicLong(-1L);
    public static final int LIMIT_ACTION_RETURN = 200;
    public static final int LIMIT_ACTION_AT_ONCE = 30;

    public long getRequiredServerVersion() {
        return requiredServerVersion.get();
    }

    // The status also counts as changed when the local version lags more than two
    // versions behind the required server version, or when none is known yet.
    @Override
    public boolean updateConnectionStatus() {
     
        boolean connected= super.updateConnectionStatus();
        if(!connected)
            if(requiredServerVersion.get()>0)
            {
                    // Current 3 with required 6: 5<6 gives true; current 4: 6<6 leaves false.
                    if(getCurrentVersion()+2<requiredServerVersion.get())
                        connected=true;
            }
            else if(requiredServerVersion.get()<0)
            {
                connected=true;
            };
        // lastConnectionStatus holds the negation of the last result, so only a flip notifies.
        // Starting from false, a false result sets it and notifies with true; a repeated false
        // does nothing; a later true clears it and notifies with false. The flag changes even
        // without a controller or server entry, but then no notification is sent.
        if((!connected && lastConnectionStatus.compareAndSet(false, true)) ||(connected && lastConnectionStatus.compareAndSet(true, false)))
            if(this.docA!=null && this.docA.serverEntry!=null)
                notifyConnectionChanged(this.docA.serverEntry.getVersion(),getCurrentVersion(),!connected);
        return connected;
       
       
    }
    
    /**
     * Stores the flag, then delivers on the Swing event thread to each listener in a snapshot of
     * the copy-on-write list.
     */
    protected void notifyConnectionChanged(final long version,final long serverId, final boolean connected){
        
         lastConnectionStatus.set(connected);
         SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                 for(SyncListener listener:SDocCollection.this.synchListener){
                     listener.onConnectionChanged(version,serverId,connected);
                  }}});
        
    }
    
}
