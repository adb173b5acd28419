/*
 * Computes how an updated collection differs from a base collection and replays that difference
 * onto another collection passed to apply. The constructor gathers annotations and runs analyze,
 * which splits the multiset difference into removals and additions, sorts additions into head and
 * tail inserts, and uses detectShift to find reordering. For shifted collections with the
 * aggregate flag it also builds value accessors through CollectionDiff and checks them against the
 * differences. Flags taken from annotations and from the collection type decide which kinds of
 * change apply accepts. apply either rebuilds the target from head inserts, its own contents, tail
 * inserts and removals, or calls resolve, which tombstones and reinserts elements by matching
 * neighbouring context. Results are written back into the collection given to apply by clearing
 * and refilling it.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import com.selrenix.rest.doccontroller.diff.EqualityTester;
import com.selrenix.rest.doccontroller.diff.Excluded;
import com.selrenix.rest.doccontroller.diff.Observed;
import com.selrenix.rest.doccontroller.diff.Required;
import com.selrenix.rest.doccontroller.diff.Tombstone;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the diff package's CollectionUpdate interface for Object elements; because this class
 * has the same simple name, the interface is referenced by its full name.
 */
public class CollectionUpdate implements com.selrenix.rest.doccontroller.diff.CollectionUpdate<Object> {

    // analysieren ob es geändert wurde :
    protected Collection baseCollection;
    /**
     * The target state of the diff: analyze walks it to place additions, resolve reads insertion
     * positions from it, and getResult returns it.
     */
    protected Collection updatedCollection;
    protected ArrayList pendingList;

    // Definieren der Unterschiede
    protected ArrayList<Object> removals = new ArrayList<Object>();
    /**
     * Each instance in additions lands in at most one of beginAdditions and endAdditions;
     * instances left in neither are middle inserts, which make detectShift report a shift.
     */
    protected ArrayList<Object> additions = new ArrayList<Object>();
    // am Anfang eingefügte Elemente
    protected ArrayList<Object> beginAdditions = new ArrayList<Object>();
    // und am Ende (und danach) ist der Marker Bereich
    protected ArrayList<Object> endAdditions = new ArrayList<Object>();

    /**
     * Permits head inserts; set by Observed or Excluded, or for any non-List collection.
     */
    protected boolean mergeable = false;
    /**
     * Permits tail inserts; set by ActionMarker or Excluded, or for any non-List collection.
     */
    protected boolean marked = false;
    /**
     * Permits removals; set by Required or Excluded, or for any non-List collection.
     */
    protected boolean removable = false;
    /**
     * Permits reordering and middle inserts, and is the only flag that makes analyze build
     * accessors; set by Excluded or for any non-List collection.
     */
    protected boolean aggregate = false;

    /**
     * Set once by detectShift during analyze; it can only be true for List targets.
     */
    protected boolean shifted;
    protected boolean listBased = false;

    /**
     * Leaves both collections and the annotation list null and runs no analysis; getInstance uses
     * it.
     */
    protected CollectionUpdate() {

    }

    public CollectionUpdate(final Collection baseCollection,
                            final Collection updatedCollection,
                            final List<Annotation> annotations) {
        this.annotations = annotations;
        if (this.annotations == null) {
            this.annotations = new LinkedList<Annotation>();
        }
        // Annotations on the updated collection's own class count like the passed ones; a non-null
        // caller list is extended in place.
        this.annotations.addAll(Arrays.asList(updatedCollection.getClass()
                .getAnnotations()));
        this.baseCollection = baseCollection;
        this.updatedCollection = updatedCollection;
        // Must come last, because analyze reads the annotations and both collections set above.
        analyze();
    }

    private static CollectionUpdate instance;

    /**
     * Creates one shared instance lazily; it holds no collections, so its has* queries see the
     * empty initial lists and report no changes.
     */
    public static CollectionUpdate getInstance() {
        if (instance == null) {
            instance = new CollectionUpdate();

        }
        return instance;
    }

    private List<Annotation> annotations;

