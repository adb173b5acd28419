/*
 * Brings a document collection back in step with a map of server actions keyed by version.
 * restoreServerActions runs in three phases: it first adopts matching, already-pushed actions from
 * the local history as the current version; it then rewinds the controller to that version if the
 * history has moved past it; and finally it applies the remaining actions in ascending version
 * order. The class shares the controller docA, the volatile docVersion and the exception handler
 * across these steps. A finally block records the new version and swaps in a fresh DocController2
 * whenever the collection changed, even after an early return.
 */
package com.selrenix.rest.SClient.Adapter;
import com.selrenix.rest.SClient.events.ClientEventSource;
import com.selrenix.rest.SClient.events.ClientListener;
import com.selrenix.rest.SClient.logging.LogUtil;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.UnveiledItems;
import com.selrenix.rest.doccontroller.ActionListException;
import com.selrenix.rest.doccontroller.ActionListener2;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.doccontroller.DocController2;
import com.selrenix.rest.doccontroller.collectionupdate.BlockActionGroup;
import com.selrenix.serialization.JsonSerializer;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SDocCollection is a Structure Adapter for a DocController. It takes a generic type T.
 *
 */
public class SDocCollection<T extends Document> extends SCollection implements ActionListener2,ClientEventSource,ClientListener {

    /**
     * Shared by all instances and used for progress and failure messages during restore.
     */
    public static Logger logger = LogUtil.getLogger(SDocCollection.class);

    /**
     * Controller whose docHistory is read, rewound and extended in place while server actions are
     * restored.
     */
    private DocController docA;
    /**
     * Action the collection treats as its current version; each phase compares against it and
     * moves it forward.
     */
    public volatile BlockAction docVersion = null;
    /**
     * Receives every restore failure; each call is followed by an early return.
     */
    protected ServerApi exceptionHandler;



