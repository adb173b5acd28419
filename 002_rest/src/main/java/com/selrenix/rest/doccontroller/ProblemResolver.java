/*
 * Checks a batch of incoming block actions against the history recorded since the oldest incoming
 * version, and executes through the document controller the groups that can be applied. The
 * constructor must run on the Swing event thread. It sorts the groups, computes a DataDiff for
 * each update and then calls resolve. resolve sorts pending history actions into added, deleted
 * and updated buckets. It then walks the groups from oldest to newest, checking each add, delete
 * and update against those buckets and against the elements already accepted in this run
 * (newElements, removedElements, updatedElements). Accepted groups are extended with deletes of
 * elements nothing links to anymore, then executed in order. When a check in applyAdd, applyDel or
 * applyUpdate throws, the groups accepted so far are executed and the exception is rethrown
 * holding only the groups that were not executed.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.Action;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.collectionupdate.BlockActionGroup;
import com.selrenix.rest.doccontroller.collectionupdate.DataDiff;
import com.selrenix.rest.doccontroller.collectionupdate.Merger;
import com.selrenix.rest.doccontroller.collectionupdate.Persistent;
import com.selrenix.serialization.DataConverter;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Serializable;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Checks incoming block actions against history actions recorded since the oldest incoming
 * version. Groups that fit are executed. On a conflict, groups already resolved are executed and a
 * BlockActionGroup is thrown with the groups that remain.
 */
public class ProblemResolver {

    /**
     * Flags passed to every getData, setData and getAnnotations call in this class, so all link
     * scans, merges and annotation lookups see the same attribute view.
     */
    protected static int dataFlags = 0;

    /**
     * Provides the history read for pending actions, the object store used for link checks and
     * element lookup, and execute, which runs the resolved groups.
     */
    protected DocController controller;
    // list of all incomming Actions
    protected List<BlockAction> blockActions;

    // List of all persessted Action that have not been added to the incomming blockactions
    protected List<BlockAction> pendingActions;

    // List of all elements that are added by pending Aktions
    protected HashSet<Data> addedElements = new HashSet<Data>();

    // List of all elements that are deleted by pending Actions
    protected HashSet<Data> deletedElements = new HashSet<Data>();

    // List of all elements that are updated by pending Actions
    protected List<UpdateAction> updateActions = new LinkedList<UpdateAction>();

    // List of Actiongroups that could be processed
    // to be executed after proccess is finished
    protected List<BlockAction> resolvedActions = new LinkedList<BlockAction>();

    // List of all elements that are added by resolved Actions
    protected List<Data> newElements = new LinkedList<Data>();
    // List of all elements that are deleted by resolved Actions
    protected List<Data> removedElements = new LinkedList<Data>();
    // List of all elements that are updated by resolved Actions
    protected List<Data> updatedElements = new LinkedList<Data>();

    /**
     * Constructor
     * Creates a new ProblemResolver Object for a list of block Action
     *
     * @param controller
     * @param blocks List of BlockActions to be controlled
     */
    public ProblemResolver(final DocController controller, final List<BlockAction> blocks) throws BlockActionGroup {
        super();

        // The thread check runs before any sorting or diffing, so on failure the caller gets its
        // list back as it was passed.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new BlockActionGroup("ProblemResolver must be in the Swing Thread", blocks);
        }
        this.blockActions = blocks;

        // sort list by version
        this.blockActions.sort(new Comparator<BlockAction>() {
            @Override
            public int compare(BlockAction o1, BlockAction o2) {
                // Long.compare orders by version without subtraction; List.sort reorders the
                // caller's list in place, because blocks is kept by reference.
                return Long.compare(o1.version, o2.version);
            }
        });

        // Gives every incoming update a DataDiff before resolve runs. A diff that cannot be built
        // aborts the whole batch with all groups, and nothing is executed.
        for (BlockAction actionGroup : this.blockActions) {
            for (Action action : actionGroup.list) {
                if (action instanceof UpdateAction) {
                    try {
                        ((UpdateAction) action).updateInfo = new DataDiff(((UpdateAction) action).oldElement, ((UpdateAction) action).newElement);
                    } catch (ActionListException e) {
                        throw new BlockActionGroup(e.getMessage(), this.blockActions);
                    }
                }
            }
        }

        // controller is assigned before resolve is called, because resolve reads
        // controller.history and controller.objects at once.
        this.controller = controller;