    /**
     * Matches the exact annotation type only; meta-annotations and subtypes are not considered.
     */
    private boolean hasAnnotation(final Class annotationType) {
        if (annotations == null || annotations.isEmpty()) {
            return false;
        }
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().equals(annotationType)) {
                return true;
            }
        }
        return false;
    }

    protected void analyze() {
        if (updatedCollection != null) {
            // && binds tighter than ||, so this reads Observed, or Excluded, or (non-List
            // collection); the instanceof Collection test is always true for the non-null field,
            // so every non-List collection, such as a Set, gets all four flags.
            if (hasAnnotation(Observed.class)
                    || hasAnnotation(Excluded.class)
                    || updatedCollection instanceof java.util.Collection
                    && !(updatedCollection instanceof List)) {
                mergeable = true;
            }
            if (hasAnnotation(ActionMarker.class)
                    || hasAnnotation(Excluded.class)
                    || updatedCollection instanceof java.util.Collection
                    && !(updatedCollection instanceof List)) {
                marked = true;
            }
            if (hasAnnotation(Required.class)
                    || hasAnnotation(Excluded.class)
                    || updatedCollection instanceof java.util.Collection
                    && !(updatedCollection instanceof List)) {
                removable = true;
            }
            if (hasAnnotation(Excluded.class)
                    || updatedCollection instanceof java.util.Collection
                    && !(updatedCollection instanceof List)) {
                aggregate = true;
            }
            // listBased limits shift detection to ordered targets; for other collections order is
            // ignored.
            if (updatedCollection instanceof List) {
                listBased = true;
            } else {
                listBased = false;
            }
        }

        // The argument order is swapped between the two calls; the rest of the class treats
        // removals as instances from baseCollection and additions as instances from
        // updatedCollection.
        removals = EqualityUtils.multisetDifference(updatedCollection, baseCollection);
        additions = EqualityUtils.multisetDifference(baseCollection, updatedCollection);

        // wenn Additions nicht Leer MUSS ich die Reihenfolge checken
        if (!additions.isEmpty()) {
            // Zuordnung der Additions zum Anfang bzw. zum Ende
            Iterator updatedIterator = updatedCollection.iterator();
            Iterator additionIterator = additions.iterator();
            boolean getNew = true;
            boolean equal = true;
            Object newOne = null;
            // Walks updatedCollection while stepping through additions in their own order. For
            // example, with base [a, b], updated [x, a, b, y] and additions [x, y]: x matches,
            // giving a head insert; a and b do not match y and end the head run; then y matches,
            // giving a tail insert.
            while (true) {
                if (updatedIterator.hasNext()) {
                    Object newValue = updatedIterator.next();
                    if (getNew) {
                        if (additionIterator.hasNext()) {
                            newOne = additionIterator.next();
                        } else {
                            // Es gibt keine weiteren Additions
                            endAdditions.clear();

                            // Additions ran out while updated still has elements, so the last
                            // matched run is followed by existing elements and is not a tail.
                            break;
                        }
                    }
                    // Equality goes through EqualityUtils, not equals, here and in every later
                    // comparison except the one in the IndexedValue branch of resolve.
                    if (EqualityUtils.isEqual(newValue, newOne)) {
                        getNew = true;
                        if (equal) {
                            beginAdditions.add(newOne);
                        } else {
                            // Nachdem Equal false war, kann hier
                            // nicht mehr geschehen
                            endAdditions.add(newOne);
                        }
                    } else {
                        // A non-addition ends the head run for good; the current addition is kept
                        // (getNew false) so that later elements are compared with it, and any run
                        // collected so far is no longer a tail.
                        equal = false;
                        getNew = false;
                        endAdditions.clear();
                    }
                } else {
                    break;
                }
            }
            // Welche Änderung ?
            if (updatedCollection.size() == additions.size()) {
                if (marked) { // sofern markerhändlebar
                    endAdditions.clear();
                    endAdditions.addAll(additions);
                    beginAdditions.clear();
                } else {
                    if (mergeable) {
                        beginAdditions.clear();
                        beginAdditions.addAll(additions);
                        endAdditions.clear();
                    }
                }
            }
        }
        // Jetzt erkennen ob irgendwo in der Mitte neue Elemente stehen
        shifted = detectShift();
        // Accessors exist only for shifted aggregate collections; apply relies on this when it
        // takes the resolve path.
        if (shifted && aggregate) {
            accessors = compute(updatedCollection, baseCollection);
            // Throws UnsupportedOperationException when the accessors do not cover the additions
            // and removals exactly.
            checkConsistency();
        }
    }

    // prüft die Accessors gegen Additions und Removals
    private void checkConsistency() {
        // Works on copies so that the removals and additions fields stay intact.
        ArrayList<Object> rem = new ArrayList<>(removals);
        ArrayList<Object> add = new ArrayList<>(additions);

        // A SimpleValueHolder must consume one matching addition and a ValueBox one matching
        // removal; other accessor types are not counted.
        for (ValueAccessor accessor : accessors) {

            if (accessor instanceof SimpleValueHolder) {
                if (removeFirstEqual(add, accessor.getValue())) {
                } else {
                    throw new UnsupportedOperationException("add sollte enthalten sein" + accessor.getValue());
                }
            } else if (accessor instanceof ValueBox) {
                if (removeFirstEqual(rem, accessor.getValue())) {
                } else {
                    throw new UnsupportedOperationException("rem sollte enthalten sein" + accessor.getValue());

                }
            }
        }
        // Leftover removals or additions mean the diff missed a change.
        if (rem.isEmpty()) {

        } else {
            throw new UnsupportedOperationException("rem sollte leer sein" + rem.toString());
        }
        if (add.isEmpty()) {

        } else {
            throw new UnsupportedOperationException("add sollte leer sein" + add.toString());
        }

    }

    // entfernt das erste gleiche Element aus list
    private static boolean removeFirstEqual(final ArrayList<Object> list, final Object value) {
        // Removes a single occurrence, so duplicates are matched one for one; returns false when
        // no element matches.
        for (int i = 0; i < list.size(); i++) {
            if (EqualityUtils.isEqual(list.get(i), value)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a reordering by rebuilding the expected order (head inserts, base, tail inserts,
     * minus removals) and comparing it position by position with updatedCollection.
     */
    protected boolean detectShift() {
        if (!listBased) {
            return false;
        }
        // Middle inserts alone count as a shift.
        if (additions.size() > beginAdditions.size() + endAdditions.size()) {

            return true;
        }
        // In der Base können welche gelöscht werden
        ArrayList copyOfBase = new ArrayList();
        copyOfBase.addAll(beginAdditions);
        copyOfBase.addAll(baseCollection);
        copyOfBase.addAll(endAdditions);
        // List.remove(Object) uses equals and drops only the first equal occurrence.
        for (Object o : removals) {
            copyOfBase.remove(o);
        }
        // The rebuilt list must be exactly as long as updatedCollection before the positions can
        // be compared.
        if (copyOfBase.size() == updatedCollection.size()) {

        } else {
            throw new UnsupportedOperationException("Die Größen sollten gleich sein !!" + copyOfBase.size() + " und " + baseCollection.size());
        }
        // For example, base [a, b, c] and updated [a, c, b] have no additions or removals, but
        // position 1 differs, so the result is true.
        Iterator it1 = copyOfBase.iterator();
        Iterator it2 = updatedCollection.iterator();
        while (it1.hasNext()) {
            if (it2.hasNext()) {
                Object obj1 = it1.next();
                Object obj2 = it2.next();
                if (EqualityUtils.isEqual(obj1, obj2)) {
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isCollection(final Object base) {
        // Only a non-null java.util.Collection qualifies.
        if (base == null) {
            return false;
        }
        if (base instanceof java.util.Collection) {
            return true;
        }
        return false;
    }

    @Override
    public Object apply(final Object base) throws BlockActionGroup {
        // A null target raises the checked BlockActionGroup, while a non-collection raises an
        // unchecked exception.
        if (base == null) {
            throw new BlockActionGroup("base is null", null);
        }
        if (!(base instanceof java.util.Collection)) {
            throw new UnsupportedOperationException("base is not instanceof Collecitobn");
        }
        final Collection newMergedCollection = (Collection) base;
        // A shift makes hasMoves true, so canApplySimply can pass here only with aggregate set,
        // which is exactly when analyze filled accessors for resolve.
        if (shifted && canApplySimply()) {
            return resolve(newMergedCollection);
        }
        // Builds the new contents in order: head inserts, the target's current elements, tail
        // inserts, then removals taken out and middle inserts appended.
        ArrayList validatedList = new ArrayList<>();
        // Alle Insertions sollten (ggf.) nur 1 mal eingesetzt werden
        // bereinigt von Duplikaten

        additions = EqualityUtils.multisetDifference(validatedList,
                additions);
        // These reassign the fields, so has* queries made after apply read the reassigned lists.
        beginAdditions = EqualityUtils.multisetDifference(validatedList,
                beginAdditions);
        endAdditions = EqualityUtils.multisetDifference(validatedList,
                endAdditions);
        if (!additions.isEmpty()) {
            // These checks also admit aggregate for head inserts, tail inserts and removals,
            // whereas canApplySimply requires the specific flag.
            if (!aggregate && !mergeable && !marked) {
                throw new BlockActionGroup("CollectionUpdate cant insert new Elements", null);
            }
            if (!beginAdditions.isEmpty()) {
                if (!aggregate && !mergeable) {
                    throw new BlockActionGroup("CollectionUpdate cant insert new Elements at Begin", null);
                }
                for (Object objectOutput : beginAdditions) {
                    validatedList.add(objectOutput);
                }

                // Only head inserts and no other change: the head inserts followed by the current
                // contents are final.
                if (additions.size() == beginAdditions.size() && !shifted && removals.isEmpty()) {
                    // Shortcut
                    validatedList.addAll(newMergedCollection);
                    return replaceContents(newMergedCollection, validatedList);
                }

            }
            // The target's own elements follow the head inserts in every branch that gets this
            // far.
            validatedList.addAll(newMergedCollection);
            if (!endAdditions.isEmpty()) {
                if (!aggregate && !marked) {
                    throw new BlockActionGroup("CollectionUpdate cant insert new Elements at the End", null);
                }
                for (Object objectOutput : endAdditions) {
                    validatedList.add(objectOutput);
                }

                // Only head and tail inserts, with no removal or shift: the list is complete.
                if (additions.size() == beginAdditions.size() + endAdditions.size() && !shifted && removals.isEmpty()) {
                    return replaceContents(newMergedCollection, validatedList);
                }
            }
        } else {
            validatedList.addAll(newMergedCollection);
        }
        if (!removals.isEmpty()) {
            if (!aggregate && !removable) {
                throw new BlockActionGroup("CollectionUpdate cant remove " + " Elements", null);
            }
            // Each removal takes out only one matching element; the loop runs over a copy so that
            // removing from validatedList does not disturb the iteration.
            for (Object objectOutput : removals) {
                for (Object objectToCompareOutput : new ArrayList<>(validatedList)) {
                    if (EqualityUtils.isEqual(objectOutput, objectToCompareOutput)) {
                        validatedList.remove(objectToCompareOutput);
                        break;
                    }
                }
            }

            // With every addition placed at the head or tail and no shift, removals were the last
            // step.
            if (additions.size() == beginAdditions.size() + endAdditions.size() && !shifted) {
                return replaceContents(newMergedCollection, validatedList);
            }
        }
        // A shift or middle additions may only be applied by an aggregate.
        if (hasMoves() && !aggregate) {
            throw new BlockActionGroup("CollectionUpdate cant change Oder of Elements", null);
        }

        // Middle additions cannot be placed by position here: tail inserts are lifted out, middle
        // additions are appended after the target's elements, and the tail inserts are put back
        // last, so [a, b] with a middle addition x becomes [a, b, x].
        if (additions.size() > beginAdditions.size() + endAdditions.size()) {
            // removeAll drops every occurrence equal by equals, not just one.
            validatedList.removeAll(endAdditions);
            // Problem : da die Ergebnis Liste nur noch Elemente hat
            // die individuelle geshiftet wurden, aber nicht einmal
            // alle ein "Gesamtshift" war !!
            // Der Key // Index ist damit aufgehoben und ich muss am Ende irgendwie die Grenze wieder schlißen
            for (Object o : additions) {
                // Additions already present are not added again, which keeps elements from being
                // duplicated.
                if (!validatedList.contains(o) && !endAdditions.contains(o)) {
                    validatedList.add(o);
                }
            }
            validatedList.addAll(endAdditions);

        }
        // With no additions and no removals this refills the target with its own elements
        // unchanged.
        return replaceContents(newMergedCollection, validatedList);
    }

    /**
     * Replaces each ValueBox and IndexedValue in a copy of base with a Tombstone found by its
     * context, then removes the placeholders. Values are then reinserted by context. An
     * IndexedValue is taken out and put back, so it acts as a move. IndexedValue2 entries are
     * ignored.
     */
    private Collection resolve(final Collection base) {
        // Without accessors the target is returned untouched.
        if (accessors == null || accessors.isEmpty()) {
            return base;
        }
        // The copy is taken before replaceContents clears base, so result does not depend on
        // base's later contents.
        ArrayList<Object> result = new ArrayList<Object>(base);
        // Insert positions are read from updatedCollection, since accessor keys index into it.
        ArrayList<Object> dataList = new ArrayList<Object>(updatedCollection);
        for (ValueAccessor accessor : accessors) {
            if (accessor instanceof IndexedValue2) {
                continue;
            }
            // A ValueBox is located starting from its key, an IndexedValue from its index field;
            // its history supplies the context to match.
            if (accessor instanceof ValueBox) {
                tryReplace(result, accessor.getKey(), accessor.getValue(), new Tombstone(accessor.getValue()), ((ValueBox) accessor).history);
            } else if (accessor instanceof IndexedValue) {
                IndexedValue indexed = (IndexedValue) accessor;
                // If no context matches, nothing is replaced and the old element stays in result.
                if (tryReplace(result, indexed.index, indexed.getValue(), new Tombstone(accessor.getValue()), ((IndexedValue) accessor).history)) {
                }
            }
        }
        // Tombstones must be gone before insertion, so that findOffset sees the same neighbours
        // as in updatedCollection.
        for (Object object : new ArrayList<Object>(result)) {
            if (object instanceof Tombstone) {
                result.remove(object);
            }
        }
        // Insertions happen in accessor order, so each findOffset sees the elements inserted
        // before it.
        for (ValueAccessor accessor : accessors) {
            if (accessor instanceof IndexedValue2) {
                continue;
            }
            if (accessor instanceof SimpleValueHolder) {
                // The key indexes updatedCollection; the value there must equal the accessor's
                // value before it is inserted.
                Object obj = dataList.get(accessor.getKey());
                if (EqualityUtils.isEqual(obj, accessor.getValue())) {
                } else {
                    throw new UnsupportedOperationException("Die sollten gleich sein" + obj.toString() + " und " + accessor.getValue().toString());

                }
                // Inserts the value after the matching context of its predecessors in
                // updatedCollection, or at the front when none matches.
                result.add(findOffset(dataList, accessor.getKey(), result), accessor.getValue());
            } else if (accessor instanceof IndexedValue) {
                Object obj = dataList.get(accessor.getKey());
                // This branch checks with the element's own equals rather than EqualityUtils.
                if (obj.equals(accessor.getValue())) {
                } else {
                    throw new UnsupportedOperationException("Die sollten gleich sein" + obj.toString() + " und " + accessor.getValue().toString());

                }
                result.add(findOffset(dataList, accessor.getKey(), result), accessor.getValue());
            }
        }
        return replaceContents(base, result);
    }

    // sucht die Einfügeposition anhand von bis zu 8 vorangehenden Elementen
    private int findOffset(ArrayList<Object> lookIn, int offset, ArrayList<Object> pattern) {
        // Grows the context of predecessors from one up to eight elements and keeps the position
        // of the longest context that still matches. For example, updated [a, x, b], key 1 and
        // result [a, b]: context [a] is found at position 0, giving 1; a two-element context
        // cannot exist, so x goes in at 1.
        Integer right = null;
        int best = 200;
        // Capped at offset + 1, so no context reaches before the start of lookIn.
        int len = 8; // max len oder 1
        if (len > offset + 1) {
            len = offset + 1;
        }
        for (int i = 1; i <= len; i++) {
            Integer val = matchAt(lookIn, offset, pattern, i, best);
            if (val != null) {
                // After the first match only the immediate predecessors are tried (best 0 stops
                // the backward search in matchAt).
                best = 0;
                right = val;
            } else {
                // A longer context failed, so the last shorter match wins; with no match at all
                // the insert goes to the front.
                if (right != null) {
                    return right;
                }
                return 0;
            }
        }
        if (right != null) {
            return right;
        }
        return 0;
    }

    // sucht die letzten i Elemente vor offsetIn aus lookIn in pattern,
    // ausgehend von offsetIn nach außen
    private Integer matchAt(ArrayList<Object> lookIn, int offsetIn, ArrayList<Object> pattern, final int i, final int best) {
        Object[] checkLeft = new Object[i];
        // An element at index 0 has no predecessor and goes to the front.
        if (offsetIn <= 0) {
            return 0;
        }
        // Takes i consecutive elements ending at offset as context; while best is 200 it steps
        // offset back towards earlier elements when a context is missing from pattern, so the
        // insert follows the nearest predecessor that still exists there.
        for (int offset = offsetIn - 1; (offset >= i - 1 || offset > offsetIn - 1 - best) && offset >= 0; offset--) {
            for (int y = 0; y < i; y++) {
                // checkLeft[0] is the element just before the insert point, checkLeft[1] the one
                // before it, and so on.
                checkLeft[y] = lookIn.get(offset - y);
            }
            // Searches pattern outward from offsetIn, alternating right and left, so the match
            // closest to the original index wins.
            for (int raus = 0; raus <= max(pattern.size() - offsetIn, offsetIn); raus++) {
                if (offsetIn + raus >= i - 1 && offsetIn + raus < pattern.size()) {
                    boolean match = true;
                    for (int y = 0; y < i; y++) {
                        Object o1 = pattern.get((offsetIn + raus) - y);
                        Object o2 = checkLeft[y];

                        if (EqualityUtils.isEqual(pattern.get((offsetIn + raus) - y), checkLeft[y])) {

                        } else {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        // Insert just after the last matched context element.
                        return offsetIn + raus + 1;

                    }
                }
                if (offsetIn - raus >= i - 1 && offsetIn - raus < pattern.size()) {
                    boolean match = true;
                    for (int y = 0; y < i; y++) {
                        Object o1 = pattern.get((offsetIn - raus) - y);
                        Object o2 = checkLeft[y];
                        if (EqualityUtils.isEqual(pattern.get((offsetIn - raus) - y), checkLeft[y])) {
                        } else {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        return offsetIn - raus + 1;
                    }
                }
            }
            // With best at 0 only the context directly before offsetIn counts; no further step
            // back is tried.
            if (best == 0) {
                // letzter Versuch
                return null;
            }
        }
        return null;
    }

    /*
	 * Ersetzt value (checked) in result mit newValue + checked Ist checked
	 * besser als index so ist das Label besser als index, da
	 * label bei mehreren Indexes in richtiger
	 * Reihenfolge vorkommen sollte
	 * 
     */
    private boolean tryReplace(ArrayList<Object> result, int labelOfReplaced, Object valueToReplace, Object replacement, Object[] checked) {
        // nun gilt es tatsächlich zu ersetzen
        // dieses mal auch einen Wert einsetzen
        // auf Validierung verzichte ich erst Mal
        int len = checked.length;
        // The context is capped so that it cannot reach before index 0 when counted back from the
        // label.
        if (checked.length > labelOfReplaced + 1) {
            len = labelOfReplaced + 1;
        }
        // ok, ab nun ist "Labelofreplaced" ein guter Ansatz, es irtgenwo zu
        // finden
        for (int i = len; i > 0; i--) {
            // Tries the longest context first, so a full history match wins over a single-value
            // match.
            if (tryReplaceAt(result, labelOfReplaced, valueToReplace, replacement, checked, i)) {
                return true;
            }
        }

        return false;
    }

    // ermittelt die Position anhand der checked,
    // ausgehend vom Label nach außen
    private boolean tryReplaceAt(ArrayList<Object> result, int labelOfReplaced, Object valueToReplace, Object replacement, Object[] checked, int i) {
        // Scans outward from the label; checked[y] is compared with result at position p - y, so
        // checked[0] must match the position that is replaced and later entries the elements
        // before it.
        for (int raus = 0; raus < max(result.size() - labelOfReplaced, labelOfReplaced); raus++) {
            if (labelOfReplaced + raus >= i - 1 && labelOfReplaced + raus < result.size()) {
                boolean match = true;
                for (int y = 0; y < i; y++) {
                    if (equalValues(result.get((labelOfReplaced + raus) - y), checked[y])) {
                    } else {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    // The Tombstone keeps the slot, so indices and neighbours stay stable for
                    // later accessors until the sweep in resolve.
                    result.set(labelOfReplaced + raus, replacement);
                    return true;
                }
            }
            if (labelOfReplaced - raus >= i - 1 && labelOfReplaced - raus < result.size()) {
                boolean match = true;
                for (int y = 0; y < i; y++) {
                    if (equalValues(result.get((labelOfReplaced - raus) - y), checked[y])) {
                    } else {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    result.set(labelOfReplaced - raus, replacement);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unwraps Tombstones so that positions already replaced still work as context for later
     * accessors.
     */
    private boolean equalValues(Object o1, Object o2) {
        Object ol1 = o1;
        Object ol2 = o2;
        if (o1 instanceof Tombstone) {
            ol1 = ((Tombstone) o1).getValue();
        }
        if (o2 instanceof Tombstone) {
            ol2 = ((Tombstone) o2).getValue();
        }
        return EqualityUtils.isEqual(ol1, ol2);
    }

    /**
     * Returns the larger of the two values, used to bound the outward searches.
     */
    private int max(final int optimal, final int offset) {
        if (optimal > offset) {
            return optimal;
        }
        return offset;
    }

    /**
     * Clears and refills the given collection in place and returns that same object; result must
     * be a separate list, as in every call here, or clearing would empty it too.
     */
    protected Collection replaceContents(final Collection newCollection, final ArrayList result) {
        newCollection.clear();
        newCollection.addAll(result);
        return newCollection;
    }

    @Override
    public Collection getResult() {
        // Returns the updated collection given at construction, not the collection rebuilt by
        // apply.
        return updatedCollection;
    }

    @Override
    public boolean hasAdditions() {
        if (additions.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasHeadInserts() {
        if (beginAdditions.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasTailInserts() {
        if (endAdditions.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasRemovals() {
        if (removals.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasMoves() {
        // True when some addition lies between the head and the tail, or when the order changed.
        if (additions.size() <= beginAdditions.size() + endAdditions.size() && !shifted) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canApplySimply() {
        // Each kind of change needs its own flag: head inserts need mergeable, tail inserts
        // marked, removals removable, and moves aggregate.
        if (hasHeadInserts() && !mergeable) {
            return false;
        }
        if (hasTailInserts() && !marked) {
            return false;
        }
        if (hasRemovals() && !removable) {
            return false;
        }
        if (hasMoves() && !aggregate) {
            return false;
        }
        return true;
    }

    /**
     * Null unless analyze saw a shift on an aggregate collection; resolve returns the target
     * unchanged while it is null or empty.
     */
    private ArrayList<ValueAccessor> accessors; // für Auflösung und Validierung des Shifts

    /**
     * Static and independent of instance state; analyze passes updatedCollection as base and
     * baseCollection as pattern.
     */
    public static ArrayList<ValueAccessor> compute(java.util.Collection base, java.util.Collection pattern) {
        return CollectionDiff.diff(base, pattern, new EqualityTester() {

            @Override
            public boolean matches(Object entryInBase, Object entryInPattern) {
                // Uses the same EqualityUtils comparison as the rest of the class, so the diff and
                // the consistency check agree on equality.
                return EqualityUtils.isEqual(entryInBase, entryInPattern);
            }
        });
    }
}
