/*
 * Groups an ordered list of add, update, delete and collection actions into one versioned change
 * that can be applied to a Document, undone, and converted to and from a map or an encrypted JSON
 * form. Every constructor assigns a fresh random uid and the current time, and some fill the list
 * from a DeepCopier, while buildChangeSet turns the list back into one. execute first rejects
 * repeated element ids, then applies each action in order and refreshes added and updated elements
 * in the document; undo removes the actions in reverse order. The remaining methods scan the list
 * to report which classes or ids the block touches.
 */
package com.selrenix.rest.data.actions;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selrenix.rest.crypt.KeyInterface;
import com.selrenix.rest.crypt.NullKey;
import com.selrenix.rest.crypt.UserKeySSL;
import com.selrenix.rest.data.DataException;
import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.JsonDataException;
import com.selrenix.rest.doccontroller.DocRollbackException;
import com.selrenix.rest.gui.GuiMarker;
import com.selrenix.rest.gui.IdSelection;
import com.selrenix.rest.gui.UserGui.ProgressTracker;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.protocol.ProtocolComment;
import com.selrenix.serialization.DeepCopier;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.SerializationException2;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.Serializable;
import com.selrenix.tools.collections.NotOverwritableHashMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class is an abstraction for a complex action describing a change on the data
 */
public class BlockAction implements Serializable, Comparable {

    public static final String descriptionName = "description";
    public static final String versionName = "version";
    public static final String uidName = "uid";
    public static final String lastActionName = "lastAction";
    public static final String isUnrejectableName = "isUnrejectable";
    /**
     * USER_TIME and UNVEILED_ITEMS are the keys toEncryptedJSON and fromJSON use for userTime and
     * unveiledItems.
     */
    public static final String SERVER_TIME = "stime";
    public static final String USER_TIME = "utime";
    public static final String UNVEILED_ITEMS = "unveiledItems";

    /**
     * Order matters: execute applies actions front to back and undo removes them back to front.
     */
    public List<Action> list = new LinkedList<Action>();
    public ActionDescr description;
    public String uid;
    public String lastAction;
    public long version;
    /**
     * Written to JSON only when true; fromJSON leaves it false when the key is absent.
     */
    public boolean isUnrejectable = false;
    public boolean hiddenAction = false;
    public boolean isServerUndo = false;
    /**
     * -1 means the block is not an undo; getDescriptionText treats any value of 0 or more as an
     * undo and wraps the description in the undo message.
     */
    public long isUndoActionToVersion = -1;
    public long isRedoActionToVersion = -1;
    public String userId;
    public UnveiledItems unveiledItems = null;
    public long userTime;
    public IdSelection selectionWish;
    public GuiMarker animationWish;
    public List<String> elementsToHighlight = new ArrayList<String>();
    /**
     * Transient and not written by toMap or toEncryptedJSON, so it is lost on a map or JSON round
     * trip.
     */
    public transient boolean canPassDocControllerLockForOfflineBlock = false;
    private transient boolean isPerformedBySystem = false;

    public BlockAction() {
        initUidAndTime();
    }

    /**
     * The list is filled with the DeepCopier's adds first, then its updates, then its deletes.
     */
    public BlockAction(DeepCopier dm) {
        initUidAndTime();
        addFromDataModel(dm);
    }

    public BlockAction(ActionDescr description) {
        this.description = description;
        initUidAndTime();
    }

    public BlockAction(ActionDescr description, DeepCopier dm) {
        this.description = description;
        initUidAndTime();
        addFromDataModel(dm);
    }

    public BlockAction(ActionDescr description, DeepCopier dm, FuzData... elementsToHighlight) {
        this.description = description;
        initUidAndTime();
        addFromDataModel(dm);
        addHighlights(elementsToHighlight);
    }

    public BlockAction(ActionDescr description, DeepCopier dm, Collection<? extends FuzData> elementsToHighlight) {
        this.description = description;
        initUidAndTime();
        addFromDataModel(dm);
        addHighlights(elementsToHighlight);
    }