        // All of the work happens here: by the time the constructor returns, the resolved groups
        // have been executed; otherwise a BlockActionGroup has been thrown.
        resolve();
    }

    /**
     * Runs the complete check-and-execute pass. It relies on controller being set, and it fills
     * the pending buckets and the result lists, which start empty for a new instance.
     */
    protected void resolve() throws BlockActionGroup {

        // sort all blockactions by version to work from oldest
        blockActions = sortByVersion(blockActions);

        // cumulate all pending actions
        pendingActions = actionsSince(lowestVersion(blockActions) - 1);

        // collect added, deleted or updated Elements
        collectPending();
        // Holds the first failure thrown by applyAdd, applyDel or applyUpdate. Once it is set, the
        // group loop stops and the recovery block below runs.
        BlockActionGroup exception = null;
        // loop through all blockactions, trying to resolve them
        BlockAction actionGroup;
        blockActionsLoop:
        for (int len = blockActions.size(), index = 0; index < len; ++index) {
            actionGroup = blockActions.get(index);
            // Marks the current group as not accepted. It is set by any caught check failure or by
            // applyUpdate returning false. Only the caught failure also stops the outer loop; a
            // false result just drops this group and moves on.
            boolean elementDeleted = false;

            // An unrejectable group whose uid already appears, ignoring case, among the pending
            // history groups is skipped entirely: it is neither resolved nor treated as a failure.
            if (actionGroup.isUnrejectable && pendingActions != null) {
                // skip the block if it is already among the pending actions
                System.out.print("skojdbfsdhuf");
                System.err.print("\n !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Rejected Action UID" + actionGroup.uid);
                for (BlockAction otherActions : pendingActions) {
                    if (otherActions.uid.equalsIgnoreCase(actionGroup.uid)) {
                        System.err.print("\n !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! New Action UID" + otherActions.uid);
                        System.err.print("gefunden");

                        continue blockActionsLoop;
                    }
                }
            }

            // A fresh map for each group, passed to applyDel and applyUpdate.
            LinkedHashMap<String, Data> linkedElements = new LinkedHashMap<String, Data>();

            // Iterates over a copy because the delete branch and applyUpdate remove actions from
            // actionGroup.list during the loop; iterating the live list would throw
            // ConcurrentModificationException.
            for (Action anAction : new ArrayList<Action>(actionGroup.list)) {
                if (anAction instanceof AddAction) {
                    AddAction addAction = (AddAction) anAction;
                    // check if Element is already added
                    if (containsId(addedElements, addAction.element.getId())) {
                        // A duplicate add is thrown straight out of resolve without setting
                        // exception, so the groups resolved earlier in this run are not executed
                        // either.
                        throw new BlockActionGroup("AddAction wurde schon hinzugefügt" + addAction.element.getClass().getName(), blockActions);
                    }
                    try {
                        applyAdd(addAction);
                    } catch (BlockActionGroup ble) {
                        // The element is rejected; the break ends this group's action loop, and
                        // the outer loop then stops at the check for a non-null exception.
                        exception = ble;
                        elementDeleted = true;
                        break;
                    }
                } else if (anAction instanceof DelAction) {
                    // A delete of an element already deleted in history is removed from the group
                    // instead of failing, so the rest of the group can still apply.
                    DelAction delAction = (DelAction) anAction;
                    // check if Element is already deleted
                    if (containsId(deletedElements, delAction.element.getId())) {
                        // Element wurde schon gelöscht, lösche die Aktion aus der Liste
                        actionGroup.list.remove(anAction);
                    } else {
                        try {
                            applyDel(delAction, linkedElements);
                        } catch (BlockActionGroup ble) {
                            exception = ble;
                            elementDeleted = true;
                            break;
                        }
                    }
                } else if (anAction instanceof UpdateAction) {
                    UpdateAction updateAction = (UpdateAction) anAction;

                    try {
                        // false means the update targeted an element already deleted in history
                        // and added no new links. The update was removed from the group, the group
                        // is not accepted, and the remaining actions of the group are still
                        // checked.
                        boolean ok = applyUpdate(updateAction, actionGroup, linkedElements);
                        if (!ok) {
                            elementDeleted = true;
                        }
                    } catch (BlockActionGroup ble) {
                        exception = ble;
                        elementDeleted = true;
                        break;
                    }
                }
            }

            // at this point the Actiongroup is resolved and can be stored
            if (!elementDeleted) {
                // bekomme alle Elemente welche kein link empfangen
                for (int attempt = 0; attempt < 10000; ++attempt) {

                    // otherElements(null) returns the elements of the merged store that no other
                    // element, nor controller.objects, links to. Each one found gets a DelAction
                    // in this group and goes into removedElements, so the next pass treats it as
                    // gone. Example: the group deletes A, and only A links B, and only B links C;
                    // pass one finds B, pass two finds C, pass three finds nothing and the loop
                    // breaks. Passes are capped at 10000.
                    LinkedHashMap<String, Data> unlinkedElements = otherElements(null);

                    if (unlinkedElements == null || unlinkedElements.isEmpty()) {
                        break;
                    }
                    for (Map.Entry<String, Data> anElementEntry : unlinkedElements.entrySet()) {
                        // delete Element
                        actionGroup.addAction(new DelAction((FuzData) anElementEntry.getValue()));
                        Logger.getLogger(ProblemResolver.class.getName()).log(Level.WARNING, "Delete unlinked Element" + anElementEntry.getKey() + " Blockaction" + actionGroup.list.toString());
                        removedElements.add(anElementEntry.getValue());
                    }
                }

                // Accepted groups are only collected here; execution happens after the loop, in
                // this order.
                resolvedActions.add(actionGroup);
            } else if (exception != null) {
                // Stops at the first group whose check threw, so later groups are never examined
                // and stay in blockActions for the exception.
                break;
            }
        }

        // Executes the resolved groups in order, which were not executed yet, and removes each
        // executed group from blockActions. The first failing execution stops. The exception is
        // rethrown in every case, so the caller gets only the groups that were not executed.
        if (exception != null) {
            try {
                for (Iterator<BlockAction> ink = resolvedActions.iterator(); ink.hasNext(); ) {
                    BlockAction resolvedGroup = ink.next();
                    try {
                        // Groups run in the order they were accepted; each one that succeeds is
                        // removed from blockActions before the next is tried.
                        controller.execute(resolvedGroup, true);
                        blockActions.remove(resolvedGroup);
                    } catch (ActionListException e) {
                        Logger.getLogger(ProblemResolver.class.getName()).log(Level.WARNING, "Problemresolver excecute resolved acitons", e);
                        break;
                    }
                }
            } finally {
                // the failure is always reported with the remaining actions
                exception.setActions(blockActions);
                throw exception;
            }
        }

        // execute resolved Actions
        LinkedList<BlockAction> toRemove = new LinkedList<BlockAction>(resolvedActions);
        // toRemove starts with every resolved group and loses each one that executes, so at any
        // point it holds the failing group and all groups after it.
        for (Iterator<BlockAction> ink = resolvedActions.iterator(); ink.hasNext(); ) {
            BlockAction resolvedGroup = ink.next();
            try {
                controller.execute(resolvedGroup, true);
                toRemove.remove(resolvedGroup);
            } catch (ActionListException e) {
                // On a failure the failing group has not been removed, so this holds and the throw
                // lists that group plus every later resolved group; the groups already executed
                // are not in it.
                if (!toRemove.isEmpty()) {
                    throw new BlockActionGroup("Problemresolver cant excecute resolved actons", toRemove);
                }
            }
        }
    }

    /**
     * Returns the smallest version and also requires that versions, in list order, rise by exactly
     * one. Example: 5, 6, 7 returns 5; 5, 7 throws at 7, as does a repeated 5, 5. An empty list
     * returns -1. Because resolve sorts first, minVal ends up being the first element's version.
     */
    protected long lowestVersion(List<BlockAction> blockActions2) throws BlockActionGroup {
        long minVal = -1;
        long lastVal = -1;

        for (BlockAction block : blockActions2) {
            if (minVal < 0 || minVal > block.version) {
                minVal = block.version;
            }
            if (lastVal == -1) {
                lastVal = block.version;
            } else {
                if (block.version == lastVal + 1) {
                    lastVal = block.version;
                } else {
                    throw new BlockActionGroup("Actions dont follow the right order", blockActions2);
                }
            }


        }

        return minVal;
    }

    /**
     * Called with the lowest version minus one; a negative value yields null. Example: an oldest
     * incoming version of 0 gives -1 and thus null, as does an empty batch (-1 - 1 = -2). A null
     * result leaves all three pending buckets empty.
     */
    protected List<BlockAction> actionsSince(long lowestVersion2) {
        if (lowestVersion2 >= 0) {
            return controller.history.getActions(lowestVersion2, -1, false);
        }
        return null;
    }

    /**
     * Flattens the pending history groups into the three buckets. Added and deleted elements go
     * into HashSets, so elements equal by equals collapse into one; updates keep their history
     * order.
     */
    protected void collectPending() {
        if (pendingActions == null || pendingActions.isEmpty()) {
            return;
        }
        for (BlockAction anAction : pendingActions) {
            for (Action bAction : anAction.list) {
                if (bAction instanceof AddAction) {
                    addedElements.add(((AddAction) bAction).element);
                } else if (bAction instanceof DelAction) {
                    deletedElements.add(((DelAction) bAction).element);
                } else if (bAction instanceof UpdateAction) {
                    updateActions.add((UpdateAction) bAction);
                }
            }
        }
    }


    // collect all updates for an element
    protected LinkedList<UpdateAction> updatesFor(String elementId) {
        // Returns null, not an empty list, when no pending update has a newElement with this id
        // (ignoring case); applyUpdate reads null as "first update of this element". Resolved
        // updates from this run are appended only when at least one pending update matched. The
        // list holds pending updates newest first, followed by resolved updates newest first.
        LinkedList<UpdateAction> updates = null;

        // check Collected PendingActions
        ListIterator<UpdateAction> lit = updateActions.listIterator(updateActions.size());
        while (lit.hasPrevious()) {
            UpdateAction action = lit.previous();
            if (action.newElement != null && action.newElement.getId().equalsIgnoreCase(elementId)) {
                if (updates == null) {
                    updates = new LinkedList<UpdateAction>();
                }
                updates.add(action);
            }
        }

        // hole alle vorangegangenen Updates
        if (updates != null && !updates.isEmpty()) {
            ListIterator<BlockAction> it = resolvedActions.listIterator(resolvedActions.size());
            while (it.hasPrevious()) {
                BlockAction actions = it.previous();
                for (Action anAkction : actions.list) {
                    if (anAkction instanceof UpdateAction) {
                        UpdateAction action = (UpdateAction) anAkction;
                        if (action.newElement != null && action.newElement.getId().equalsIgnoreCase(elementId)) {
                            if (updates == null) {
                                updates = new LinkedList<UpdateAction>();
                            }
                            updates.add(action);
                        }
                    }
                }
            }
        }

        return updates;
    }

    protected void prepareOldElement(UpdateAction action, LinkedList<UpdateAction> updates) {
        new UpdateAction();
        Data old = null;
        if (updates != null && !updates.isEmpty()) {
            old = (Data) DataConverter.convert((Serializable) updates.getLast().newElement);
        } else {
            old = (Data) DataConverter.convert((Serializable) action.oldElement);
        }
    }


    /**
     * Combines the newValues of every given update's diff into one map. A later entry overwrites
     * an earlier one for the same key, so with the newest-first order from updatesFor the oldest
     * update's value ends up stored. Returns an empty map for null or empty input.
     */
    protected HashMap<String, Object> collectUpdatedValues(LinkedList<UpdateAction> updates) {
        HashMap<String, Object> updateValues = new HashMap<String, Object>();
        if (updates == null || updates.isEmpty()) {
            return updateValues;
        }
        for (UpdateAction anAction : updates) {
            if (anAction.updateInfo != null && anAction.updateInfo.newValues != null && !anAction.updateInfo.newValues.isEmpty()) {
                for (String fKey : anAction.updateInfo.newValues.keySet()) {
                    updateValues.put(fKey, anAction.updateInfo.newValues.get(fKey));
                }
            }
        }
        return updateValues;
    }

    /**
     * Accepts the added element into newElements unless one of its links points to an element
     * deleted in history.
     */
    private void applyAdd(AddAction addAction) throws BlockActionGroup {
        // check whether the element links to a deleted element
        LinkedHashSet<String> addData = linkIdsOf(addAction.element);

        if (linksToDeleted(addAction.element)) {
            throw new BlockActionGroup("AddAction Element links to Deleted Element" + addAction.element.getClass().getName(), blockActions);
        } else {
            newElements.add(addAction.element);
        }
    }

    /**
     * Refuses the delete when an element added in history links to the element being deleted
     * (compared by id, ignoring case).
     */
    private void applyDel(DelAction delAction, LinkedHashMap<String, Data> linkedElements) throws BlockActionGroup {
        // Prüfe ob ein Element einer AddAction auf das Element verlinkt
        for (Data addElement : addedElements) {
            if (linksTo(addElement, delAction.element.getId())) {
                throw new BlockActionGroup("DelAction Element " + delAction.element.getClass().getName() + " is Linked by AddAction", blockActions);
            }
        }

        // Prüfe links in allen UpdateActiones
        for (Iterator<?> it = updateActions.iterator(); it.hasNext(); ) {
            Data updateElement = (Data) it.next();
            if (linksTo(updateElement, delAction.element.getId())) {
                throw new BlockActionGroup("DelAction Element " + delAction.element.getClass().getName() + " is Linked by UpdateAction", blockActions);
            }
        }

        // Once recorded here, later link checks, findElement and otherElements treat the element
        // as gone.
        removedElements.add(delAction.element);
    }

    /**
     * Returns true when the update is accepted, possibly after rewriting newElement with merged
     * attributes. Returns false when the target was deleted in history and the update adds no
     * links. Throws a BlockActionGroup with all incoming groups on any conflict.
     */
    protected boolean applyUpdate(UpdateAction updateAction, BlockAction currentBlock, LinkedHashMap<String, Data> linkedElements) throws BlockActionGroup {


        if (updateAction.newElement == null) {
            throw new BlockActionGroup("UpdateAction on NULL Element", blockActions);
        }

        // The element was deleted by a pending action, so this update is removed from its group
        // before the link comparison.
        if (containsId(deletedElements, updateAction.newElement.getId())) {

            // Element ist schon in der anderen Block Actionliste zum löschen enthalten
            currentBlock.list.remove(updateAction);

            // Finde alle DataLinks die hinzugefügt wurden
            LinkedHashSet<String> removing = linkIdsOf(updateAction.oldElement);
            // Computes the ids linked by the new state but not by the old one. Example: old links
            // {a, b} and new links {a, b, c} leave {c}, so the update throws; new links {a} leave
            // an empty set, and false is returned. The toString override only numbers the ids for
            // the error message.
            LinkedHashSet<String> adding = new LinkedHashSet<String>(linkIdsOf(updateAction.newElement)) {
                @Override
                public String toString() {
                    String string = "";
                    int cnt = 0;
                    for (String aLink : this) {
                        string += cnt + " : " + aLink + " , ";
                        cnt++;
                    }
                    return string;
                }
            };
            adding.removeAll(removing);
            if (!adding.isEmpty()) {
                // dann wurde ein link hinzugefügt
                throw new BlockActionGroup("UpdateAction on deleted Element" + updateAction.newElement.getClass().getName() + " Contains new DataLinks !" + adding.toString(), blockActions);
            }

            return false;
        }

        // check there are other updates
        LinkedList<UpdateAction> updates = updatesFor(updateAction.newElement.getId());

        // prüfe ob Element ein Element enthält, welches gelöscht wurde
        linkIdsOf(updateAction.newElement);
        // An update may not introduce a reference to an element deleted in history, even when this
        // is the element's first update.
        if (linksToDeleted(updateAction.newElement)) {
            throw new BlockActionGroup("UpdateAction Element links to Deleted Element" + updateAction.newElement.getClass().getName(), blockActions);
        }

        try {
            // Rebuilds the diff from the current old and new elements, replacing the one computed
            // in the constructor; its newValues are the fields merged below.
            updateAction.updateInfo = new DataDiff(updateAction.oldElement, updateAction.newElement);
        } catch (ActionListException e) {
            throw new BlockActionGroup("UpdateAction Element Exception while creating Update Information" + updateAction.newElement.getClass().getName(), blockActions);
        }

        HashMap<String, Object> modifiedValues = updateAction.updateInfo.newValues;

        // check if the elements are allowed to be updated
        boolean isAnything = false;
        // @Persistent on the element's class allows merging of every field; otherwise only the
        // fields returned by persistentFields may be merged.
        if (updateAction.newElement.getClass().isAnnotationPresent(Persistent.class)) {
            isAnything = true;
        }

        Set<String> persistentFields = persistentFields(updateAction.newElement);

        // No pending update touched this element, so newElement is accepted exactly as sent, with
        // no merge.
        if (updates == null) {
            // dann handelt es sich um den ersten Update dieses Elements
            // trage also das Element ein, und keine Inhalte zum ändern
        } else {
            // A concurrent update of an element with no persistent declarations passes only when
            // its diff changes no values.
            if (!isAnything && persistentFields.isEmpty()) {
                // without persistent fields only updates without changed values are accepted
                if (modifiedValues.isEmpty()) {

                    updatedElements.add(updateAction.newElement);
                    return true;
                } else {
                    throw new BlockActionGroup("UpdateAction on Updated Element" + updateAction.newElement.getClass().getName(), blockActions);
                }


            } else {
                // The merge base is the latest known state of the element: null if it was removed
                // in this run; otherwise the newest updated or added element of this run, else the
                // stored object, each passed through DataConverter.convert.
                Data clonedOldData = findElement(updateAction.newElement.getId());

                if (clonedOldData == null) {
                    throw new BlockActionGroup("UpdateAction on deleted Element 2!!", blockActions);
                }

                HashMap<String, Object> clonedAttribtues = new HashMap<String, Object>(clonedOldData.getData(dataFlags));
                HashMap<String, Object> storedAttributes = collectUpdatedValues(updates);

                // Each changed field of this update is written over the base attributes; a changed
                // field that is not allowed aborts the whole update.
                for (String attKey : modifiedValues.keySet()) {
                    Object newValue = null;
                    if (isAnything || persistentFields.contains(attKey)) {
                        newValue = modifiedValues.get(attKey);
                    } else {
                        throw new BlockActionGroup("UpdateAction on Updated Element " + updateAction.newElement.getClass().getName() + " in not Allowed Field: " + attKey, blockActions);
                    }

                    boolean valueAlreadyUpdated = false;
                    if (storedAttributes.containsKey(attKey)) {
                        valueAlreadyUpdated = true;
                    }

                    // A null value clears the field in the merged attributes.
                    if (newValue == null) {
                        clonedAttribtues.put(attKey, newValue);
                    } else if (newValue instanceof Data) {
                        // A reference to an element deleted in history or removed in this run is
                        // not written, so the base value for that field stays.
                        Data datObject = (Data) newValue;

                        // wenn objekt schon gelöscht ist, dann wird nicht mehr gesetzt
                        if (containsId(deletedElements, datObject.getId()) || containsId(removedElements, datObject.getId())) {
                        } else {
                            if (valueAlreadyUpdated) {
                                clonedAttribtues.put(attKey, newValue);
                            } else {
                                clonedAttribtues.put(attKey, newValue);
                            }
                        }
                    } else if (newValue.getClass().isArray()) {
                        // Object arrays lose their entries that are Data elements deleted in
                        // history; primitive arrays are written unchanged. Example: [x, y, "s"]
                        // with y deleted becomes an Object[] holding x and "s".
                        if (!newValue.getClass().getComponentType().isPrimitive()) {
                            Object[] objs = (Object[]) newValue;
                            ArrayList<Object> updatedObjs = new ArrayList<Object>();

                            for (Object obj : objs) {
                                if (obj != null && obj instanceof Data) {
                                    Data mobj = (Data) obj;
                                    if (!containsId(deletedElements, mobj.getId())) {
                                        updatedObjs.add(obj);
                                    }
                                } else {
                                    updatedObjs.add(obj);
                                }
                            }
                            newValue = updatedObjs.toArray(new Object[updatedObjs.size()]);
                        }
                        clonedAttribtues.put(attKey, newValue);
                    } else if (newValue instanceof Merger) {
                        // Updatewerte mergen
                        Merger merger = ((Merger) newValue);
                        // A Merger combines with the base value when it accepts it; otherwise, or
                        // when the base has no value, its plain value replaces the field.
                        Object updObj = clonedAttribtues.get(attKey);
                        if (updObj != null) {
                            if (merger.accepts(updObj)) {
                                clonedAttribtues.put(attKey, ((Merger) newValue).merge(updObj));
                            } else {
                                clonedAttribtues.put(attKey, ((Merger) newValue).getValue());
                            }
                        } else {
                            clonedAttribtues.put(attKey, ((Merger) newValue).getValue());
                        }


                    } else if (newValue instanceof Collection) {
                        // Collections and maps cannot be merged field by field, so an update that
                        // changes one is rejected.
                        throw new BlockActionGroup("UpdateAction on unsupported Collection  !!" + newValue.getClass().getName() + " in " + updateAction.newElement.getClass().getName(), blockActions);
                    } else if (newValue instanceof Map) {
                        throw new BlockActionGroup("UpdateAction on unsupported Map  !!" + newValue.getClass().getName() + " in " + updateAction.newElement.getClass().getName(), blockActions);
                    } else {
                        clonedAttribtues.put(attKey, newValue);
                    }


                }
                // Writes the merged attributes back into newElement, so executing the group
                // applies the merged state instead of the sent one.
                updateAction.newElement.setData(clonedAttribtues, dataFlags);
            }
        }

        // Both the first-update path and the merged path end here, making the element visible to
        // findElement and otherElements.
        updatedElements.add(updateAction.newElement);

        return true;
    }

    /**
     * Compares the element's link ids with the ids of elements deleted in history using exact
     * string matching, unlike the case-insensitive containsId.
     */
    protected boolean linksToDeleted(Data newElement) {
        LinkedHashSet<String> addLinks = linkIdsOf(newElement);
        for (Data aDeletedElement : deletedElements) {
            if (addLinks.contains(aDeletedElement.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the ids of Data objects found one level deep in the attribute map: direct values,
     * collection items, map keys and map values, and object-array entries. Deeper nesting is not
     * followed, and primitive arrays are skipped.
     */
    protected LinkedHashSet<String> linkIdsOf(Data newElement) {
        LinkedHashSet<String> linkIds = new LinkedHashSet<String>();

        HashMap<String, Object> data = newElement.getData(dataFlags);
        for (Object obj : data.values()) {
            if (obj == null) {
                continue;
            }
            if (obj instanceof Data) {
                linkIds.add(((Data) obj).getId());
            } else if (obj instanceof Collection) {
                for (Object mo : ((Collection<?>) obj)) {
                    if (mo instanceof Data) {
                        linkIds.add(((Data) mo).getId());
                    }
                }
            } else if (obj instanceof Map) {
                Map<?, ?> mapObj = ((Map<?, ?>) obj);
                for (Object mo : mapObj.keySet()) {
                    if (mo instanceof Data) {
                        linkIds.add(((Data) mo).getId());
                    }
                    if (mapObj.get(mo) instanceof Data) {
                        linkIds.add(((Data) mapObj.get(mo)).getId());
                    }
                }
            } else if (obj.getClass().isArray() && !obj.getClass().getComponentType().isPrimitive()) {
                Object[] arrt = (Object[]) obj;
                for (int arrIndex = 0; arrIndex < arrt.length; ++arrIndex) {
                    if (arrt[arrIndex] instanceof Data) {
                        linkIds.add(((Data) arrt[arrIndex]).getId());
                    }
                }
            }
        }

        return linkIds;
    }

    /**
     * Linear scan that returns the first element whose id matches ignoring case, or null if none
     * does.
     */
    protected static Data findById(Collection<Data> dataObjects, String id) {
        for (Data data : dataObjects) {
            if (data.getId().equalsIgnoreCase(id)) {
                return data;
            }
        }
        return null;
    }

    protected static boolean containsId(Collection<Data> dataObjects, String id) {
        if (findById(dataObjects, id) != null) {
            return true;
        }
        return false;
    }

    /**
     * Performs the same one-level scan as linkIdsOf but adds into the caller's set, so ids
     * accumulate across many elements.
     */
    protected void addLinkIds(LinkedHashSet<String> containedIds, Data newElement) {
        HashMap<String, Object> data = newElement.getData(dataFlags);
        for (Object obj : data.values()) {
            if (obj == null) {
                continue;
            }
            if (obj instanceof Data) {
                containedIds.add(((Data) obj).getId());
            } else if (obj instanceof Collection) {
                for (Object mo : ((Collection<?>) obj)) {
                    if (mo instanceof Data) {
                        containedIds.add(((Data) mo).getId());
                    }
                }
            } else if (obj instanceof Map) {
                Map<?, ?> mapObj = ((Map<?, ?>) obj);
                for (Object mo : mapObj.keySet()) {
                    if (mo instanceof Data) {
                        containedIds.add(((Data) mo).getId());
                    }
                    if (mapObj.get(mo) instanceof Data) {
                        containedIds.add(((Data) mapObj.get(mo)).getId());
                    }
                }
            } else if (obj.getClass().isArray() && !obj.getClass().getComponentType().isPrimitive()) {
                Object[] arrt = (Object[]) obj;
                for (int arrIndex = 0; arrIndex < arrt.length; ++arrIndex) {
                    if (arrt[arrIndex] instanceof Data) {
                        containedIds.add(((Data) arrt[arrIndex]).getId());
                    }
                }
            }
        }
    }

    /**
     * Scans like linkIdsOf but stops at the first match, ignoring case. For maps only the values
     * are checked, not the keys.
     */
    protected boolean linksTo(Data newElement, String id) {
        HashMap<String, Object> data = newElement.getData(dataFlags);
        for (Object b : data.values()) {
            if (b == null) {
                continue;
            }

            if (b instanceof Data) {
                if (id.equalsIgnoreCase(((Data) b).getId())) {
                    return true;
                }
            } else if (b instanceof Collection) {
                for (Object mo : ((Collection<?>) b)) {
                    if (mo instanceof Data && id.equalsIgnoreCase(((Data) mo).getId())) {
                        return true;
                    }
                }
            } else if (b instanceof Map) {
                Map<?, ?> mapObj = ((Map<?, ?>) b);
                for (Object obj : mapObj.keySet()) {
                    if (mapObj.get(obj) instanceof Data && id.equalsIgnoreCase(((Data) mapObj.get(obj)).getId())) {
                        return true;
                    }
                }
            } else if (b.getClass().isArray() && !b.getClass().getComponentType().isPrimitive()) {
                Object[] arrt = (Object[]) b;
                for (int arrIndex = 0; arrIndex < arrt.length; ++arrIndex) {
                    if (arrt[arrIndex] instanceof Data && id.equalsIgnoreCase(((Data) arrt[arrIndex]).getId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Gathers every stored object and every element added in this run that links to the id.
     */
    protected LinkedHashSet<Data> findAllById(String id) {
        LinkedHashSet<Data> containedIds = new LinkedHashSet<Data>();

        // DurchIterien des Speichers der laufenden session
        LinkedHashMap<String, Data> checkStore = new LinkedHashMap<String, Data>(controller.objects.getAllObjects());
        for (Map.Entry<String, Data> entrySet : checkStore.entrySet()) {
            if (linksTo(entrySet.getValue(), id)) {
                containedIds.add(entrySet.getValue());
            }
        }

        // DurchIterieren von allen neuen Elementen
        for (Data newElement : newElements) {
            if (linksTo(newElement, id)) {
                containedIds.add(newElement);
            }
        }

        return containedIds;
    }

    /**
     * Returns true when some element other than newElement links to the id. Example: linkers {E,
     * F} with newElement E raise the minimum to 2, and 2 >= 2 gives true; linkers {E} alone give
     * false.
     */
    protected boolean hasOtherWithId(Data newElement, String id) {
        // find all data which link to this id
        LinkedHashSet<Data> containedIds = findAllById(id);

        int minimumMatches = 1;

        for (Data containedData : containedIds) {
            if (containedData.getId().equalsIgnoreCase(newElement.getId())) {
                minimumMatches = 2;
            }
        }

        if (containedIds.size() >= minimumMatches) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the store as it would look after this run: the stored objects, overlaid by id with
     * added and updated elements, minus removed elements and the given element. It then collects
     * every id linked from that view and from controller.objects itself, and returns, in store
     * order, the entries whose key no one links to.
     */
    protected LinkedHashMap<String, Data> otherElements(Data newElement) {
        LinkedHashSet<String> list = new LinkedHashSet<String>();

        // create copy of Controller objects
        LinkedHashMap<String, Data> checkStore = new LinkedHashMap<String, Data>(controller.objects.getAllObjects());

        for (Data element : newElements) {
            checkStore.put(element.getId(), element);
        }
        for (Data element : updatedElements) {
            checkStore.put(element.getId(), element);
        }
        for (Data element : removedElements) {
            if (checkStore.containsKey(element.getId())) {
                checkStore.remove(element.getId());
            }
        }

        if (newElement != null && checkStore.containsKey(newElement.getId())) {
            checkStore.remove(newElement.getId());
        }

        LinkedHashSet<String> currentIds = new LinkedHashSet<String>();

        for (Map.Entry<String, Data> entrySet : checkStore.entrySet()) {
            addLinkIds(currentIds, entrySet.getValue());

        }

        addLinkIds(currentIds, controller.objects);

        LinkedList<String> unusedKeys = new LinkedList<String>(checkStore.keySet());
        unusedKeys.removeAll(currentIds);

        LinkedHashMap<String, Data> restored = new LinkedHashMap<String, Data>();

        for (String key : unusedKeys) {
            restored.put(key, checkStore.get(key));
        }


        return restored;
    }

    /**
     * Searches removed elements first, so an element removed in this run yields null even if it
     * was updated earlier. Otherwise the newest updated element wins, then the newest added one,
     * then the stored object.
     */
    private Data findElement(String elementId) {

        for (ListIterator<Data> it = removedElements.listIterator(removedElements.size()); it.hasPrevious(); ) {
            Data looped = it.previous();
            if (looped.getId().equalsIgnoreCase(elementId)) {
                return null;
            }
        }

        for (ListIterator<Data> it = updatedElements.listIterator(updatedElements.size()); it.hasPrevious(); ) {
            Data looped = it.previous();
            if (looped.getId().equalsIgnoreCase(elementId)) {
                return (Data) DataConverter.convert((Serializable) looped);
            }
        }

        for (ListIterator<Data> it = newElements.listIterator(newElements.size()); it.hasPrevious(); ) {
            Data looped = it.previous();
            if (looped.getId().equalsIgnoreCase(elementId)) {
                return (Data) DataConverter.convert((Serializable) looped);
            }
        }

        Data storedElement = controller.objects.getElementById(elementId);

        if (storedElement != null) {
            return (Data) DataConverter.convert((Serializable) storedElement);
        }
        return null;

    }


    /**
     * Sorts the given list in place by ascending version and returns the same list, which resolve
     * assigns back to blockActions.
     */
    public static List<BlockAction> sortByVersion(List<BlockAction> actions) {

        class VersionComparator implements Comparator<BlockAction> {

            public VersionComparator() {

            }

            @Override
            public int compare(BlockAction o1, BlockAction o2) {
                Long diff = o1.version - o2.version;
                if (diff != null) {
                    return diff.intValue();
                }

                return 0;
            }

        }
        Collections.sort(actions, new VersionComparator());

        return actions;
    }


    public static Set<String> persistentFields(Data updatedData) {
        HashMap<String, List<Annotation>> annotations = updatedData.getAnnotations(dataFlags);

        LinkedHashSet<String> persistentFields = new LinkedHashSet<String>();

        for (Map.Entry<String, List<Annotation>> anEntry : annotations.entrySet()) {
            for (Annotation anAnnotation : anEntry.getValue()) {
                if (anAnnotation.annotationType().equals(Persistent.class)) {
                    persistentFields.add(anEntry.getKey());
                    // at least one persitent annotation
                    break;
                }
            }
        }

        return persistentFields;

    }

}
