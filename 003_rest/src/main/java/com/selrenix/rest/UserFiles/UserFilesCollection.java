/*
 * Manages a collection of user files built on SCollection. Static helpers create or load one,
 * openCollection chooses the class that loads a child, removeFile deletes an entry found by path,
 * and applyBlockAction replays a block of actions onto the local index. removeFile is
 * asynchronous: it loads the index, scans it, may load single elements, and reports through the
 * caller's FutureResult. The shared tryTodelete set makes removeFile reject a path that is already
 * in it. applyBlockAction tells listeners about changes through DocEvents.
 */
package com.selrenix.rest.UserFiles;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Message.MessageCollection;
import com.selrenix.rest.SClient.connection.SClientApi;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.data.actions.Action;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.CollectionAddAction;
import com.selrenix.rest.data.actions.CollectionDelAction;
import com.selrenix.rest.data.actions.CollectionUpdateAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.DocEvent;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.serialization.data.Data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class UserFilesCollection extends SCollection {

    /**
     * Holds the paths with a removal under way; it is a concurrent set because removeFile adds to
     * it and its callbacks remove from it. Matching here is exact, unlike the case-insensitive
     * path test below, so "docs/A" and "docs/a" are separate entries even though both match the
     * same file.
     */
    private final Set<String> tryTodelete = new CopyOnWriteArraySet();

    /**
     * Creates a collection under argParent with id argSuid from a JSON schema. The schema has
     * elements with a required name, a system-time date, an integer _stype and a JSON value; a
     * colMap keyed by suid; and properties for transactional save, version counting, saved actions
     * and chunking. The initial value, the key and this class's name go to
     * createCollectionWithParams, and the result arrives through res.
     */
    public static void createFileWithValue(CollectionCallback res, SClientApi c, String argParent, String argSuid, JSONObject value, KeyInterface KeyName) {
        String params = "{\"elements\":{\"name\":\"STRING, REQUIRED\", \"date\": \"AUTO,DATE,SYSTEMTIME\",\"_stype\":\"INTEGER\",\"value\":\"JSON\"},\"maps\":{\"colMap\":{\"mapKey\":\"suid\",\"mapElements\":\"name,_c,_stype\"}},\"colProps\":{\"transactionsave\":true,\"versioncount\":true,\"saveactions\":true,\"chunked\" : \"chunk1000\"}}';\n";
        createCollectionWithParams(res, c, params, argParent, argSuid, value, KeyName, UserFilesCollection.class.getName());
    }

    /**
     * Loads an existing collection, identified by argParent and argSuid, as a UserFilesCollection;
     * no schema is sent.
     */
    public static void createFile(CollectionCallback res, SClientApi c, String argParent, String argSuid) {
        loadCollection(res, c, argParent, argSuid, UserFilesCollection.class.getName());
    }

    @Override
    public IndexEntry createEntry() {
        return new UserFileIndexEntry();
    }

    @Override
    public void openCollection(CollectionCallback returnResp, String suid, String className) {

        // The requested child id is compared ignoring case, so "USERDATA" also takes this branch.
        if (suid.equalsIgnoreCase("userData") || suid.equalsIgnoreCase("userMessages")) {
            loadCollection(new CollectionCallback() {
                @Override
                public void onResult(SCollection result, Exception ex) {
                    // The child is cached before it is handed on, whatever result and ex hold.
                    putCollection(suid, result);
                    returnResp.onResult(result, ex);
                }
            }, client, getPath(), suid, UserFilesCollection.class.getName());
        } else {
            // Here this.suid is the parent's own id, not the requested one, so every other child
            // of a userMessages collection opens as a MessageCollection.
            if (this.suid.equalsIgnoreCase("userMessages")) {
                MessageCollection.loadCollection(new CollectionCallback() {
                    @Override
                    public void onResult(SCollection result, Exception ex) {
                        putCollection(suid, result);
                        returnResp.onResult(result, ex);
                    }
                }, client, getPath(), suid, MessageCollection.class.getName());
            } else {
                // All other cases use the default loading with the caller's className.
                super.openCollection(returnResp, suid, className);
            }
        }
    }

    /**
     * Removes by path through removeFile with deleteCollection false.
     */
    public void deleteFile(final com.selrenix.rest.SClient.connection.FutureResult futureRes, final String fullSuid) {
        removeFile(futureRes, fullSuid, false);
    }

    /**
     * Deletes the entry whose path is fullSuid: a linked file is matched by its link target,
     * a sub-collection by its own path.
     */
    public void removeFile(final com.selrenix.rest.SClient.connection.FutureResult futureRes, final String fullSuid, final boolean deleteCollection) {
        // A second removal of the exact same string fails at once with an exception, and the index
        // is not touched.
        if (tryTodelete.contains(fullSuid)) {
            futureRes.onResult(false, new UnsupportedOperationException("Sonone else is trying to do the same stuff"));
            return;
        } else {
            tryTodelete.add(fullSuid);
        }
        // The shared flag lets the loop and the element callbacks see that a match has been taken;
        // whichever code sets it starts the delete.
        final com.selrenix.tools.helper.Holder<Boolean> isFound = new com.selrenix.tools.helper.Holder(false);
        loadIndex(new SCollection.Callback() {
            @Override
            public void onResult(HashMap<String, IndexEntry> result, Exception ex) {
                if (result != null) {
                    // Counts entries that are still undecided, one per index entry; it is only
                    // decremented and read, never awaited. Example: an empty index gives a count
                    // of 0, so the check after the loop reports "Cant find File" at once.
                    final CountDownLatch count = new CountDownLatch(result.entrySet().size());
                    for (final Map.Entry<String, IndexEntry> entry : result.entrySet()) {
                        // Stops scanning once a match has been found, including one set by an
                        // element callback that has already run.
                        if (isFound.get()) {
                            return;
                        }
                        if (entry.getValue().isElement()) {
                            // Entries without loaded data are fetched, and the match test runs in
                            // the callback, possibly after the loop has finished.
                            if (!entry.getValue().hasData()) {
                                loadElement(new SCollection.DataCallback() {

                                    @Override
                                    public void onResult(Data el, Exception ex) {
                                        count.countDown();
                                        if (el != null && el instanceof UserLinkedFile) {
                                            final UserLinkedFile uel = (UserLinkedFile) el;
                                            // Compares linkParent + "/" + linkSuid with the
                                            // requested path, ignoring case. For example,
                                            // linkParent "docs" and linkSuid "Report" match
                                            // "DOCS/report". A null part becomes the text "null".
                                            if (fullSuid.equalsIgnoreCase("" + uel.linkParent + "/" + uel.linkSuid)) {
                                                isFound.set(true);
                                                deleteElement(new com.selrenix.rest.SClient.connection.FutureResult() {
                                                    @Override
                                                    public void onResult(Boolean result, Exception ex) {
                                                        // After a successful delete the link's key is
                                                        // removed from the user's key store, and the user is
                                                        // saved only if removeKey returns true.
                                                        if (result && ServerManager.getInstance().getUser().getKeyBound().removeKey(uel.keyName)) {
                                                            ServerManager.getInstance().getUserAdapter().updateUser(null, ServerManager.getInstance().getUser());
                                                        }
                                                        futureRes.onResult(result, ex);
                                                    }
                                                }, uel);
                                                return;
                                            }
                                        }
                                        // The callback that takes the count to zero without a
                                        // match reports the failure and frees the path.
                                        if (count.getCount() <= 0 && !isFound.get()) {
                                            tryTodelete.remove(fullSuid);
                                            futureRes.onResult(false, new UnsupportedOperationException("Cant find File"));
                                        }
                                    }
                                }, entry.getKey());

                            } else {
                                // Data that is already loaded is checked synchronously with the
                                // same path rule.
                                Data el = entry.getValue().getDataElement();
                                count.countDown();
                                if (el instanceof UserLinkedFile) {
                                    final UserLinkedFile uel = (UserLinkedFile) el;
                                    if (fullSuid.equalsIgnoreCase("" + uel.linkParent + "/" + uel.linkSuid)) {
                                        isFound.set(true);
                                        deleteElement(new com.selrenix.rest.SClient.connection.FutureResult() {
                                            @Override
                                            public void onResult(Boolean result, Exception ex) {
                                                if (result && ServerManager.getInstance().getUser().getKeyBound().removeKey(uel.keyName)) {
                                                    ServerManager.getInstance().getUserAdapter().updateUser(null, ServerManager.getInstance().getUser());
                                                }
                                                futureRes.onResult(result, ex);
                                            }
                                        }, uel);
                                        return;
                                    }
                                }
                            }
                        } else if (entry.getValue().isCollection()) {
                            // A sub-collection matches on this collection's path plus its suid,
                            // ignoring case, and its suid is the key removed from the key store.
                            if (fullSuid.equalsIgnoreCase(getPath() + "/" + entry.getValue().getSuid())) {
                                System.out.print("Delete " + fullSuid);
                                isFound.set(true);
                                deleteChild(new com.selrenix.rest.SClient.connection.FutureResult() {
                                    @Override
                                    public void onResult(Boolean result, Exception ex) {
                                        if (result && ServerManager.getInstance().getUser().getKeyBound().removeKey(entry.getValue().getSuid())) {
                                            ServerManager.getInstance().getUserAdapter().updateUser(null, ServerManager.getInstance().getUser());
                                        }
                                        futureRes.onResult(result, ex);
                                    }
                                }, entry.getValue().getSuid());
                                count.countDown();
                            } else {
                                count.countDown();
                            }

                        } else {
                            count.countDown();
                        }

                    }
                    // Reached when every entry was decided synchronously without a match, for
                    // example an index holding only loaded, non-linked elements.
                    if (count.getCount() <= 0 && !isFound.get()) {
                        tryTodelete.remove(fullSuid);
                        futureRes.onResult(false, new UnsupportedOperationException("Cant find File"));
                    }
                } else {
                    // A failed index load frees the path and passes the load error on.
                    tryTodelete.remove(fullSuid);
                    futureRes.onResult(false, ex);
                }

            }
        });
    }

    /**
     * Replays each action of a block onto the local index and stamps the collection with the
     * block's version for each applied action. If any element or collection changed, a single
     * DocEvent is fired at the end. A null block does nothing, and action types not listed here
     * are skipped without touching the version.
     */
    @Override
    public void applyBlockAction(BlockAction block) {
        boolean hasChanges = false;
        if (block != null) {
            for (Action action : block.list) {
                if (action instanceof AddAction) {
                    AddAction act = (AddAction) action;
                    putElement(act.element.getUid(), act.element);
                    this.version = block.version;
                    hasChanges = true;
                } else if (action instanceof UpdateAction) {
                    UpdateAction act = (UpdateAction) action;
                    putElement(act.newElement.getUid(), act.newElement);
                    this.version = block.version;
                    hasChanges = true;
                } else if (action instanceof DelAction) {
                    DelAction act = (DelAction) action;
                    // A deletion without an element is ignored and leaves both the version and the
                    // change flag as they were.
                    if (act.element != null) {
                        this.index.remove(act.element.getUid());
                        this.version = block.version;
                        hasChanges = true;
                    }
                } else if (action instanceof CollectionAddAction) {
                    CollectionAddAction act = (CollectionAddAction) action;
                    // The id is first registered with a null placeholder. This action does not set
                    // hasChanges, so a block holding only collection adds fires no event at the
                    // end, and the load callback fires its event whatever the result or error.
                    putCollection(act.element.getUid(), null);
                    // the event is fired once the new sub-collection has been loaded
                    loadEntry(new com.selrenix.rest.SClient.connection.FutureResult() {
                        @Override
                        public void onResult(Boolean result, Exception ex) {
                            DocEvent ev = new DocEvent();
                            ev.action = block;
                            ev.document = UserFilesCollection.this;
                            fireDocChanged(ev);
                        }
                    }, act.element.getUid());

                    this.version = block.version;
                } else if (action instanceof CollectionUpdateAction) {
                    CollectionUpdateAction act = (CollectionUpdateAction) action;
                    // The action applies itself to this collection.
                    act.applyToCollection(this);
                    this.version = block.version;
                    hasChanges = true;
                } else if (action instanceof CollectionDelAction) {
                    CollectionDelAction act = (CollectionDelAction) action;
                    // Removes by the action's suid rather than by an element uid.
                    this.index.remove(act.suid);
                    this.version = block.version;
                    hasChanges = true;
                }

            }
            // One event covers the whole block and carries the block as its action.
            if (hasChanges) {
                DocEvent ev = new DocEvent();
                ev.action = block;
                ev.document = this;
                fireDocChanged(ev);
            }
        }
    }
}
