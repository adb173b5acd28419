/*
 * Reconciles a batch of incoming block actions with the actions the document history already holds
 * from the batch's first version on, then applies the accepted blocks through the controller. The
 * constructor must run on the Swing event thread. It sorts the batch, computes an element diff for
 * each update and calls resolve. resolve indexes the history's adds, deletes and updates and walks
 * the batch in version order, rejecting conflicting links, dropping deletes the history already
 * made and merging updates field by field where Tracked annotations allow. Accepted blocks gain
 * deletes for elements no longer referenced and are queued, while addedData, deletedData and
 * updatedData form the pending view of each element. When an apply step throws, the blocks
 * accepted so far go to the controller and the exception is rethrown; otherwise all accepted
 * blocks are applied at the end.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.FuzData;
import com.selrenix.rest.data.actions.Action;
import com.selrenix.rest.data.actions.AddAction;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.data.actions.DelAction;
import com.selrenix.rest.data.actions.UpdateAction;
import com.selrenix.rest.doccontroller.diff.BlockActionsException;
import com.selrenix.rest.doccontroller.diff.CollectionUpdate;
import com.selrenix.rest.doccontroller.diff.ElementDiff;
import com.selrenix.rest.doccontroller.diff.Tracked;
import com.selrenix.serialization.Serializer;
import com.selrenix.serialization.data.Data;
import com.selrenix.serialization.data.Serializable;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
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

public class ProblemResolver {

    /**
     * Mode passed to every getFields, setFields and getFieldAnnotations call; being static, it is
     * shared by all resolvers, including the static getConcurrentFields.
     */
    protected static int fieldMode = 0;
    /**
     * Receives the accepted blocks and supplies the history and the current document elements.
     */
    protected DocController controller;

    protected List<BlockAction> actions; // Alle Actions  nach Version geordnet
    protected List<BlockAction> newActions; // Actions aus der History ab der ersten Version
    /**
     * Filled only by indexNewActions from the history, these three collections are the concurrent
     * changes the batch is checked against; with no history they stay empty and every check
     * against them passes.
     */
    protected HashSet<Data> addedElements = new HashSet<>();
    protected HashSet<Data> deletedElements = new HashSet<>();
    protected List<UpdateAction> updateActions = new LinkedList<>();
    /**
     * Blocks that passed all checks, in version order; applied at the end, or before rethrowing
     * when a later block fails.
     */
    protected List<BlockAction> resolvedActions = new LinkedList<>();
    /**
     * Effects of the accepted actions so far, appended in processing order so the newest entry for
     * an id is the last one; findElement and findUnlinked read them as the pending state on top of
     * the document.
     */
    protected List<Data> addedData = new LinkedList<>();
    protected List<Data> deletedData = new LinkedList<>();
    protected List<Data> updatedData = new LinkedList<>();

    /**
     * The whole resolution runs inside the constructor, so a constructed instance has already
     * applied its blocks. The passed list is sorted in place and kept as actions, so the caller's
     * list also sees the reordering and, on failure, the removal of the applied blocks.
     */
    public ProblemResolver(DocController docController, List<BlockAction> blockActions) throws BlockActionsException {

        if (!SwingUtilities.isEventDispatchThread()) {
            throw new BlockActionsException("ProblemResolver must be in the Swing Thread", blockActions);
        }
        actions = blockActions;
        Collections.sort(actions, new Comparator<BlockAction>() {

            public int compare(BlockAction o1, BlockAction o2) {

                return Long.compare(o1.version, o2.version);
            }

        });

        // Diff für jede UpdateAction erzeugen
        for (BlockAction ba : actions) {
            for (Action a : ba.list) {
                if (a instanceof UpdateAction) {
                    // Computed here so every update carries updateInfo before any history lookup;
                    // a failing diff aborts the whole batch before anything is checked or applied.
                    try {
                        ((UpdateAction) a).updateInfo = (new ElementDiff(((UpdateAction) a).oldElement, ((UpdateAction) a).newElement));
                    } catch (DocRollbackException ex) {
                        throw new BlockActionsException(ex.getMessage(), actions);
                    }
                }
            }
        }
        // Set only after the diffs; resolve needs it for the history and document lookups.
        this.controller = docController;
        resolve();

    }

    /**
     * A block is accepted only if every action in it passes, so acceptance is all or nothing per
     * block, and blocks accepted before the first failure are still applied.
     */
    protected void resolve() throws BlockActionsException {

        actions = sortByVersion(actions);
        // Throws unless the versions are consecutive, so after this call firstVersion is the
        // version of the first block.
        long firstVersion = checkVersionOrder(actions);
        // For a first version of 5 this passes 4. A first version of 0 passes -1 and an empty
        // batch -2, so newActions becomes null.
        newActions = loadActionsSince(firstVersion - 1);

        // die neuen Elemente indizieren 
        indexNewActions();
        // Keeps the exception of the failing apply step so the branch after the action loop can
        // hand over the accepted blocks before rethrowing it.
        BlockActionsException lastException = null;

        // alle Blockactions nach Versionen geordnet durchgehen
        l1:
        for (BlockAction ba : actions) {

            boolean isOk = true;

            // A block marked unrejectable whose uid, compared ignoring case, already appears in
            // the history is skipped entirely: it is neither checked nor queued again. Without
            // history, or without the mark, it is checked like any other block.
            if (ba.isUnrejectable && newActions != null) {

                System.out.print("skojdbfsdhuf");
                System.err.print("\n !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Rejected Action UID" + ba.uid);

                for (BlockAction newa : newActions) {

                    if (newa.uid.equalsIgnoreCase(ba.uid)) {

                        System.err.print("\n !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! New Action UID" + newa.uid);
                        System.err.print("gefunden");
                        continue l1;
                    }

                }
            }
            // Passed into applyDelete and applyUpdate, but replaced by the result of findUnlinked
            // in the cleanup loop below.
            LinkedHashMap<String, Data> deleteUnlinkedElements = new LinkedHashMap<>();

            // Kopie, weil ba.list in der Schleife verändert wird
            for (Action a : new ArrayList<>(ba.list)) {

                if (a instanceof AddAction) {

                    // An add whose id the history also added is rejected by a direct throw outside
                    // the catch below, so it leaves resolve without handing resolvedActions to the
                    // controller.
                    AddAction aa = (AddAction) a;
                    // hinzufügen fehlgeschlagen, wenn schon existiert
                    if (containsId(this.addedElements, aa.element.getId())) {
                        throw new BlockActionsException("AddAction wurde schon hinzugefügt" + aa.element.getClass().getName(), actions);
                    }
                    try {
                        // A failure here stops the block's remaining actions and sends the block
                        // to the failure branch after the loop.
                        applyAdd(aa);
                    } catch (BlockActionsException ex) {

                        lastException = ex;
                        isOk = false;
                        break;
                    }

                } else if (a instanceof DelAction) {
                    DelAction ad = (DelAction) a;

                    // An element the history has already deleted needs no second delete; the
                    // action is removed from the block itself, so the applied block no longer
                    // carries it.
                    if (containsId(deletedElements, ad.element.getId())) {
                        ba.list.remove(a);

                        continue;
                    }
                    try {
                        // On success the element is recorded in deletedData, which hides it from
                        // findUnlinked and findElement.
                        applyDelete(ad, deleteUnlinkedElements);

                    } catch (BlockActionsException ex) {

                        lastException = ex;
                        isOk = false;
                        break;

                    }

                } else if (a instanceof UpdateAction) {
                    UpdateAction ua = (UpdateAction) a;
                    try {
                        // false means the target was deleted in the history and the update was
                        // dropped. Unlike an exception it does not stop the loop, but the block is
                        // then neither accepted nor reported: with isOk false and lastException
                        // null, neither branch below runs.
                        if (!applyUpdate(ua, ba, deleteUnlinkedElements)) {

                            isOk = false;

                        }

                    } catch (BlockActionsException ex) {

                        lastException = ex;
                        isOk = false;
                        break;
                    }
                }
            }

            // Each cleanup round asks findUnlinked for pending elements nobody references, appends
            // a DelAction for each to this block and records it in deletedData, so the next round
            // sees them gone. Example: if the block removed the only link to C and only C linked
            // D, round one deletes C, round two D, and round three finds none and stops; at most
            // 10000 rounds run.
            if (isOk) {
                // Unverlinkte Elemente löschen
                for (int i = 0; i < 10000; i++) {
                    deleteUnlinkedElements = findUnlinked(null);

                    if (deleteUnlinkedElements == null || deleteUnlinkedElements.isEmpty()) {
                        break;
                    }
                    for (Map.Entry<String, Data> unlinked : deleteUnlinkedElements.entrySet()) {
                        ba.addAction(new DelAction((FuzData) unlinked.getValue()));
                        Logger.getLogger(ProblemResolver.class.getName()).log(Level.WARNING, "Delete unlinked Element" + unlinked.getKey() + " Blockaction" + ba.list.toString());
                        deletedData.add(unlinked.getValue());

                    }

                }

                // Queued, not applied; the controller receives it after the whole batch or when a
                // later block fails.
                resolvedActions.add(ba);

            } else if (lastException != null) {

                // Accepted blocks reach the controller before the failure is reported, and each
                // applied one is removed from actions, so the exception carries only blocks not
                // applied. A DocRollbackException here is only logged, and the finally rethrows
                // lastException in every case.
                try {
                    if (!resolvedActions.isEmpty()) {
                        for (BlockAction b : resolvedActions) {

                            controller.addAction(b);
                            actions.remove(b);

                        }

                    }

                } catch (DocRollbackException ex) {
                    Logger.getLogger(ProblemResolver.class.getName()).log(Level.WARNING, "Problemresolver excecute resolved acitons", ex);

                } finally {
                    lastException.setBlockActions(actions);
                    throw lastException;
                }

            }

        }
        // restAct holds the blocks not yet applied. When addActionInternal fails, the failing
        // block is still in restAct, so the list is never empty there and the exception carries
        // that block and every later one, while the earlier blocks stay applied.
        LinkedList<BlockAction> restAct = new LinkedList<>(resolvedActions);
        for (BlockAction b : resolvedActions) {

            try {
                controller.addActionInternal(b, true);
                restAct.remove(b);

            } catch (DocRollbackException ex) {
                if (!restAct.isEmpty()) {
                    throw new BlockActionsException("Problemresolver cant excecute resolved actons", restAct);
                }
            }
        }

    }

    /**
     * Returns the smallest version and requires each version to be exactly one above the previous
     * one in list order. Example: 5, 6, 7 returns 5; 5, 7 or a repeated 5, 5 throws; an empty list
     * returns -1.
     */
    protected long checkVersionOrder(List<BlockAction> list) throws BlockActionsException {
        long first = -1;
        long last = -1;
        for (BlockAction a : list) {
            if (first < 0 || first > a.version) {
                first = a.version;
            }
            if (last == -1) {
                last = a.version;
            } else if (a.version == last + 1) {
                last = a.version;
            } else {
                throw new BlockActionsException("Actions dont follow the right order", list);
            }
        }
        return first;
    }

    /**
     * Returns null rather than an empty list for a negative version; indexNewActions and the
     * unrejectable check in resolve both handle null.
     */
    protected List<BlockAction> loadActionsSince(long fromVersion) {

        if (fromVersion >= 0) {
            // neueste Actions nach Version Holen
            return controller.history.getActionsSince(fromVersion, -1, false);
        }
        return null;
    }

    /**
     * Sorts the history's actions into the three concurrent-change collections, keeping their
     * history order.
     */
    protected void indexNewActions() {

        if (newActions != null && !newActions.isEmpty()) {    // index new Elements

            for (BlockAction ba : newActions) {
                for (Action a : ba.list) {
                    if (a instanceof AddAction) {

                        addedElements.add(((AddAction) a).element);

                    } else if (a instanceof DelAction) {

                        deletedElements.add(((DelAction) a).element);
                    } else if (a instanceof UpdateAction) {

                        updateActions.add((UpdateAction) a);
                    }

                }
            }
        }

    }

    /**
     * Returns the updates that touched the id, newest first from the history and then newest first
     * from the accepted blocks, or null when the history has none. Accepted blocks are searched
     * only after a history match, so an id updated only inside this batch yields null and
     * applyUpdate treats it as uncontested.
     */
    protected LinkedList<UpdateAction> getConcurrentUpdates(String id) {

        LinkedList<UpdateAction> retList = null;

        // Look in new Updates since firstversion 
        ListIterator<UpdateAction> li = updateActions.listIterator(updateActions.size());
        while (li.hasPrevious()) {
            UpdateAction ua = li.previous();
            if (ua.newElement != null && ua.newElement.getId().equalsIgnoreCase(id)) {
                if (retList == null) {
                    retList = new LinkedList<>();
                }
                retList.add(ua);

            }

        }
        if (retList == null || retList.isEmpty()) {
            return retList;

        } else {
            // look for resolevd updates includeing this id
            ListIterator<BlockAction> lb = resolvedActions.listIterator(resolvedActions.size());
            while (lb.hasPrevious()) {

                BlockAction ba = lb.previous();
                for (Action a : ba.list) {
                    if (a instanceof UpdateAction) {
                        UpdateAction ua = (UpdateAction) a;
                        if (ua.newElement != null && ua.newElement.getId().equalsIgnoreCase(id)) {
                            if (retList == null) {
                                retList = new LinkedList<>();
                            }
                            retList.add(ua);

                        }
                    }
                }
            }

        }

        return retList;

    }

    // Erzeugt eine Kopie des letzten Stands, ohne sie zu verwenden
    protected void refreshElement(UpdateAction ua, LinkedList<UpdateAction> concurrentActions) {

        new UpdateAction();
        Data newElement = null;
        if (concurrentActions == null || concurrentActions.isEmpty()) {

            newElement = (Data) Serializer.copy((Serializable) ua.oldElement);
        } else {

            // frisch kopieren
            newElement = (Data) Serializer.copy((Serializable) concurrentActions.getLast().newElement);

        }

    }

    // Aktuellen Stand aus den Concurrnet Actions bermitteln
    protected HashMap<String, Object> collectChanges(LinkedList<UpdateAction> concurrentActions) {

        // With null or empty input the result is an empty map, and updates without changes add
        // nothing. applyUpdate reads only its keys, to see which fields the concurrent updates
        // touched.
        HashMap<String, Object> map = new HashMap<>();

        if (concurrentActions != null && !concurrentActions.isEmpty()) {

            for (UpdateAction ua : concurrentActions) {

                if (ua.updateInfo != null
                        && ua.updateInfo.changes != null
                        && !ua.updateInfo.changes.isEmpty()) {

                    for (String key : ua.updateInfo.changes.keySet()) {

                        // Achtung wird o üerschrieben wenn gleicher Key
                        map.put(key, ua.updateInfo.changes.get(key));

                    }
                }

            }

        }
        return map;

    }

    /**
     * Rejects an added element that references anything the history deleted; otherwise records it
     * in addedData so later deletes, unlinked scans and findElement see it.
     */
    private void applyAdd(AddAction aa) throws BlockActionsException {

        getLinkedIds(aa.element);

        if (linksToDeleted(aa.element)) {
            throw new BlockActionsException("AddAction Element links to Deleted Element" + aa.element.getClass().getName(), actions);

        }

        addedData.add(aa.element);

    }

    /**
     * Rejects the delete while an element added in the history, or a history UpdateAction checked
     * through its own fields, still references the id; linksTo compares ids ignoring case.
     */
    private void applyDelete(DelAction aa, LinkedHashMap<String, Data> deleteUnlinkedElements) throws BlockActionsException {

        // prüfen, ob neue oder geänderte Elemente auf das gelöschte Element verweisen
        for (Data d : addedElements) {

            if (this.linksTo(d, aa.element.getId())) {
                throw new BlockActionsException("DelAction Element " + aa.element.getClass().getName() + " is Linked by AddAction", actions);

            }
        }
        for (Data d : updateActions) {
            if (this.linksTo(d, aa.element.getId())) {
                throw new BlockActionsException("DelAction Element " + aa.element.getClass().getName() + " is Linked by UpdateAction", actions);

            }
        }
        deletedData.add(aa.element);

    }

    /**
     * Returns false when the history deleted the target, true when the update is accepted, and
     * throws on any conflict. When the history also changed the id, the element is rebuilt from
     * the newest known state with this update's changes merged in, and setFields writes the merged
     * fields back into ua.newElement, so the accepted block carries the merged result.
     */
    protected boolean applyUpdate(UpdateAction ua, BlockAction ba, LinkedHashMap<String, Data> deleteUnlinkedElements) throws BlockActionsException {

        if (ua.newElement == null) {
            throw new BlockActionsException("UpdateAction on NULL Element", actions);
        }
        // An update to an element the history deleted is tolerated only if it adds no new
        // references: the action is removed from the block and false returned. Example: old links
        // {A, B} and new links {A} leave nothing after removeAll, so false; new links {A, C} leave
        // {C} and throw, with the toString override printing "0 : C , ".
        if (containsId(deletedElements, ua.newElement.getId())) {
            ba.list.remove(ua);
            LinkedHashSet<String> linkedDataIdsold = getLinkedIds(ua.oldElement);
            LinkedHashSet<String> linkedDataIdsNew = new LinkedHashSet<String>(getLinkedIds(ua.newElement)) {
                @Override
                public String toString() {
                    String retString = "";
                    int count = 0;
                    for (String s1 : this) {
                        retString += count + " : " + s1 + " , ";
                        count++;
                    }
                    return retString;

                }

            };
            linkedDataIdsNew.removeAll(linkedDataIdsold);
            if (!linkedDataIdsNew.isEmpty()) {
                throw new BlockActionsException("UpdateAction on deleted Element" + ua.newElement.getClass().getName() + " Contains new DataLinks !" + linkedDataIdsNew.toString(), actions);
            }

            return false;
        }
        getLinkedIds(ua.newElement);
        // A surviving update may not point at anything the history deleted.
        if (this.linksToDeleted(ua.newElement)) {

            throw new BlockActionsException("UpdateAction Element links to Deleted Element" + ua.newElement.getClass().getName(), actions);
        }

        // concurrent updates
        LinkedList<UpdateAction> concurrentActions = getConcurrentUpdates(ua.newElement.getId());

        try {
            // Recomputed from the same old and new elements as in the constructor; its changes map
            // drives the merge below.
            ua.updateInfo = (new ElementDiff(ua.oldElement, ua.newElement));
        } catch (DocRollbackException ex) {
            throw new BlockActionsException("UpdateAction Element Exception while creating Update Information" + ua.newElement.getClass().getName(), actions);
        }

        // Tracked - annotation fn trackbale objects
        // any concurrnest chansges allowd
        HashMap<String, Object> changeMap = ua.updateInfo.changes;

        boolean allowConcurrentChanges = false;
        // Tracked on the class lets every field take concurrent changes; otherwise only fields
        // that carry Tracked, as found by getConcurrentFields, may be merged.
        if (ua.newElement.getClass().isAnnotationPresent(Tracked.class)) {

            allowConcurrentChanges = true;
        }

        //allaowed concurrend chnages
        Set allow = getConcurrentFields(ua.newElement);

        // Without concurrent updates the new element is taken as it is.
        if (concurrentActions != null) {

            // Nothing is mergeable here, so the update passes only with an empty diff, which
            // cannot overwrite the history's change.
            if (!allowConcurrentChanges
                    && allow.isEmpty()) {

                if (changeMap.isEmpty()) {
                    updatedData.add(ua.newElement);
                    return true;

                } else {

                    throw new BlockActionsException("UpdateAction on Updated Element" + ua.newElement.getClass().getName(), actions);

                }

            }

            // The base is the newest state: a delete by this batch wins, then this batch's latest
            // update, then its latest add, then the document; null means this batch deleted the
            // element.
            Data newElement = findElement(ua.newElement.getId());
            if (newElement == null) {

                throw new BlockActionsException("UpdateAction on deleted Element 2!!", actions);

            }

            // map starts from the current fields, so a key not overwritten below keeps its current
            // value, including a Data change skipped because it points at a deleted element.
            HashMap<String, Object> map = new HashMap<>(newElement.getFields(fieldMode));
            HashMap<String, Object> concurrendChanges = collectChanges(concurrentActions);
            // Every changed key must be allowed; a single disallowed field rejects the whole
            // update even when the others are tracked.
            for (String key : changeMap.keySet()) {

                // Allowed Changes
                if (!allowConcurrentChanges && !allow.contains(key)) {

                    throw new BlockActionsException("UpdateAction on Updated Element " + ua.newElement.getClass().getName() + " in not Allowed Field: " + key, actions);
                }

               
                boolean hasConcurrentChanges=  false;
                if( concurrendChanges.containsKey(key))
                {
                hasConcurrentChanges= true;}
               
                   Object changeo = changeMap.get(key);
                    if (changeo == null) {
                        map.put(key, changeo);

                    } else if (changeo instanceof Data) {

                        // A reference is kept only if its target was deleted neither in the
                        // history nor by this batch; otherwise the field keeps its current value
                        // from map.
                        Data changeData = (Data) changeo;
                        if (!containsId(deletedElements, changeData.getId()) && !containsId(deletedData, changeData.getId())) {
                            if (hasConcurrentChanges) {
                                map.put(key, changeo);
                            } else {
                                map.put(key, changeo);
                            }

                        }
                    } else if (changeo.getClass().isArray()) {

                        // Object arrays lose entries pointing at elements the history deleted,
                        // while nulls and non-Data entries stay, and the result is an Object[]
                        // whatever the original component type. Example: [A, null, X] with X
                        // deleted becomes [A, null]. Primitive arrays are stored unchanged.
                        if (!changeo.getClass().getComponentType().isPrimitive()) {
                            Object[] arr = (Object[]) changeo;
                            ArrayList arr2 = new ArrayList();
                            for (Object o : arr) {
                                if (o == null) {
                                    arr2.add(o);
                                } else if (o instanceof Data) {
                                    Data datao = (Data) o;
                                    // Verweise auf gelöschte Elemente entfernen
                                    if (!containsId(deletedElements, datao.getId())) {
                                        arr2.add(o);
                                    }
                                } else {

                                    arr2.add(o);
                                }
                            }
                            changeo = arr2.toArray(new Object[arr2.size()]);

                        }
                        map.put(key, changeo);
                    } else if (changeo instanceof CollectionUpdate) {
                        // When the update accepts the current value as its collection, the
                        // recorded change is applied onto it so concurrent additions survive;
                        // otherwise the update's own result replaces the field.
                        CollectionUpdate dataChange = (CollectionUpdate) changeo;
                        Object concurrentChange = map.get(key);
                        if (concurrentChange != null && dataChange.isCollection(concurrentChange)) {

                            map.put(key, dataChange.apply(concurrentChange));
                        } else {

                            map.put(key, ((CollectionUpdate) changeo).getResult());

                        }

                    } else if (changeo instanceof Collection) {
                        // Raw collections and maps cannot be merged; only a CollectionUpdate
                        // change can be.
                        throw new BlockActionsException("UpdateAction on unsupported Collection "
                                + " !!" + changeo.getClass().getName() + " in " + ua.newElement.getClass().getName(), actions);

                    } else if (changeo instanceof Map) {
                        throw new BlockActionsException("UpdateAction on unsupported Map "
                                + " !!" + changeo.getClass().getName() + " in " + ua.newElement.getClass().getName(), actions);

                    } else {
                        map.put(key, changeo);

                    }
                }

                ua.newElement.setFields(map, fieldMode);

        }
        // Recorded as the newest state of its id for findElement and findUnlinked.
        updatedData.add(ua.newElement);
        return true;
    }

    /**
     * Compares the element's reference ids exactly against the ids the history deleted, so ids
     * differing only in case do not match here, unlike in findById.
     */
    protected boolean linksToDeleted(Data el) {
        LinkedHashSet<String> linkToElements = this.getLinkedIds(el);
        for (Data d : deletedElements) {
            if (linkToElements.contains(d.getId())) {
                return true;

            }

        }
        return false;

    }

    /**
     * Collects ids one level deep: direct Data fields, Data inside collections, Data keys and
     * values of maps, and Data in object arrays; primitive arrays and nested structures are not
     * followed. The set drops repeats and keeps first-seen order.
     */
    protected LinkedHashSet<String> getLinkedIds(Data element) {

        LinkedHashSet<String> children = new LinkedHashSet<>();

        HashMap<String, Object> data = element.getFields(fieldMode);
        Collection<Object> objects = data.values();
        for (Object obj : objects) {
            if (obj == null) {
                continue;
            } else if (obj instanceof Data) {
                children.add(((Data) obj).getId());
            } else if (obj instanceof java.util.Collection) {
                for (Object o : (Iterable<Object>) obj) {
                    if (o instanceof Data) {
                        children.add(((Data) o).getId());
                    }
                }

            } else if (obj instanceof java.util.Map) {

                Map m = (Map) obj;
                Set keySet = m.keySet();
                for (Object o : keySet) {
                    if (o instanceof Data) {
                        children.add(((Data) o).getId());
                    }
                    if (m.get(o) instanceof Data) {
                        children.add(((Data) m.get(o)).getId());
                    }

                }

            } else if (obj.getClass().isArray()) {

                if (!obj.getClass().getComponentType().isPrimitive()) {

                    Object[] array = (Object[]) obj;

                    for (int i = 0;
                            i < array.length; i++) {
                        if (array[i] instanceof Data) {

                            children.add(((Data) array[i]).getId());
                        }

                    }

                }
            }

        }

        return children;
    }

    /**
     * Linear scan returning the first element whose id matches ignoring case, or null when none
     * does.
     */
    protected static Data findById(Collection<Data> datas, String id) {

        for (Data d : datas) {
            if (d.getId().equalsIgnoreCase(id)) {
                return d;
            }
        }
        return null;

    }

    protected static boolean containsId(Collection<Data> datas, String id) {

        if (findById(datas, id) != null) {
            return true;
        }
        return false;
    }

    /**
     * Same traversal as getLinkedIds, but it adds to the caller's set, so findUnlinked can gather
     * the references of many elements into one set.
     */
    protected void collectLinks(LinkedHashSet<String> children, Data element) {

        HashMap<String, Object> data = element.getFields(fieldMode);
        Collection<Object> objects = data.values();
        for (Object obj : objects) {
            if (obj == null) {
                continue;
            } else if (obj instanceof Data) {
                children.add(((Data) obj).getId());
            } else if (obj instanceof java.util.Collection) {
                for (Object o : (Iterable<Object>) obj) {
                    if (o instanceof Data) {
                        children.add(((Data) o).getId());
                    }
                }

            } else if (obj instanceof java.util.Map) {

                Map m = (Map) obj;
                Set keySet = m.keySet();
                for (Object o : keySet) {
                    if (o instanceof Data) {
                        children.add(((Data) o).getId());
                    }
                    if (m.get(o) instanceof Data) {
                        children.add(((Data) m.get(o)).getId());
                    }

                }

            } else if (obj.getClass().isArray()) {
                if (!obj.getClass().getComponentType().isPrimitive()) {

                    Object[] array = (Object[]) obj;
                    for (int i = 0;
                            i < array.length; i++) {
                        if (array[i] instanceof Data) {

                            children.add(((Data) array[i]).getId());
                        }

                    }

                }
            }

        }

    }

    /**
     * Stops at the first reference whose id equals id ignoring case. Unlike getLinkedIds and
     * collectLinks, it inspects only map values, not map keys.
     */
    protected boolean linksTo(Data element, String id) {

        HashMap<String, Object> data = element.getFields(fieldMode);
        Collection<Object> objects = data.values();
        for (Object obj : objects) {
            if (obj == null) {
                continue;
            } else if (obj instanceof Data) {
                if (id.equalsIgnoreCase(((Data) obj).getId())) {
                    return true;
                }

            } else if (obj instanceof Collection) {
                for (Object o : (Iterable<Object>) obj) {
                    if (o instanceof Data) {
                        if (id.equalsIgnoreCase(((Data) o).getId())) {

                            return true;
                        }
                    }
                }

            } else if (obj instanceof java.util.Map) {

                Map m = (Map) obj;
                Set keySet = m.keySet();
                for (Object o : keySet) {

                    if (m.get(o) instanceof Data) {
                        if (id.equalsIgnoreCase(((Data) m.get(o)).getId())) {
                            return true;
                        }
                    }

                }

            } else if (obj.getClass().isArray()) {
                if (!obj.getClass().getComponentType().isPrimitive()) {

                    Object[] array = (Object[]) obj;
                    for (int i = 0;
                            i < array.length; i++) {
                        if (array[i] instanceof Data) {
                            if (id.equalsIgnoreCase(((Data) array[i]).getId())) {
                                return true;
                            }
                        }

                    }

                }
            }

        }

        return false;

    }

    /**
     * Searches the document's elements first and then this batch's added data; the set keeps each
     * Data once under its equals.
     */
    protected LinkedHashSet<Data> getElementsLinkingTo(String id) {
        LinkedHashSet<Data> reels = new LinkedHashSet<>();
        LinkedHashMap<String, Data> all = new LinkedHashMap<>(controller.document.getElements());

        for (Map.Entry<String, Data> e : all.entrySet()) {

            if (linksTo(e.getValue(), id)) {
                reels.add(e.getValue());
            }
        }

        for (Data e : addedData) {

            if (linksTo(e, id)) {
                reels.add(e);
            }
        }

        return reels;

    }

    /**
     * True when elementId has a referrer other than removeData; if removeData is itself a
     * referrer, the threshold rises to two. Example: referrers {R, Q} with removeData R give 2 >=
     * 2, true; referrers {R} give 1 < 2, false; referrers {Q} keep threshold 1, true.
     */
    protected boolean hasOtherLinks(Data removeData, String elementId) {
        LinkedHashSet<Data> DataWidthLinks = this.getElementsLinkingTo(elementId);
        int minSize = 1;

        for (Data d : DataWidthLinks) {
            if (d.getId().equalsIgnoreCase(removeData.getId())) {
                minSize = 2;
            }

        }
        if (DataWidthLinks.size() >= minSize) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Builds the pending state: document elements, replaced or extended by id with added and
     * updated data, minus deleted data and excludeData. It returns each id of that state that no
     * pending element and not the document itself references; ids match exactly. Example: pending
     * {A, B, C}, the document links A and A links B, so C is returned. An element that references
     * itself counts as referenced.
     */
    protected LinkedHashMap<String, Data> findUnlinked(Data excludeData) {
        new LinkedHashSet<>();
        LinkedHashMap<String, Data> all = new LinkedHashMap<>(controller.document.getElements());
        for (Data e : addedData) {
            all.put(e.getId(), e);
        }
        for (Data e : updatedData) {
            all.put(e.getId(), e);
        }
        for (Data e : deletedData) {
            if (all.containsKey(e.getId())) {
                all.remove(e.getId());
            }
        }

        if (excludeData != null && all.containsKey(excludeData.getId())) {
            all.remove(excludeData.getId());

        }

        LinkedHashSet<String> children = new LinkedHashSet<>();
        for (Map.Entry<String, Data> e : all.entrySet()) {

            collectLinks(children, e.getValue());
        }
        collectLinks(children, controller.document);

        // keySet is a view, so removeAll also drops the referenced entries from all.
        Set<String> allElIds = all.keySet();
        allElIds.removeAll(children);
        LinkedHashMap<String, Data> unlinked = new LinkedHashMap<>();
        for (String id : allElIds) {
            unlinked.put(id, all.get(id));
        }

        return unlinked;

    }

    /**
     * Returns a Serializer copy of the newest state of an id, checking each list from its end: a
     * delete recorded by this batch wins over any update or add.
     */
    private Data findElement(String id) {

        // Nur der letzte Change ist relevant

        ListIterator<Data> li = deletedData.listIterator(deletedData.size());
        while (li.hasPrevious()) { // neueste zuerst
            Data d = li.previous();
            if (d.getId().equalsIgnoreCase(id)) {
                return null;
            }

        }

        li = updatedData.listIterator(updatedData.size());
        while (li.hasPrevious()) { // neueste zuerst
            Data d = li.previous();
            if (d.getId().equalsIgnoreCase(id)) {
                return (Data) Serializer.copy((Serializable) d);

            }

        }
        li = addedData.listIterator(addedData.size());
        while (li.hasPrevious()) { // neueste zuerst
            Data d = li.previous();
            if (d.getId().equalsIgnoreCase(id)) {
                return (Data) Serializer.copy((Serializable) d);
            }

        }
        Data d = controller.document.findById(id);
        if (d != null) {
            return (Data) Serializer.copy((Serializable) d);
        }
        return null;

    }

    // aufsteigend nach veriosnnem orden
    public static List<BlockAction> sortByVersion(List<BlockAction> list) {

        // Orders by the difference of the versions narrowed to int; the given list is sorted in
        // place and returned. Example: versions 7 and 5 give 2, so 5 comes first.
        class VersionComparator implements Comparator<BlockAction> {

            public int compare(BlockAction b1, BlockAction b2) {

                Long comp = b1.version - b2.version;
                return (comp != null) ? comp.intValue() : 0;
            }
        }

        Collections.sort(list, new VersionComparator());
        return list;
    }

    /**
     * Names of the fields that carry Tracked, using the static fieldMode; an element without such
     * fields yields an empty set.
     */
    public static Set<String> getConcurrentFields(Data obj) {
        HashMap<String, List<Annotation>> names = obj.getFieldAnnotations(fieldMode);

        LinkedHashSet<String> set = new LinkedHashSet<>();

        for (Map.Entry<String, List<Annotation>> entry : names.entrySet()) {

            for (Annotation a : entry.getValue()) {

                if (a.annotationType().equals(Tracked.class)) {

                    set.add(entry.getKey());

                }

            }

        }
        return set;

    }
}
