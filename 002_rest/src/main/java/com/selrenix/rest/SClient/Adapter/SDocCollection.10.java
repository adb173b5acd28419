/*
 * Keeps a typed document built from the collection's JSON data and reacts to connection, action
 * and document-change events. setData rebuilds the document, getVersion reads the tracked
 * docVersion, and hasNewAction reports error responses to exceptionHandler. When the collection is
 * synchronized, hasNewAction forwards other actions through sendNewActions under an ActionQueue
 * lock. The callback releases that lock with the token taken when the lock was acquired.
 */
package com.selrenix.rest.SClient.Adapter;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.SClient.hash.ActionQueue;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.AppLog;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SDocCollection<T extends Document> extends SCollection implements ActionListener2, com.selrenix.rest.SClient.config.ClientEventSource, com.selrenix.rest.SClient.config.ClientListener {

    public static Logger logger = com.selrenix.rest.SClient.logging.LogFactory.getLogger(SDocCollection.class);

    private DocController docA;
    private T doc;
    /**
     * to track document versions and actions of the doc
     */
    public volatile BlockAction docVersion = null;
    /**
     * hasNewAction sends only after tryLock succeeds, and hands the token to the completion
     * callback, which releases it.
     */
    private ActionQueue isSendingNewAction = new ActionQueue(5);
    protected BooleanCallback exceptionHandler;

    /**
     * Gates onConnectionChanged: a reconnect triggers reset only once this is true.
     */
    private volatile boolean isInit = false;

    @Override
    public void setData(HashMap<String, Object> data, int version) {
        super.setData(data, version);
        try {
            // The concrete class name is read from the inherited value's "_docColClass" entry; on
            // a JSONException the previous doc is kept.
            this.doc = (T) JsonSerializer.deserialize(value, value.getString("_docColClass"));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onConnectionChanged(com.selrenix.rest.SClient.config.ConnectionMonitor con, Boolean value) {
        // Resets only when the connection comes up (true) and the collection is initialized; a
        // disconnect does nothing.
        if (value && isInit) {
            reset();
        }
    }

    @Override
    public long getVersion() {
        // -1 signals that no BlockAction version has been recorded yet.
        if (docVersion == null) {
            return -1;
        }
        return docVersion.version;
    }

    @Override
    public void hasNewAction(JSONObject action, Long version) {
        validate();
        if (action == null) {
            return;
        }
        // An action carrying both "result" and "errorCode" is treated as an error response, not as
        // a new action.
        if (action.has("result") && action.has("errorCode")) {
            try {
                int errorCode = action.getInt("errorCode");
                // A missing or not-found collection is reported as a fatal ClientException and
                // returns before the generic report below.
                if (errorCode == com.selrenix.rest.SClient.config.ErrorCodes.ERROR_COLLECTION_MISSING
                        || errorCode == com.selrenix.rest.SClient.config.ErrorCodes.ERROR_COLLECTION_NOT_FOUND) {
                    exceptionHandler.handle(this, new ClientException("Collections dont exist! 58458464", true).setFatal(true));
                    return;
                }
            } catch (JSONException ex) {
                Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Any other error code, or one that cannot be read, is reported with the raw action
            // attached.
            exceptionHandler.handle(this, new ActionBase("SDocCollection hasNewAction Exception! 944188484", action));
            return;
        }
        if (isSynchronized) {
            // While a send is still running, this action returns without being sent.
            if (!isSendingNewAction.tryLock()) {
                logger.log(AppLog.DEBUG, "hasNewActions Blocked ");
                return;
            }
            final Object token = isSendingNewAction.getToken();
            sendNewActions(action, version, new com.selrenix.rest.SClient.config.ResultCallback2() {

                public void onComplete(Boolean success, Exception exception) {
                    isSendingNewAction.release(token);
                }

                @Override
                public void onResult(Object result, Exception exception) {
                    // Casts the result to Boolean and delegates, so the lock is released through
                    // one path.
                    onComplete((Boolean) result, exception);
                }
            });

        }
    }

    // Intentionally empty.
    private void resetState() {

    }

    @Override
    public void onDocChanged(DocController2 doc) {
        if (!super.docChangeListener.isEmpty()) {
            logger.log(Level.FINE, "\n DOCCOLLECTIOn DOCCHANGED");
        }
    }

    @Override
    public boolean hasPending() {
        check();
        // docA may be null; it is reset only when present, before the superclass decides whether
        // anything is pending.
        if (this.docA != null) {
            this.docA.reset();
        }
        return super.hasPending();
    }

    public static interface CollectionCallback extends com.selrenix.rest.SClient.config.ResultCallback<SDocCollection, Exception> {

    }
}