    public BlockAction(ActionDescr description, IdSelection selectionWish) {
        this.description = description;
        this.selectionWish = selectionWish;
        initUidAndTime();
    }

    public BlockAction(ActionDescr description, DeepCopier dm, IdSelection selectionWish) {
        this.description = description;
        this.selectionWish = selectionWish;
        initUidAndTime();
        addFromDataModel(dm);
    }

    public boolean isPerformedBySystem() {
        return isPerformedBySystem;
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public BlockAction setPerformedBySystem(boolean is) {
        this.isPerformedBySystem = is;
        return this;
    }

    /**
     * Only Add, Del and Update actions are carried over; collection actions are skipped. For
     * example, a block with one AddAction and one CollectionUpdateAction yields a change set
     * holding only the add. An update contributes its newElement only.
     */
    public DeepCopier buildChangeSet() {
        DeepCopier dm = new DeepCopier();
        for (Action action : list) {
            if (action instanceof AddAction) {
                AddAction addAction = (AddAction) action;
                dm.addAdd(addAction.element);
            } else if (action instanceof DelAction) {
                DelAction delAction = (DelAction) action;
                dm.addDelete(delAction.element);
            } else if (action instanceof UpdateAction) {
                UpdateAction updateAction = (UpdateAction) action;
                dm.addUpdate(updateAction.newElement);
            }
        }
        return dm;
    }

    private void initUidAndTime() {
        // fromMap and fromJSON later overwrite this random uid with the stored one.
        this.uid = UUID.randomUUID().toString();
        userTime = System.currentTimeMillis();
    }

    /**
     * The version argument is not consulted. Keys differ from the JSON form ("descr" and
     * "userTime" here, "description" and USER_TIME there), and highlights, selection and animation
     * wishes are not stored.
     */
    public HashMap<String, Object> toMap(int version) {
        HashMap<String, Object> hm = new NotOverwritableHashMap<String, Object>();
        hm.put("descr", description);
        hm.put("list", list);
        hm.put("uid", uid);
        hm.put("lastAction", lastAction);
        hm.put("version", this.version);
        hm.put("userId", userId);
        hm.put("isUnrejectable", isUnrejectable);
        hm.put("userTime", userTime);
        hm.put("hiddenAction", hiddenAction);
        if (unveiledItems != null) {
            hm.put("unveiledItems", unveiledItems);
        }
        return hm;
    }

    /**
     * The version, isUnrejectable, userTime and hiddenAction values are unboxed, so a map missing
     * any of them makes this throw a NullPointerException. A missing unveiledItems key resets the
     * field to null.
     */
    public void fromMap(HashMap<String, Object> data, int version) {
        description = (ActionDescr) data.get("descr");
        list = (List<Action>) data.get("list");
        uid = (String) data.get("uid");
        lastAction = (String) data.get("lastAction");
        this.version = (Long) data.get("version");
        this.userId = (String) data.get("userId");
        this.isUnrejectable = (Boolean) data.get("isUnrejectable");
        this.userTime = (Long) data.get("userTime");
        this.hiddenAction = (Boolean) data.get("hiddenAction");
        if (data.containsKey("unveiledItems")) {
            unveiledItems = (UnveiledItems) data.get("unveiledItems");
        } else {
            unveiledItems = null;
        }
    }

    /**
     * The DeepCopier's own order is not kept: all adds come before all updates, which come before
     * all deletes.
     */
    public void addFromDataModel(DeepCopier dm) {
        addActions(AddAction.fromDatas(dm.getAdds()));
        addActions(UpdateAction.fromElements(dm.getUpdates()));
        addActions(DelAction.fromElements(dm.getDeletes()));
    }

    /**
     * Builds a one-action block; only newElement is set on the UpdateAction, so its oldElement
     * stays unset.
     */
    public static BlockAction fromUpdate(FuzData newElement, ActionDescr argDescr, FuzData... elementsToHighlight) {
        BlockAction ba = new BlockAction();
        ba.description = argDescr;
        UpdateAction ua = new UpdateAction();
        ua.newElement = newElement;
        ba.addAction(ua);
        ba.addHighlights(elementsToHighlight);
        return ba;
    }

    /**
     * Each element is cast to FuzData, so an element of another type fails with a
     * ClassCastException.
     */
    public static BlockAction fromUpdates(Collection<Data> newElements, ActionDescr argDescr) {
        BlockAction ba = new BlockAction();
        ba.description = argDescr;
        for (Data newElement : newElements) {
            UpdateAction ua = new UpdateAction();
            ua.newElement = (FuzData) newElement;
            ba.addAction(ua);
        }
        return ba;
    }

    public void execute(Document doc) throws DocRollbackException {


        // an element may be added, updated or deleted only once per block
        List<String> elementsFound = new ArrayList<String>();
        // Ids are compared with exact, case-sensitive equality here, unlike touchesId. For
        // example, a block that adds id "a" and also deletes "a" throws before the document is
        // changed. Collection actions carry no element and are not checked.
        for (Action action : list) {
            FuzData d = null;
            if (action instanceof UpdateAction) {
                d = ((UpdateAction) action).newElement;
            } else if (action instanceof DelAction) {
                d = ((DelAction) action).element;
            } else if (action instanceof AddAction) {
                d = ((AddAction) action).element;
            }
            if (d != null) {
                if (elementsFound.contains(d.getId())) {
                    throw new DocRollbackException("Cannot add/update/delete same element twice in one BlockAction! (Element:" + d, new LinkedList());
                } else {
                    elementsFound.add(d.getId());
                }
            }
        }

        // now, execute
        LinkedList<Action> excecutedActions = new LinkedList<Action>();
        for (Action action : list) {
            try {
                // The action is recorded before it runs, so the rollback list includes the failing
                // action; if the second of three actions throws, the list holds the first two.
                excecutedActions.add(action);
                action.addTo(doc);
            } catch (Throwable ex) {
                // Any Throwable, including Errors, is rethrown as a rollback carrying only the
                // message and the actions attempted so far.
                throw new DocRollbackException(ex.getMessage(), excecutedActions);
            }
        }

        // Runs only after every action has been applied. Added and updated elements are looked up
        // again by id and passed to Serializer.updateDocument; deletes are skipped. A collection
        // update with a non-null newValue refreshes the whole document. A missing element raises
        // SerializationException2, which, unlike the rollback exception, carries no list of
        // executed actions.
        for (Action action : list) {
            Data element = null;
            if (action instanceof AddAction) {
                element = (FuzData) doc.findById(((AddAction) action).element.getId());
                if (element == null) {
                    throw new SerializationException2("Added element could not be found in document. class:" + ((AddAction) action).element.getClass().getName() + ", id:" + ((AddAction) action).element.getId());
                }
            } else if (action instanceof DelAction) {
                continue;
            } else if (action instanceof UpdateAction) {
                element = (FuzData) doc.findById(((UpdateAction) action).newElement.getId());
                if (element == null) {
                    throw new SerializationException2("Updated element could not be found in document. class:" + ((UpdateAction) action).newElement.getClass().getName() + ", id:" + ((UpdateAction) action).newElement.getId());
                }
            } else if (action instanceof CollectionUpdateAction) {
                // no document resurrecting or deleting to be done here, only updating the document
                if(((CollectionUpdateAction) action).newValue!=null) {
                    element = doc;
                }
            }
            if (element != null) {
                Serializer.updateDocument(element, doc);
            }
        }
    }

    public void undo(Document doc) {
        // Removal runs in reverse, so a later action that depends on an earlier one is reverted
        // first.
        for (int i = list.size() - 1; i >= 0; i--) {
            Action action = list.get(i);
            action.removeFrom(doc);
        }

        // After removal, restored deletes and reverted updates are looked up by id and refreshed.
        // Adds are skipped because their element is no longer in the document.
        for (Action action : list) {
            FuzData element = null;
            if (action instanceof AddAction) {
                continue;
            } else if (action instanceof DelAction) {
                element = (FuzData) doc.findById(((DelAction) action).element.getId());
            } else if (action instanceof UpdateAction) {
                element = (FuzData) doc.findById(((UpdateAction) action).oldElement.getId());
            }
            Serializer.updateDocument(element, doc);
        }
    }

    /**
     * Only the description is encrypted here, with a NullKey when the key is null or a UserKeySSL.
     * Each action gets the original argDocKey and deep=false whatever deep is. The version is
     * written as a string, and isUnrejectable is written only when true.
     */
    public JSONObject toEncryptedJSON(KeyInterface argDocKey, boolean deep, boolean onlyElementsforServer, ProgressTracker progress) throws DataException {
        JSONObject jsonObject = new JSONObject();
        try {
            final KeyInterface useKey;
            if (argDocKey == null || argDocKey instanceof UserKeySSL) {
                useKey = new NullKey();
            } else {
                useKey = argDocKey;
            }

            JSONObject descriptionJSONObject = (JSONObject) Serializer.serialize(description, true);
            jsonObject.put("description", useKey.encrypt(descriptionJSONObject.toString()));

            JSONArray jsonArray = new JSONArray();
            int count = 0;
            for (Action action : list) {
                if (progress != null) {
                    // Reports the fraction done before each action; with 4 actions it reports 0,
                    // 0.25, 0.5 and 0.75, then complete.
                    progress.update(1.0f * (1.0f / list.size() * count), "Encrypting (" + count + " / " + list.size() + " ) ");
                }
                jsonArray.put(action.toJson(argDocKey, false, onlyElementsforServer));
                count++;
            }
            if (progress != null) {
                progress.complete("Encrypting Done");
            }
            jsonObject.put("_list", jsonArray);
            jsonObject.put("uid", uid);
            jsonObject.put("userId", userId);
            jsonObject.put("lastAction", lastAction);
            jsonObject.put("version", version + "");
            jsonObject.put(USER_TIME, userTime);
            jsonObject.put("hiddenAction", hiddenAction);
            jsonObject.put("elementsToHighlight", Serializer.serialize(elementsToHighlight, deep));
            if (isUnrejectable) {
                jsonObject.put("isUnrejectable", true);
            }

            if (unveiledItems != null) {
                jsonObject.put(UNVEILED_ITEMS, Serializer.serialize(unveiledItems, deep));
            }
            return jsonObject;
        } catch (JSONException ex) {
            throw new JsonDataException(ex);
        }
    }

    /**
     * Reverses toEncryptedJSON using the same key choice. Optional keys keep the constructor
     * defaults when absent, except uid, which overwrites the random one.
     */
    public static BlockAction fromJSON(JSONObject jsonObject, KeyInterface argDocKey, ProgressTracker progress) throws DataException {
        try {
            final KeyInterface useKey;
            if (argDocKey == null || argDocKey instanceof UserKeySSL) {
                useKey = new NullKey();
            } else {
                useKey = argDocKey;
            }

            BlockAction result = new BlockAction();
            try {
                // If decryption or deserialization fails in any way, the raw string becomes the
                // description and the block is marked hidden. A Boolean hiddenAction key read
                // later can set it back to false.
                JSONObject ob = new JSONObject(useKey.decrypt(jsonObject.getString("description")));
                result.description = (ActionDescr) Serializer.deserialize(ob);
            } catch (Exception ex) {
                // no decryption or no element -> use json element as is
                result.description = new ActionDescr(jsonObject.getString("description"));
                result.hiddenAction = true;
            }

            result.uid = jsonObject.getString("uid");

            if (jsonObject.has("lastAction")) {
                result.lastAction = jsonObject.getString("lastAction");
            }

            if (jsonObject.has("version")) {
                // getInt in org.json also accepts the numeric string that toEncryptedJSON writes.
                result.version = jsonObject.getInt("version");
            }

            if (jsonObject.has("isUnrejectable")) {
                result.isUnrejectable = jsonObject.getBoolean("isUnrejectable");
            }

            if (jsonObject.has(USER_TIME)) {
                result.userTime = jsonObject.getLong(USER_TIME);
            }

            if (jsonObject.has("hiddenAction")) {
                Object hiddenActionObject = jsonObject.get("hiddenAction");
                // A hiddenAction value that is not a Boolean is ignored, keeping the value set
                // above.
                if (hiddenActionObject instanceof Boolean) {
                    result.hiddenAction = (Boolean) hiddenActionObject;
                }
            }

            if (jsonObject.has("userId")) {
                result.userId = jsonObject.getString("userId");
            }

            if (jsonObject.has("elementsToHighlight")) {
                result.elementsToHighlight = (List<String>) Serializer.deserialize(jsonObject.get("elementsToHighlight"));
            }

            if (jsonObject.has(UNVEILED_ITEMS)) {
                result.unveiledItems = (UnveiledItems) Serializer.deserialize(jsonObject.get(UNVEILED_ITEMS));
            }

            // getJSONArray throws when "_list" is missing, and the catch below turns that into a
            // JsonDataException.
            JSONArray jsonArray = jsonObject.getJSONArray("_list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (progress != null) {
                        progress.update(1.0f * (1.0f / jsonArray.length() * i), "Decrypting (" + i + " / " + jsonArray.length() + " ) ");
                    }
                    // Each action is decoded with the original argDocKey, not the NullKey
                    // substitute used for the description.
                    Action newAction = Action.fromJson(jsonArray.getJSONObject(i), argDocKey);
                    result.list.add(newAction);
                }
            }
            if (progress != null) {
                progress.complete("Decrypting Done");
            }
            return result;
        } catch (JSONException ex) {
            throw new JsonDataException(ex);
        }
    }

    public void addAction(Action a) {
        list.add(a);
    }

    public void addActions(Collection<? extends Action> as) {
        list.addAll(as);
    }

    @Override
    public int compareTo(Object t) {
        // Orders blocks by ascending version; a non-BlockAction argument throws a
        // ClassCastException.
        return Long.valueOf(version).compareTo(Long.valueOf(((BlockAction) t).version));
    }

    public void addHighlights(Data... elements) {
        for (Data d : elements) {
            elementsToHighlight.add(d.getId());
        }
    }

    public void addHighlights(Collection<? extends Data> elements) {
        for (Data d : elements) {
            elementsToHighlight.add(d.getId());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BlockAction for version nr.").append(version).append("\n");
        sb.append("Description: ").append(description).append("\n");
        sb.append("contains ").append(list.size()).append(" actions:").append("\n");
        for (Action action : list) {
            sb.append(action).append("\n");
        }
        return sb.toString();
    }

    public boolean isSingleProtocolCommentAdd() {
        // True only when exactly one AddAction exists and its element is a ProtocolComment; other
        // action types may be present and are not counted.
        List<AddAction> addActions = Lists.newArrayList(Iterables.filter(list, AddAction.class));
        return addActions.size() == 1 && addActions.get(0).element instanceof com.selrenix.rest.mfdata.protocol.ProtocolComment;
    }

    /**
     * For a single comment add, returns the message of the comment as currently stored in doc, not
     * the copy in the action. If doc lacks the comment or holds another type under that id, the
     * description text is used instead. An undo wraps it in the localized undo message; a redo or
     * a normal block returns it unchanged.
     */
    public String getDescriptionText(Document doc) {
        if (isSingleProtocolCommentAdd()) {
            List<AddAction> addActions = Lists.newArrayList(Iterables.filter(list, AddAction.class));
            if (addActions.size() == 1 && addActions.get(0).element instanceof ProtocolComment) {
                String id = ((ProtocolComment) addActions.get(0).element).getId();
                Data data = doc.findById(id);
                if (data instanceof ProtocolComment) {
                    return ((ProtocolComment) data).message;
                }
            }
        }
        if (isUndoActionToVersion >= 0) {
            return MessageFormat.format(Messages.get("_XRueckgaengigMachen"), description.getDescription());
        } else if (isRedoActionToVersion >= 0) {
            return description.getDescription();
        } else {
            return description.getDescription();
        }
    }

    /**
     * isAssignableFrom makes subclasses match. Only Update, Add and Del actions are examined, and
     * an UpdateAction is checked by its newElement.
     */
    public boolean involvesClass(Class clazz) {
        for (Action action : list) {
            if (action instanceof UpdateAction) {
                UpdateAction ua = (UpdateAction) action;
                if (clazz.isAssignableFrom(ua.newElement.getClass())) {
                    return true;
                }
            }
            if (action instanceof AddAction) {
                AddAction ua = (AddAction) action;
                if (clazz.isAssignableFrom(ua.element.getClass())) {
                    return true;
                }
            }
            if (action instanceof DelAction) {
                DelAction ua = (DelAction) action;
                if (clazz.isAssignableFrom(ua.element.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsAddOf(Class clazz) {
        for (Action action : list) {
            if (action instanceof AddAction) {
                AddAction ua = (AddAction) action;
                if (clazz.isAssignableFrom(ua.element.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    // checks whether this block adds, updates or deletes an element of the given class.
    public boolean touchesClass(Class cl) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (Action action : list) {
            if (action instanceof UpdateAction) {
                UpdateAction ua = (UpdateAction) action;
                if (cl.isAssignableFrom(ua.newElement.getClass())) {
                    return true;
                }
            }
            if (action instanceof AddAction) {
                AddAction ua = (AddAction) action;
                if (cl.isAssignableFrom(ua.element.getClass())) {
                    return true;
                }
            }
            if (action instanceof DelAction) {
                DelAction ua = (DelAction) action;
                if (cl.isAssignableFrom(ua.element.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    // checks whether this block adds, updates or deletes an element of any of the given classes.
    public boolean touchesAnyClass(Class[] cl) {
        for (Class c : cl) {
            if (touchesClass(c)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAddAction() {
        for (Action action : list) {
            if (action instanceof AddAction) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCollectionUpdate() {
        for (Action action : list) {
            if (action instanceof CollectionUpdateAction) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first DelAction in list order, or null if there is none.
     */
    public DelAction findDelAction() {
        for (Action action : list) {
            if (action instanceof DelAction) {
                return (DelAction) action;
            }
        }
        return null;
    }

    /**
     * The id match ignores case, so "ABC" matches an element with id "abc".
     */
    public boolean containsDelForId(String id) {
        for (Action action : list) {
            if (action instanceof DelAction) {
                if (((DelAction) action).element.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    // checks whether any add, update or delete in this block concerns the element with the given id
    public boolean touchesId(String id) {
        for (Action action : list) {
            if (action instanceof UpdateAction) {
                UpdateAction ua = (UpdateAction) action;
                if (ua.newElement.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
            if (action instanceof AddAction) {
                AddAction ua = (AddAction) action;
                if (ua.element.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
            if (action instanceof DelAction) {
                DelAction ua = (DelAction) action;
                if (ua.element.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean deletesId(String id) {
        for (Action action : list) {
            if (action instanceof DelAction) {
                DelAction ua = (DelAction) action;
                if (ua.element.getId().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike touchesId, only UpdateActions are checked and ids must match exactly, including case.
     */
    public boolean updatesElement(FuzData object) {
        if (object == null) {
            return false;
        }
        for (Action action : list) {
            if (action instanceof UpdateAction) {
                UpdateAction ua = (UpdateAction) action;
                if (ua.newElement.getId().equals(object.getId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
