/*
 * Restores server-side actions into this document collection from a JSON object whose keys are
 * integer positions. The server version is recorded and checked against the client's version,
 * every entry is parsed into a BlockAction, and the batch is handed to the DocController to apply.
 * The ActionQueue lock keeps restores from overlapping. Every outcome is reported through the
 * caller's ResultCallback2.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.SClient.connection.ClientEventSource;
import com.selrenix.rest.SClient.connection.ClientListener;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.hash.ActionQueue;
import com.selrenix.rest.SClient.logging.LogFactory;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.AppLog;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDocCollection<T extends Document>
    extends SCollection
    implements   ActionListener2,ClientEventSource,ClientListener {

  public static Logger logger = LogFactory.getLogger(SDocCollection.class);


  private DocController               docA;
  /**
   * Taken with tryLock and released with unlock using the token from getCurrent, so only one
   * restore is in flight at a time.
   */
  private ActionQueue                 doRestoreSAction       = new ActionQueue(3);
  protected ServerApi                 exceptionHandler;
  /**
   * Stays at -1 until a restore supplies a server version.
   */
  protected AtomicLong                requiredServerVersion  = new AtomicLong(-1L);




  /**
   * Synchronized, but the actions are applied later on the DocController, so the method can return
   * before they take effect.
   */
  private synchronized void restoreServerActions(final JSONObject jsonActions, final Long currentVersion,
                                                 final ResultCallback2 result )
  {
    try {
      if (isTerminating){
        result.onResult(false,new ActionBase("SDoccollection is Terminating"));
        return;
      }

      // 1. When current Server Version is higher then client
      if ( currentVersion != null ){
        // Set before applyServerVersion runs so that it sees the new target.
        requiredServerVersion.set(currentVersion);
        applyServerVersion();

        // Client version too old
        if (currentVersion-200L >getServerVersion()){
          result.onResult(false,new ActionBase("SDoccollection Version to Old"));
          exceptionHandler.handleException(this,new ConnectionException());
          return;
        }
        // Warn when the server is more than 30 versions ahead
        if (currentVersion-30L > getServerVersion()){
          exceptionHandler.handleException(this,new VersionWarning());
        }
      }


      // 2. No actions received
      if (jsonActions == null){
        // Missing actions with equal or unknown versions get a plain error, while a client that is
        // behind gets a ConnectionException.
        if (currentVersion == null || currentVersion.longValue() == getServerVersion()){
          result.onResult(false,new ActionBase("Restore ServerActions - Actions null"));
          exceptionHandler.handleException(this,new ActionBase("Restore ServerActions - Actions null"));
          return;
        }

        result.onResult(false,new ActionBase("Restore ServerActions - Actions null"));
        exceptionHandler.handleException(this,new ConnectionException());
        return;
      }

      // 3. Build the Actions from Json
        JSONObject jsonAct             = jsonActions;
        Iterator<String> iterator      = jsonAct.keys();
        HashMap<Integer,BlockAction > actions     = new HashMap<>();
        JSONArray   entries  = new JSONArray();
        while (iterator.hasNext()){
          String key = iterator.next();
          try {

            JSONObject entry  = jsonAct.getJSONObject(key);
             BlockAction blockAction = BlockAction.create(entry, docKey, null);
            // A non-numeric key throws here, and the catch aborts the whole restore before
            // anything is applied.
            actions.put(Integer.parseInt(key),blockAction);

          } catch (Exception e) {
            result.onResult(false,new ActionBase(e));
            exceptionHandler.handleException(this,new ActionBase(e));
            logger.log(AppLog.ERROR,"SDocCollection restoreServerActions ERROR",e);
            return;
          }
        }
        // tryLock does not wait, so a restore that is already running makes this call fail at the
        // else branch.
        if (doRestoreSAction.tryLock()) {
          final Object lockToken = doRestoreSAction.getCurrent();
          prepareRestore();

        Runnable applyRestoreActions = new Runnable() {
          @Override
          public void run() {
            try {
              applyActions(actions);
            }catch (Throwable throwable){
              if (exceptionHandler!=null){
                exceptionHandler.handleException(SDocCollection.this,new ActionBase("Restore Server Actions",throwable));
              }
            } finally {
              doRestoreSAction.unlock(lockToken);
              result.onResult(true,null);
              clearRestoreFlag();
              unlockRestore();
            }

          }
        };
        docA.submit(applyRestoreActions);
      } else {
          result.onResult(false,new ActionBase("Restore Server Actions Cant get Look"));
       }
    } catch (Throwable t){
      // Wraps any other Throwable so the callback always hears of the failure.
      result.onResult(false,new Exception(t));
    }



  };


}