    public void restoreServerActions( HashMap<Integer, BlockAction> serverActions) {
        // A collection that is shutting down ignores restore requests.
        if (isTerminating) {
            return;
        }


        if (serverActions == null) {
            exceptionHandler.handleException(this,new ActionBase("Restore ServerActions - Actions null"));
            return;
        }

        boolean CollectionChanged = false;
        // A sorted copy of the keys gives ascending version order and lets the loop remove entries
        // from serverActions without disturbing its own iterator.
        TreeSet<Integer> set =new TreeSet(serverActions.keySet());
        Iterator<Integer> it =set.iterator();
        LinkedList<BlockAction> bcList = null;
        // Collects the item lists and unveiled items of every applied action; the finally block
        // uses it to build the replacement collection.
        BlockAction bc = new BlockAction();

        // With an empty map, phase one is skipped and only the rewind check and finally block can
        // act.
        if (serverActions != null && serverActions.size() >= 1) {
            boolean SomethingFound = false;
            while (it.hasNext()) {
                BlockAction p;
                p = serverActions.get(it.next());
                if (p != null) {
                    // Phase one stops at the first action whose version the local history has not
                    // reached yet. For example, with a newest marker of 5 and keys 4, 5, 6, the
                    // loop handles 4 and 5 and breaks at 6.
                    if(docA.docHistory.getNewestVersionMarker() >= p.version) {
                        ArrayList<BlockAction> abList = docA.docHistory.getActions(p.version-1, 1, false);
                        // The entry must match p on version, uid and lastAction (case-insensitive)
                        // before it counts as already pushed; if the lookup does not return
                        // exactly one entry, the loop moves to the next key.
                        if (abList.size()==1) {// go back to Version before
                            BlockAction last =abList.get(0);
                            if(last.version ==p.version && last.uid.equalsIgnoreCase(p.uid) && last.lastAction.equalsIgnoreCase(p.lastAction)) {
                                if(docVersion.version <last.version){
                                    docVersion =last;
                                    SomethingFound=true;
                                    // The int cast makes the removal key box to Integer, matching
                                    // the map's key type.
                                    serverActions.remove((int) p.version);
                                    logger.log(Level.INFO, "Restore already Pushed Action as actual Doc Version",last);
                                }else{
                                    break;
                                }
                            } else {
                                break;
                            }
                        }           
                    }else{
                        break;
                    }
                } else {
                    break;
                }

            }
            // If every server action was already in the history, only docVersion moved and nothing
            // else needs doing.
            if (SomethingFound) {
                if (serverActions.isEmpty()) {
                    return;
                }
            }
        }




        // The finally block also runs on the early returns below, so work done before a failure is
        // still recorded.
        try {
            if (docVersion.version < docA.docHistory.getNewestVersionMarker()) { // Alte Version heißt alle Änderungen die über die docversiom hinaus sind müssen zuerst entfernt werden
                logger.log(AppLog.TAG_INFO, "\n GO BACK TO VESRION" + docVersion.version + " from VERSION" + docA.docHistory.getNewestVersionMarker());
                try {
                    // Kept in bcList so the finally block can unlock these actions after the
                    // collection has been rebuilt.
                    bcList = docA.getActionList(docVersion.version);

                    // The history's current action must be docVersion itself, or an action with
                    // the same version and the same uid ignoring case. Otherwise the whole history
                    // is logged and the throw is caught just below and reported.
                    if (docA.docHistory.getCurrentAction() != docVersion && (!(docA.docHistory.getCurrentAction() != null && docVersion != null && docA.docHistory.getCurrentAction().version == docVersion.version && docA.docHistory.getCurrentAction().uid.equalsIgnoreCase(docVersion.uid)))) {
                        String vv = "";
                        for (BlockAction a2 : docA.docHistory.getAllActions()) {
                            vv += "\n Vers: " + a2.version + " und UID " + a2.uid + " und lastUid" + a2.lastAction;
                        }
                        logger.log(AppLog.TAG_WARN, "\n Docversions not equal" + vv);
                        throw new UnsupportedOperationException("Docversions not equal( historyVersion:" + docA.docHistory.getCurrentAction().version + " HUid " + docA.docHistory.getCurrentAction().uid + " docVersion " + docVersion.version + " docUid " + docVersion.uid + " )");
                    }
                    logger.log(AppLog.TAG_INFO, "\n GO BACK TO VESRION2 new Version" + docA.docHistory.getNewestVersionMarker());
                    CollectionChanged = true;
                } catch (Throwable e) {
                    exceptionHandler.handleException(this, new ClientException("Cant Go Back in DocHistory", e));
                    return;
                }

            }
            // Only keys that phase one did not remove are left; they are walked again in ascending
            // order.
            for (Integer index : new TreeSet<Integer>(serverActions.keySet())) {
                BlockAction action = serverActions.get(index);
                logger.log(AppLog.TAG_INFO, "\n SDocCollection restoreServerActions ADD? " + docA.docHistory.getNewestVersionMarker() + "und " + action.version);
                // An action is applied only when its version is exactly one above the newest
                // marker at that moment. With a marker of 5, version 6 qualifies, but version 8 is
                // only logged and skipped.
                if (docA.docHistory.getNewestVersionMarker() + 1 == action.version) {
                    logger.log(AppLog.TAG_INFO, "\n AAADDDD Action " + action.version + action.uid);
                    // Locking the history keeps the addability check and both additions together
                    // as one step against other code that locks docHistory.
                    synchronized (docA.docHistory) {
                        BlockAction beforeBlockAction = docA.docHistory.getCurrentAction();
                        if (docA.docHistory.isAddable(action)) {
                            try {

                                docA.addAction(action);
                                // A history entry holding the current sync state follows each
                                // applied action.
                                docA.docHistory.addAction(getSyncState());
                            } catch (ActionListException e) {
                                exceptionHandler.handleException(this, new ClientException("SDocCollection cant excecute ServerAction", e));
                                return;          
                            }
                            try {
                                // Failures in this block are only logged; docVersion still
                                // advances and the action counts as applied.
                                if(action.isPending()) applyServerAction(action);
                                bc.list.addAll(action.list);
                                if(action.unveiledItems!=null){
                                    if(bc.unveiledItems==null)bc.unveiledItems= new UnveiledItems();
                                    bc.unveiledItems.merge(action.unveiledItems); 
                                }
                            } catch (Throwable e) {
                                logger.log(AppLog.TAG_WARN,"Problem adding the actions to the block action", e);

                            }
                            logger.log(AppLog.TAG_INFO, "\n AAADDDD SetDocVersion " + action.version + "und " + action.uid);
                            docVersion = action;
                            CollectionChanged = true;
                          
                        } else {
                            exceptionHandler.handleException(this, new ClientException("SDocCollection Failed to Restore ServerAction"));
                          
                            
                             // The version is recorded here because this path returns right away.
                             recordVersion(docA.docHistory.getNewestVersionMarker(), getSyncState(),!isSynced());
                            try {
                                logger.log(AppLog.TAG_WARN, "RESTDOCADAPTER AddActionToDocument failes NEW " + action.version + " UID " + action.lastAction + " und DOCHISTORY " + beforeBlockAction.version + " UID " + beforeBlockAction.uid + " und aktDocction " + docVersion.version + " UID " + docVersion.uid + "\n Action1:" + ((JSONObject) JsonSerializer.serialize(action, true)).toString(4) + "\n Action2:" + ((JSONObject) JsonSerializer.serialize(docVersion, true)).toString(4));
                            } catch (JSONException ex) {
                                Logger.getLogger(SDocCollection.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            return;
                        }
                    }
                } else {
                    logger.log(AppLog.TAG_INFO, "\n RESTDOCADAPTER Cants ADD Action" + docA.docHistory.getNewestVersionMarker() + " und " + action.version);
                }
            }
            logger.log(AppLog.TAG_INFO, "\n Chnage SERVERVERion " + docVersion + " und Docversion ist " + docA.docHistory.getNewestVersionMarker());


        } finally {

            if (CollectionChanged) {
                // bcList is non-null only if phase two rewound the history.
                if (bcList != null && bcList.isEmpty()==false) {
                    try {
                        // A BlockActionGroup thrown while unlocking is ignored, so the rebuild
                        // below still happens.
                        docA.unlockActions(bcList);
                    } catch (BlockActionGroup ex) {
                    }
                }


                recordVersion(docA.docHistory.getNewestVersionMarker(), getSyncState(),!isSynced());
                
                // here are all other Actions save allready in bc !
                docA.setDocCollection(new DocController2(docA.history, bc));
               
                // Runs only when something changed; a restore that changed nothing leaves the
                // restore state as it was.
                clearRestoreState();
            }

        }

    }
}
