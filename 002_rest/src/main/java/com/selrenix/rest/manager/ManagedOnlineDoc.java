/*
 * Binds a locally managed document to a server-side document collection and keeps the two in step
 * through load, sync, error recovery and close. loadOnlineDoc starts an asynchronous load; its
 * callback checks the result, adopts the collection and its controller, and then
 * setLoaded/checkLoaded register this object as listener and open document. Server errors arrive
 * in onError, which chooses by error type between showing a progress dialog, deleting a broken
 * link or key link, or closing the document and reloading it while reopening its views. closeDoc
 * undoes the registrations, and getData/setData carry the collection and user binding through the
 * data map. The fields loadDoc, docCollection, dial and the inherited isClosing/isLoaded flags are
 * shared between these callbacks, so their values at each step decide which branch runs.
 */
package com.selrenix.rest.manager;

import com.google.common.base.Strings;
import com.selrenix.rest.SClient.Adapter.ActionBase;
import com.selrenix.rest.SClient.Adapter.ActionByName;
import com.selrenix.rest.SClient.Adapter.ClientException;
import com.selrenix.rest.SClient.Adapter.CodedException;
import com.selrenix.rest.SClient.Adapter.ConnectionException;
import com.selrenix.rest.SClient.Adapter.ConnectionListener;
import com.selrenix.rest.SClient.Adapter.RateLimiter;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.SDocCollection;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.SyncListener;
import com.selrenix.rest.SClient.Adapter.SyncListenerTarget;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ConnectionMonitor;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.naming.DocIds;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListException;
import com.selrenix.rest.doccontroller.DocumentException;
import com.selrenix.rest.doccontroller.util.Equality;
import com.selrenix.rest.gui.ViewWindowSettings;
import com.selrenix.rest.gui.ManagedDocView;
import com.selrenix.rest.gui.ProgressDialog;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.icon.Element2;
import com.selrenix.rest.gui.icon.Node2;
import com.selrenix.rest.text.Texts;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.errors.ErrorDisplay;
import com.selrenix.tools.exec.TaskRunner;
import com.selrenix.ui.swing.dialogs.OptionDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public abstract  class ManagedOnlineDoc<T extends Document> extends ManagedDoc<T> implements ClientEventSource, ConnectionListener,SyncListener  ,ServerApi {

    /**
     * Holds "ClassName/suid" while a load is running; it is compared with the loaded collection's
     * suid and cleared only after that match succeeds.
     */
    protected String loadDoc;
    protected SDocCollection docCollection;

    /**
     * Every error that onError cannot classify goes through check(); a ClientException it throws
     * is sent back into onError and takes the close-and-reload path.
     */
    protected RateLimiter ExStress = new RateLimiter(10,5); 
    
    public  String UserFilesUID; // UID von dem File, in dem die UserDateien stehen
    protected String myUserId;
 
     /**
      * Null means no exclusive access; any non-null value counts as exclusive access for that
      * computer.
      */
     protected String exclusiveAccesForComputer=null;

   public boolean hasExclusiveAccess() {
      if(exclusiveAccesForComputer!=null) return true;
        return false;
    }

    public String getExclusiveAccesForComputer() {
        return exclusiveAccesForComputer;
    }
    
    /**
     * Listeners hear of a status change only when the value really changes, so setting the same
     * value twice fires once.
     */
    public   void setExclusiveAccesForComputer(String exclusiveAccesForComputer) {
       if(!Equality.isEqual(this.exclusiveAccesForComputer,exclusiveAccesForComputer)) {
           this.exclusiveAccesForComputer = exclusiveAccesForComputer;
           fireStatusChanged();
       }
      
    }

    /**
     * Created already loaded, so no online load is expected for this instance.
     */
    public   ManagedOnlineDoc() {
        isLoaded=true;
    }

    /**
     * Resolves the current user id at construction; without a logged-in user the document cannot
     * be created and a DocumentException is thrown.
     */
    public   ManagedOnlineDoc(String sMyName,String sMySuid,AbstractAutoLogin autoLogin,String uuid,ResultCallback<ManagedOnlineDoc<T> ,Exception> callback,Element2 element,String UserFilesUID) throws DocumentException {
        super(sMyName,sMySuid,autoLogin,uuid ,callback,element);

          this.UserFilesUID=UserFilesUID;
          try {
              myUserId=AbstractAutoLogin.getInstance().getUserId();
          } catch (AbstractAutoLogin.ServerException e) {
              throw new DocumentException("Cant Assign Userid");
          }
          
    }

      /**
       * Shared progress dialog used by the sync and error callbacks; null means none is showing,
       * and onError only creates a new one when this is null.
       */
      volatile ProgressDialog dial = null;

    public SDocCollection getDocCollection() {
        return docCollection;
    }
    /**
     * Null-safe: returns null when there is no collection or the collection has no key.
     */
    public String getDocCollectionSuid() {
        if(docCollection==null || docCollection.getKey()==null) return null;
        return docCollection.getKey().getSuid();
    }

    @Override
    public String getMyUserId() {
        return myUserId;
    }

    @Override
    public String getDocId() {
        // Unlike the other getters this one fails loudly: a missing collection or an empty name
        // throws instead of returning null.
        if(docCollection==null || Strings.isNullOrEmpty(docCollection.getName())) throw new IllegalStateException("docCollection was null or had no name!");
        return docCollection.getName();
    }

    @Override
    public void setLoaded(boolean loaded) throws DocumentException {
        // Passes true to the parent whatever argument is given; the online wiring in checkLoaded
        // then runs only if the flag reads loaded.
        super.setLoaded(true);
        if(isLoaded) {
           checkLoaded();
           if(docCollection!=null)  docCollection.updateLoaded();
          }
     
    }

    /**
     * Forwards the rate-limit settings to the collection; the collection must already be set.
     */
    public void loadOnline(long Sec,long MAX,ResultCallback2 listener) {
        docCollection.setRateLimit(Sec,MAX,listener);
    } 
  
    /**
     * Reports through the callback once the collection's version reaches the action's version. The
     * listener is added before setAction, so a sync that follows the action reaches it.
     */
    public   void loadOnline(ResultCallback2 callback,BlockAction action) {
       addSyncListener(new DocSyncListener() {
            @Override
            public void onSync(ManagedDoc doc,long real,boolean sync) {
                // Version 0 makes the listener return early and stay registered without reporting.
                if(action.version==0) return;
                ManagedOnlineDoc doc2 =(ManagedOnlineDoc) doc;
                
                   // If the action has dropped out of the history the wait ends with a failure and
                   // the listener removes itself.
                   if(!doc.getHistory().getActions().contains(action)) {
               callback.onResult(false, new ActionListException("DocHistorx dont contains Action"));
                           ManagedOnlineDoc.this.removeSyncListener(this);
                           return;
              }
         
                    // Example: action.version 5 and collection version 4 keeps waiting; at version
                    // 5 the result is reported and the listener is removed.
                    if(doc2.getDocCollection().getVersion()>= action.version) {
               if(doc.getHistory().getActions().contains(action))callback.onResult(true, null);
                     else callback.onResult(false, new ActionListException("DocHistorx dont contains Action"));
             
                    ManagedOnlineDoc.this.removeSyncListener(this);
                  }
       
            }
        });  
       
        setAction(action);
    }

    public Set<String> getKeySet() {
        // copy, so the key's own suid can be added
        Set<String> set = new HashSet<>(docCollection.getKey().getMembers().keySet());
        // Adding to a HashSet ignores duplicates, so the result holds each suid once, the key's
        // own suid included.
        if(!set.contains(docCollection.getKey().getSuid())) set.add(docCollection.getKey().getSuid());
        return set;
    }
     public String getKeySuid() {
          if(docCollection!=null){
              KeyInterface ki = docCollection.getKeyInterface();
              if(ki!=null) return ki.getSuid();
          }
         return null;
      }

    /**
     * A collection that exists but is empty counts as not present.
     */
    @Override
    public boolean isDocCollectionPresent() {
        if(docCollection==null || docCollection.isEmpty()) return false;
        return true;
    }
 
    @Override
    public boolean isOnlineFlag() {
        return isDocCollectionPresent();
    }

    /**
     * Returns true as soon as the request is started, before the outcome is known; the outcome is
     * only logged or acted on inside the callbacks.
     */
    public boolean deleteOnline() {
        if(docCollection!=null) {
        // removes the online document; on success the doc is closed and its key deleted
        docCollection.setOnline(new ResultCallback2<Boolean>() {
               @Override
               public void onResult(Boolean obj, Exception error) {
               // Only on confirmed removal is the document closed and its key deleted; a failure
               // leaves both in place and is logged.
               if(obj==true) {
                              closeDoc(true);
                       AbstractAutoLogin.getInstance().deleteKey(new ResultCallback2<Boolean>() {
                           @Override
                           public void onResult(Boolean obj, Exception error) {
                               if(obj==false) Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant delete key",error);
                           }
                       }, docCollection.getKeyReference());
               } else
                   Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant delete Doc",error);
               }
           });
      }
        return true;
    } 
    
    @Override
    protected void checkLoaded() throws DocumentException {
        super.checkLoaded();
        docCollection.setListener(this);
        docCollection.getParentController().getOpenDocs().register(this);
        docCollection.setSyncListener(this);
        
        AbstractAutoLogin.onlineDocs.addCallback(this);  
    }

    /**
     * Any connection handshake result only refreshes the status display.
     */
    @Override
    public void onResult(ConnectionMonitor listener,Boolean handshake) {
       fireStatusChanged(); 
    }

    @Override
    public long getLoadCount() {
           // Used as the number of pending changes: waitForLoad polls it and confirmDiscard shows
           // it to the user; 0 when there is no collection.
           if(docCollection==null) return 0;
        
        return docCollection.getIntValue();
    }
    @Override
    public long getVersionValue() {
       return  docCollection.getVersion();
    }

    /**
     * Starts an asynchronous load and returns this at once; the callback is invoked later, with
     * this on success and usually with null plus an exception on failure.
     */
    protected ManagedOnlineDoc   loadOnlineDoc(String ClassName,String suid,final AbstractAutoLogin autoLogin,final String uuid,final ResultCallback<ManagedOnlineDoc<T> ,Exception> callback,final Element2 element) throws DocumentException {
        // Offline or logged-out state fails at once by exception, without calling the callback.
        if(!autoLogin.isOnline()) throw new DocumentException("Server is offline");
        if(!autoLogin.isLoggedIn()) throw new DocumentException("Server is Logged Out");    
       // An aborted process is reported twice: through the callback and by the thrown exception.
       if(element!=null && element.isAborted())  
       {
           element.abort(getClass());
           callback.onResult(null, new DocumentException("Process aborted"));
           throw new DocumentException("Process aborted");
       }
        // Example: ClassName "A" and suid "b" give "A/b", which the loaded collection's suid must
        // equal, ignoring case.
        loadDoc=ClassName+"/"+suid;

           SDocCollection.load(new SCollection.SCollectionCallback() {
             @Override
      public void onResult(SCollection obj, Exception error) {
            // The collection is kept even if the load failed or is being aborted, so the error
            // handling below can still see and dispose of it.
            if(obj!=null && obj instanceof SDocCollection) {
                 docCollection=(SDocCollection) obj;
            }
            
                 // A close or abort that happened while the load was in flight wins: the fresh
                 // collection is disposed and the callback gets an aborted exception.
                 if(isClosing  || (element!=null && element.isAborted())) {      
                 
                     closeDoc(true);
           
                    if(obj!=null) obj.dispose();
                    if(element!=null) element.abort(ManagedOnlineDoc.class);
                    if(callback!=null) callback.onResult(null, new DocumentException("Doc is Closing").setAborted((element!=null && element.isAborted())));
                     
                     return;
                 } 
            
            if((error==null && obj!=null && obj instanceof SDocCollection)) {
                  // A collection without a real key cannot be used; the ActionByName error makes
                  // onError try to delete the key link.
                  if(obj.getKeyInterface() instanceof NullKey) {
                      
                      if(callback!=null)  callback.onResult(null, new ActionListException("cant load Doc"));
                      onError((SDocCollection)obj,new ActionByName("Doc has no Key !"));
                      return;
                  }
                   try {
                        com.selrenix.rest.doccontroller.DocController controller = ((SDocCollection)obj).getController();
                           setController(controller);
                           // The controller is set before this check, so a mismatching suid still
                           // leaves the loaded controller attached.
                           if(loadDoc==null || !loadDoc.equalsIgnoreCase(obj.getSuid())) {
                               if(callback!=null)  callback.onResult(null,new ActionListException("cant load Doc"));
                                 onError((SDocCollection)obj,new ActionBase("die geladene SUID ist nicht gleich"+loadDoc+" und "+obj.getSuid()));
                                 return;
                           }
                           // Clearing loadDoc after the match makes getId take its class name from
                           // the collection from now on.
                           loadDoc=null;
                          
                                    isLoaded=true;
                            
                                try {
                                    // setLoaded runs checkLoaded, which registers this document
                                    // for listening and open-doc tracking.
                                    setLoaded(true);
                                } catch (DocumentException ex) {
                                    if(callback!=null)   callback.onResult(ManagedOnlineDoc.this,ex);
                                    return;
                                }
                                
                                if(callback!=null) callback.onResult(ManagedOnlineDoc.this, null);
                              
                          return;
                    }
                    catch (ClassCastException ex) { 
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Class Cast Ex",ex);   
                         if(callback!=null) callback.onResult(ManagedOnlineDoc.this, ex);
                         return;
                    }
                }
        
            // ActionBase errors go to onError first, so its recovery, such as a link deletion or a
            // reload, starts before the caller hears of the failure.
            if(error!=null && error instanceof ActionBase) {
                onError(docCollection, (ActionBase) error);
          
                if(callback!=null)callback.onResult(null, error);
                return;
             } else         
           if(error!=null && error instanceof DataException)
               {
                        DataException e=(DataException)error;
                        // Only NOT_FOUND and GONE are treated as a dead link; the CodedException
                        // carries loadDoc so onError can delete that link.
                        if(e.type==DataException.NOT_FOUND ||e.type==DataException.GONE)  {
                            onError(docCollection, new CodedException("Doc not Found in ManagedOnlineDoc->loadOnlineDoc",loadDoc));
                          
                          if(callback!=null)  callback.onResult(null, error);
                       return;
                        }
               }
              // Any other failure closes the document, tells the registry, and hands the caller a
              // DocumentException, reusing the original when it already is one.
              Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant load Doc: "+loadDoc,error);
              
                try {
                            closeDoc(true);
                } finally {
                     DocRegistry.getInstance().onError(ManagedOnlineDoc.this);

                      if(callback!=null) callback.onResult(null,(error!=null && error instanceof DocumentException)?error:new DocumentException("cant load Doc"));
                }
            }},autoLogin.getRootCollection(),ClassName,suid,uuid,element);

        return this;
    }  

    /**
     * Option 0 closes and option 1 cancels, with cancel the default, so only an explicit choice of
     * the first button returns true.
     */
    protected boolean confirmDiscard() {
      
         String[] options = {Texts.getText("ProjektSchliessen"),Texts.getText("Abbrechen")};        
            int resul = OptionDialogs.showDialog(getTitle(), Texts.getText("_UngesicherteOnlineAenderungenFrage", Long.valueOf(getLoadCount())), "", 1, 3, null, options, options[1]);
           if(resul==0) return true;
         
           else return false; 
        }

    // waits up to 200 x 10 ms while changes are pending
    private  
            boolean waitForLoad(){
     // Polls up to 200 times with 10 ms sleeps, about two seconds, and returns true if changes are
     // still pending afterwards; an interrupt is logged and the loop goes on.
     for(int i=0;getLoadCount()>0 && i<200;) {  
         try {
             Thread.sleep(10);
         } catch (InterruptedException ex) {
             Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, null, ex);
         } finally {
             i++;
         }
      } return getLoadCount()>0;
 } 
        
    @Override
    public boolean closeDoc(final boolean abort) {
        // A second close while one is running is logged with a stack trace and returns false.
        if(isClosing) {
             
        TaskRunner.log(()->"Close Doc while its closing"+(docCollection!=null)+" und "+(docCollection!=null && docCollection.isOpen()),new Exception());
    
              return false;
        }
       
          isClosing=true;
      
         if(dial!=null) dial.setVisible(false);
        // Only pending changes that stay after the wait, on a close that is not an abort, lead to
        // the question; declining resets isClosing so the document stays open.
        if(getLoadCount()>0 && waitForLoad()) if(!abort) {if( !confirmDiscard()) {isClosing=false; return false; }}
         
       // Detaching from the collection and unregistering from the open-doc lists is handed to
       // TaskRunner, the reverse of what checkLoaded registered.
       TaskRunner.run(()->{ 
           if(docCollection!=null ) {
                 docCollection.onClose(this);
                 docCollection.detach();
                     if(docCollection.getParentController()!=null && docCollection.getParentController().getOpenDocs()!=null) {
                             docCollection.getParentController().getOpenDocs().unregister(this);
                     }
              }
       
              AbstractAutoLogin.onlineDocs.unregister(this);
         });

        super.closeDoc(abort);
           // The collection is disposed but the field keeps its reference, which onError reads
           // after closing to reload the same document.
           if(docCollection!=null) docCollection.dispose();
              return true;
    }
      
    @Override
    public String getId() {
        // Before the load is finished the id comes from loadDoc; after it, the collection's suid
        // comes first, then loadDoc, then the document's own id.
        if(!isLoaded) return DocIds.getClassName(loadDoc);
         if(docCollection!=null) return DocIds.getClassName(docCollection.getSuid());
              if(loadDoc!=null) return DocIds.getClassName(loadDoc);
         if(getDoc()!=null) return getDoc().getId();
         return null;
    }

    @Override
    public HashMap<String, Object> getData(int Flags) {
        // Needs a non-null collection, since its docVersion is read directly.
        HashMap<String, Object> hrz= super.getData(Flags);
         NullKey key =new NullKey();
        hrz.put("docVersion", docCollection.docVersion);
         hrz.put("docCollection",docCollection);
        hrz.put("UserFilesUID", UserFilesUID);
        hrz.put("myUserId", myUserId);
        hrz.put("exclusiveAccesForComputer", exclusiveAccesForComputer);
       
        
        return hrz;
    }


    @Override
    public void setData(HashMap<String, Object> hrz2,int Flags) {
       
        super.setData(hrz2, Flags);
        
        // The collection is taken from the map without a check; a missing entry leaves it null.
        docCollection=(SDocCollection)hrz2.get("docCollection");
        if(hrz2.containsKey("UserFilesUID")) UserFilesUID=(String)hrz2.get("UserFilesUID");
        if(hrz2.containsKey("myUserId"))         
         try {
             myUserId=(String)hrz2.get("myUserId");
             // The stored user must match the logged-in user, ignoring case; a mismatch or no
             // login throws UnsupportedOperationException.
             if(!AbstractAutoLogin.getInstance().getUserId().equalsIgnoreCase(myUserId)) {
                 throw new UnsupportedOperationException("UserIds not Equal! Was:"+AbstractAutoLogin.getInstance().getUserId()+" required: "+myUserId);
             }
         } catch (AbstractAutoLogin.ServerException ex) {
             throw new UnsupportedOperationException("UserId is not logged in!");
         }
         else
         try {
             myUserId=AbstractAutoLogin.getInstance().getUserId();
         } catch (AbstractAutoLogin.ServerException ex) {
              throw new UnsupportedOperationException("UserId is not logged in!");
         }
          if(hrz2.containsKey("exclusiveAccesForComputer")) exclusiveAccesForComputer=(String)hrz2.get("exclusiveAccesForComputer");
       
        BlockAction doc2=(BlockAction)hrz2.get("docVersion");
         if(docc!=null && docc.content!=null) try {
             docCollection.restore(docc,doc2,AbstractAutoLogin.sessionContext,this);
         } catch (DocumentException ex) {
             Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant restore OnlineDoc",ex);
            // A failed restore drops the collection and closes the document through TaskRunner
            // instead of closing it in place.
            docCollection.dispose();
            docCollection=null;
            TaskRunner.run(()-> closeDoc(true));
         }
         else  Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Cant restore OnlineDoc - NULL");
    }

    @Override
    public void onError(UserAdapter t1,ConnectionState state) {
       fireStatusChanged();
    }
   
      @Override
    public void onSync(long max, long now,boolean sync) {
       onSync(max-now,sync);
    }

  
      @Override
    public  void onError(SDocCollection docCollecion,final ActionBase g) {
     try {  
          // A sync-related error shows a progress dialog that is hidden and released on the first
          // sync that reports true; when a dialog already exists this branch is skipped and later
          // checks apply.
          if( g instanceof SyncListenerTarget && dial==null) {
              dial=new ProgressDialog(this, this.getTitle(), Texts.getText("ErrorDocAktualisieren"), null);
               addSyncListener(new DocSyncListener() {
               @Override
               public void onSync(ManagedDoc doc, long real, boolean sync) {
                     if(sync) {   ManagedOnlineDoc.this.removeSyncListener(this);
                        if(dial!=null) { dial.setVisible(false); dial=null; }
                     }
               }
            });
              return;
          }
          if( g instanceof CodedException)
          {
              // The link of a missing document is removed after closing it; if removal fails, a
              // non-reloading ClientException closes it without reopening.
              final  String link = ((CodedException) g).docLink;
              Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.WARNING, "ManagedOnlineDoc Exception Doc Not Found -> Delete Link to "+link,g);
               closeDoc(true); 
               AbstractAutoLogin.getInstance().getKeyStore().deleteLink(new ResultCallback2<Boolean>() {
                   @Override
                   public void onResult(Boolean obj, Exception error) {
                if(obj) {
                      closeDoc(true);
                        }
              else 
                {
                     ManagedOnlineDoc.this.onError(docCollecion, new ClientException("Cant delete Link to doc! "+link,true).setNoReload(true));
                }
                   }
               }, link);
              return;
          }
           if( g instanceof ActionByName)
          {
              String s;
              // The key link is named by the collection's suid, or by the suid still loading when
              // there is no collection.
              if(docCollecion!=null) s=docCollecion.getSuid();
              else s=loadDoc;
              if(s==null) {
                 // With neither a collection nor a loading suid, nothing can be deleted, so the
                 // document is closed without reload.
                 ManagedOnlineDoc.this.onError(null, new ClientException("No Key no Doc no Nothing").setNoReload(true));
                 return;
              }
              Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.WARNING, "ManagedOnlineDoc Exception DocKEY Not Found -> Delete Link to ",g);
              AbstractAutoLogin.getInstance().getKeyStore().deleteKeyLink(new ResultCallback2<Boolean>() {
                   @Override
                   public void onResult(Boolean obj, Exception error) {
                if(obj) {
                      closeDoc(true);
                        }
              else 
                {
                     if(docCollecion!=null) Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "Source:"+docCollecion.getName());
                     ManagedOnlineDoc.this.onError(docCollecion, new ClientException("Cant find Key for Doc!").setNoReload(true));
                }
                   }
               },s,true);
          } else
          if( g instanceof ClientException) {
                   // The error may arrive after the document is closed; such cases are logged and
                   // ignored.
                   if(isClosed()) {
        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Exception Close Doc Twice!!",new Exception());
        return; } 
               if( dial!=null) dial.setVisible(false);
          // Progress node handed to the reload dialog and to loadOnlineDoc.
          final Node2 reloadProcess=new Node2("reload Doc", 10000);
         
            final  ClientException ex=(ClientException) g;
          
               // ClientExceptions asking to close and ConnectionExceptions log at INFO; all others
               // at SEVERE.
               if(ex.closeDoc) Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception CLOSE DOC!",g);
                    else if(g instanceof ConnectionException) Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception CLOSE DOC!",g);
                        else Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Exception CLOSE DOC!",g);
                   // close all Views and reopen them
               final     ArrayList<ViewWindowSettings> windows = new    ArrayList<ViewWindowSettings>();
              
               // The rest runs later, so isClosed is checked again on entry and after the views
               // are collected, in case the document was closed in between.
               TaskRunner.runLater(()->{
                    if(isClosed()) {
        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Exception Close Doc Twice!!",new Exception());
        return; } 
                    TaskRunner.run( ()->{
                                  // Window settings of every open view are saved so the same views
                                  // can be reopened after the reload.
                                  for(ManagedDocView e : ViewManager.getViews(ManagedOnlineDoc.this)) {
                    try {
                         windows.add(e.getWindow());
                        
                     } catch(Throwable ex2) {
                             Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE,"ManagedOnlineDoc Close Window Exception",ex2);
                     }
               }});
                         // blockViewController holds the error while the reload runs and is
                         // cleared in the reload callback or when loadOnlineDoc throws.
                         blockViewController=g;
                        if(isClosed()) {
        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, "ManagedOnlineDoc Exception Close Doc Twice!!",new Exception());
        return; } 
           try {   closeDoc(true);
               String suid = null;
               String parent =null;      
               String className=null; 
               // Suid, parent and class name are read from the collection after closing; if any is
               // null the document stays closed and only a log entry is written.
               if(docCollection!=null) {
                  suid=docCollection.getShortSuid();
                  parent=docCollection.parentCollection;
                  className=docCollection.getClass().getName();
               }
               if(suid==null)  Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc suid == NULL");
                else
               if(parent==null)  Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc parent == NULL");
               else
              if(className==null)  Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc CLASSNAME == NULL");
              else
               if((ex.isNoReload())) {
                   Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Dont TRY TO OPEN IT");  
                   // No reload is attempted; a notice is recorded for this document.
                   DocNotices.add(DocNotices.create(this));
               } else {
                // Resetting isLoaded and isClosing lets the same object be loaded again through
                // loadOnlineDoc.
                isLoaded=false;
                isClosing=false;
                dial=new ProgressDialog(this,null, Texts.getText("ErrorDocAktualisieren"), reloadProcess);
                  // The parent collection is passed as the class name and the collection's class
                  // name as the uuid argument, so loadDoc becomes parent + "/" + suid.
                  loadOnlineDoc(parent, suid,AbstractAutoLogin.getInstance() , className,  new    ResultCallback<ManagedOnlineDoc<T> ,Exception>() {
               @Override
               public void onResult(ManagedOnlineDoc<T>  obj, Exception error) {
                   blockViewController=null;
                   
                   if(dial!=null) dial.setVisible(false);
              
                // A failed reload closes the document and shows the error to the user.
                if(obj==null)   {
                        closeDoc(true);
                        ErrorDisplay.showError(null,error,Texts.getText("ErrorDocNeuLadenFailed"),"");
                        return;
                }
                         Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "reopen views");          
                          try {
                              for(ViewWindowSettings w : windows) {
                                  Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "reopen views"+Serializer.serialize(w,true).toString());
                                  ViewManager.getInstance().reopen(ManagedOnlineDoc.this, w);
                              }
                               // If the reloaded document has no title its views are closed again.
                               if(getTitle()==null) ViewManager.getInstance().close(ManagedOnlineDoc.this);
                          } catch(Throwable reopenError) {
                               Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.WARNING, "reopen view",reopenError);  
                               closeDoc(true);
                           }
               }},reloadProcess);
               }  } catch (DocumentException loadError) {
                          blockViewController=null;
                        Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, null,loadError);  }
              catch (Throwable otherError) { 
                  Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE, null,otherError);  
               } 
              });
              
              }
           
            else {  
              // The error's JSON is logged indented when present; if formatting fails the error is
              // logged plainly.
              if(g.json!=null) 
                try { Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception JSON:"+g.json.toString(4),g); } catch (JSONException ex1) {
                       Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception1",g);
                }
              else Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.INFO, "ManagedOnlineDoc Exception2",g);
               try {
              // check() either returns quietly or throws a ClientException, which this method then
              // handles itself and so closes and reloads the document.
              ExStress.check(g);
          } catch(ClientException ex1) {
           onError(docCollecion, ex1);
          }
            }
         
     } catch(Throwable s) {
            Logger.getLogger(ManagedOnlineDoc.class.getName()).log(Level.SEVERE,"ManagedOnlineDoc ExOut!",s);
         }
    } 
}
