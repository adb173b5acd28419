/*
 * Works out how a target collection differs from an original one and replays those differences
 * onto another base collection. The constructor stores the old data, the new data and the
 * annotations. analyze() then sets permission flags, collects the removed and added elements,
 * splits the additions into head and tail inserts and detects reordering; for a permitted reorder
 * it also builds a ListDiff change list. apply() later rebuilds the base, either by replaying that
 * change list with tombstones and context matching or by prepending, appending and deleting
 * elements. replaceAll then writes the result back into the base object.
 */
package com.selrenix.rest.doccontroller.diff;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CollectionUpdater implements CollectionUpdate<Object> {

	/**
	 * Old and new data from the constructor; target is the desired state whose differences apply()
	 * replays onto a base.
	 */
	protected Collection original;
	protected Collection target;
	protected ArrayList pending;

	/**
	 * Set by analyze(); apply() deletes the elements in removed from the base and inserts the
	 * elements in added.
	 */
	protected ArrayList<Object> removed = new ArrayList<Object>();
	protected ArrayList<Object> added = new ArrayList<Object>();

	/**
	 * Subsets of added: new elements in the run at the start of target (head), and those in the
	 * run that ends at target's last element (tail).
	 */
	protected ArrayList<Object> headInserts = new ArrayList<Object>();
	protected ArrayList<Object> tailInserts = new ArrayList<Object>();

	/**
	 * Set only in analyze(). apply() and canApplySimply() refuse a kind of change when its flag is
	 * false.
	 */
	protected boolean allowHeadInsert = false;
	protected boolean allowTailInsert = false;
	protected boolean allowRemove = false;
	protected boolean allowReorder = false;

	/**
	 * True only for List targets whose additions are not all head or tail inserts, or whose
	 * element order differs from original plus the inserts.
	 */
	protected boolean reordered;

	protected boolean targetIsList = false;

	/**
	 * Shared instance from getInstance(), built with the no-arg constructor, so analyze() has
	 * never run on it.
	 */
	private static CollectionUpdater instance;
	/**
	 * The caller's annotations plus the new data's class annotations; hasAnnotation() checks this
	 * list to set the allow flags.
	 */
	private List<Annotation> annotations;
	/**
	 * ListDiff change list, computed only when the target is reordered and reordering is allowed;
	 * it stays null otherwise.
	 */
	private ArrayList<Change> moves;

	protected CollectionUpdater() {
	}

	/*
	 * Compares two Collections for Removals, Additions and the Possibility for MetaDataAnnotations possible.
	 *
	 */
	public CollectionUpdater(Collection oldData, Collection newData, List<Annotation> argAnnotations) {
		annotations = argAnnotations;
		if (annotations == null) {
			annotations = new LinkedList<Annotation>();
		}

		// When the caller passed a list, this adds newData's class annotations to that same list,
		// so the caller sees the extra entries.
		annotations.addAll(Arrays.asList(newData.getClass().getAnnotations()));

		original = oldData;
		target = newData;
		// analyze() reads original, target and annotations, so they must be assigned first.
		analyze();
	}

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static CollectionUpdater getInstance() {
		if (instance == null) {
			instance = new CollectionUpdater();
		}
		return instance;
	}

	/**
	 * Compares exact annotation types, so only annotations held in the list count.
	 */
	private boolean hasAnnotation(Class type) {
		if (annotations != null && (!annotations.isEmpty())) {
			for (Annotation test : annotations) {
				if (test.annotationType().equals(type)) {
					return true;
				}
			}
		}
		return false;
	}

	protected void analyze() {
		// Alles was neu hinzukommt ist zumindestens möglich. darum prüfen wir
		if (target != null) {
			// Any collection that is not a List gets every permission, because positions carry no
			// meaning there; Excluded also grants all four. Observed grants head inserts.
			if (hasAnnotation(Observed.class) || hasAnnotation(Excluded.class) || (target instanceof Collection && !(target instanceof List))) {
				allowHeadInsert = true;
			}

			// Versioned grants tail inserts and Required grants removals.
			if (hasAnnotation(Versioned.class) || hasAnnotation(Excluded.class) || (target instanceof Collection && !(target instanceof List))) {
				allowTailInsert = true;
			}
			if (hasAnnotation(Required.class) || hasAnnotation(Excluded.class) || (target instanceof Collection && !(target instanceof List))) {
				allowRemove = true;
			}
			// Reordering is allowed only through Excluded or a target that is not a List.
			if (hasAnnotation(Excluded.class) || (target instanceof Collection && !(target instanceof List))) {
				allowReorder = true;
			}

			if (target instanceof List) {
				targetIsList = true;
			} else {
				targetIsList = false;
			}
		}

		// The arguments are swapped between the two calls. Later code treats removed as elements
		// to delete and added as elements to insert.
		removed = DeepComparator.difference(target, original);
		added = DeepComparator.difference(original, target);

		if (!added.isEmpty()) {
			Iterator ita = target.iterator();
			Iterator itb = added.iterator();
			boolean isAtBegin = true;
			boolean getNext = true;

			Object nextb = null;
			// Walks target in order while consuming added in order. Matches before the first
			// mismatch go to headInserts; later matches go to tailInserts, which every further
			// mismatch clears, so only a run ending at target's end survives. Example: target [a,
			// b, x, y] with added [a, y] gives head [a] and tail [y].
			while (ita.hasNext()) {
				Object nexta = ita.next();
				if (getNext) {
					// added ran out before target did, so any tail run found so far does not reach
					// the end and is dropped.
					if (!itb.hasNext()) {
						tailInserts.clear();
						break;
					}
					nextb = itb.next();
				}

				if (DeepComparator.deepEquals(nexta, nextb)) {
					getNext = true;

					if (isAtBegin) {
						headInserts.add(nextb);
					} else {
						tailInserts.add(nextb);
					}
				} else {
					getNext = false;
					isAtBegin = false;
					tailInserts.clear();
				}
			}
			// When added is as large as target, the whole list counts as new. All additions then
			// go into one group: tail if tail inserts are allowed, otherwise head.
			if (target.size() == added.size()) {
				if (allowTailInsert) {
					tailInserts.clear();
					tailInserts.addAll(added);
					headInserts.clear();
				} else if (allowHeadInsert) {
					headInserts.clear();
					headInserts.addAll(added);
					tailInserts.clear();
				}
			}
		}
		// isOrderChanged() depends on the head/tail split, so it must run after the loop above.
		reordered = isOrderChanged();

		// The move list is built only where apply() can use it, and validateChanges() checks it
		// against removed and added straight away.
		if (reordered && allowReorder) {
			moves = computeChanges(target, original);

			validateChanges();
		}

	}

	/**
	 * Every Insertion must consume a deep-equal element from a copy of added, and every
	 * RemoveChange one from a copy of removed; both copies must then be empty. Any mismatch throws
	 * UnsupportedOperationException. Working on copies leaves the fields untouched.
	 */
	private void validateChanges() {
		ArrayList<Object> rem = new ArrayList<Object>(removed);
		ArrayList<Object> add = new ArrayList<Object>(added);

		for (Change change : moves) {
			if (change instanceof Insertion) {
				if (!DeepComparator.removeMatch(add, change.getValue())) {

					throw new UnsupportedOperationException("add sollte enthalten sein" + change.getValue());
				}
			} else if (change instanceof RemoveChange) {
				if (!DeepComparator.removeMatch(rem, change.getValue())) {
					throw new UnsupportedOperationException("rem sollte enthalten sein" + change.getValue());
				}
			}
		}
		if (!rem.isEmpty())
			throw new UnsupportedOperationException("rem sollte leer sein" + rem.toString());
		if (!add.isEmpty())
			throw new UnsupportedOperationException("add sollte leer sein" + add.toString());

	}

	/**
	 * A target that is not a List never counts as reordered. Additions outside the head and tail
	 * runs sit in the middle, which counts as a reorder. Otherwise the method builds head +
	 * original + tail, takes out the removed elements and compares the result with target position
	 * by position. Example: original [a, b] and target [b, a] give check [a, b], which mismatches
	 * at the first slot, so the result is true.
	 */
	protected boolean isOrderChanged() {
		if (!targetIsList) {
			return false;
		}

		if (added.size() > headInserts.size() + tailInserts.size()) {
			return true;
		} else {
			// Wenn die einen gleich großen Alte Daten +Head Insert+ Tail Insert
			// enthalten

			ArrayList check = new ArrayList();
			check.addAll(headInserts);
			check.addAll(original);
			check.addAll(tailInserts);
			// List.remove(Object) uses equals, not deepEquals, and drops only the first equal
			// element for each removed entry.
			for (Object o : removed) {
				check.remove(o);
			}
			// If the sizes differ, the head/tail/removed bookkeeping does not add up to target,
			// and the method throws.
			if (check.size() != target.size()) {
				throw new UnsupportedOperationException("Die Größen sollten gleich sein !!" + check.size() + " und " + original.size());
			}
			Iterator ita = check.iterator();
			Iterator itb = target.iterator();

			while (ita.hasNext()) {
				if (itb.hasNext()) {
					Object nexta = ita.next();
					Object nextb = itb.next();
					if (!DeepComparator.deepEquals(nexta, nextb)) {
						return true;
					}
				}
			}

			return false;
		}
	}

	@Override
	public boolean isCollection(Object value) {
		if (value != null && value instanceof Collection) {
			return true;
		}
		return false;
	}

	@Override
	public Object apply(Object baseCollo) throws BlockActionsException {
		if (baseCollo == null) {
			throw new BlockActionsException("base is null", null);
		}
		if (!(baseCollo instanceof Collection)) {
			throw new UnsupportedOperationException("base is not instanceof Collecitobn");
		}
		Collection baseColl = (Collection) baseCollo;

		// canApplySimply() demands allowReorder whenever reordered is true, which is exactly when
		// analyze() built moves, so the move replay has its list here.
		if (reordered && canApplySimply()) {
			return applyMoves(baseColl);
		}

		ArrayList newCollection = new ArrayList();

		added = DeepComparator.difference(newCollection, added);
		headInserts = DeepComparator.difference(newCollection, headInserts);
		tailInserts = DeepComparator.difference(newCollection, tailInserts);

		if (!added.isEmpty()) {
			// Inserting needs at least one of the reorder, head or tail permissions.
			if (allowReorder || allowHeadInsert || allowTailInsert) {
				if (!headInserts.isEmpty()) {
					if (allowReorder || allowHeadInsert) {
						for (Object o : headInserts) {
							newCollection.add(o);
						}
						// Only head inserts, with no removal and no reorder: the head elements
						// followed by the base are already the final result.
						if (added.size() == headInserts.size() && !reordered && removed.isEmpty()) {
							newCollection.addAll(baseColl);
							return replaceAll(baseColl, newCollection);
						}
					} else {
						throw new BlockActionsException("CollectionUpdate cant insert new Elements at Begin", null);
					}
				}
				// The base goes after any head inserts and before any tail inserts.
				newCollection.addAll(baseColl);

				if (!tailInserts.isEmpty()) {
					if (allowReorder || allowTailInsert) {
						for (Object o : tailInserts) {
							newCollection.add(o);
						}
						// Head and tail runs cover every addition and nothing is removed or
						// reordered, so the list is complete.
						if (added.size() == (headInserts.size() + tailInserts.size()) && !reordered && removed.isEmpty()) {
							return replaceAll(baseColl, newCollection);
						}
					} else {
						throw new BlockActionsException("CollectionUpdate cant insert new Elements at the End", null);
					}
				}
			} else {
				throw new BlockActionsException("CollectionUpdate cant insert new Elements", null);
			}
		} else {
			newCollection.addAll(baseColl);
		}

		if (!removed.isEmpty()) {
			if (allowReorder || allowRemove) {
				// For each removed element, only the first deep-equal entry goes. The loop
				// iterates a copy so newCollection can shrink safely. remove(cont) itself matches
				// by equals. Example: [a, b, a] with removed [a] becomes [b, a].
				for (Object rem : removed) {
					ArrayList<Object> allrem = new ArrayList<Object>(newCollection);
					for (Object cont : allrem) {
						if (DeepComparator.deepEquals(rem, cont)) {
							newCollection.remove(cont);
							break;
						}
					}
				}
				// Every addition was a head or tail insert and there is no reorder, so the list is
				// finished after the removals.
				if (added.size() == (headInserts.size() + tailInserts.size()) && !reordered) {
					return replaceAll(baseColl, newCollection);
				}
			} else {
				throw new BlockActionsException("CollectionUpdate cant remove  Elements", null);
			}
		}

		// Any path that did not return earlier needs allowReorder when the order changed.
		if (allowReorder) {
			// Middle insertions: the tail inserts are taken off, other new elements not yet
			// present are appended, and then the tail inserts go back at the end. Example: base
			// [p, q], added [m, t], tail [t] goes [p, q, t] → [p, q] → [p, q, m] → [p, q, m, t].
			if (added.size() > headInserts.size() + tailInserts.size()) {
				newCollection.removeAll(tailInserts);
				for (Object o : added) {
					if (!(newCollection.contains(o)) && !(tailInserts.contains(o))) {
						newCollection.add(o);
					}
				}
				newCollection.addAll(tailInserts);
			}
		} else if (reordered) {
			throw new BlockActionsException("CollectionUpdate cant change Oder of Elements", null);
		}
		// The caller's base collection is cleared and refilled, not replaced.
		return replaceAll(baseColl, newCollection);
	}

	/**
	 * Replays moves in two passes. First, each RemoveChange and the source slot of each MoveChange
	 * is overwritten with a Tombstone, found by its stored context near the recorded index, and
	 * then all tombstones are dropped. Second, each Insertion and the destination of each
	 * MoveChange is inserted at a position found by matching target's preceding elements inside
	 * ret.
	 */
	private Collection applyMoves(Collection baseColl) {
		// With no moves, the base is returned unchanged.
		if (moves == null || moves.isEmpty()) {
			return baseColl;
		}
		ArrayList ret = new ArrayList(baseColl);
		// Insertion and MoveChange positions are indexes into target, so target supplies both the
		// values to check and the context for findInsertIndex.
		ArrayList newObjects = new ArrayList(target);

		// Remove and Move into Removal List
		for (Change change : moves) {

			if (change instanceof KeepChange) {

			} else if (change instanceof RemoveChange) {
				// A Tombstone instead of a removal keeps the indexes stable for the later changes
				// in this pass, and equalsUnwrapped still lets context match the marked slot.
				replaceByPattern(ret, change.getPosition(), change.getValue(), new Tombstone(change.getValue()), ((RemoveChange) change).context);
			} else if (change instanceof MoveChange) {
				MoveChange move = (MoveChange) change;
				if (!replaceByPattern(ret, move.oldIndex, change.getValue(), new Tombstone(change.getValue()), ((MoveChange) change).context)) {

				}
			}
		}

		// Cleanup RemovedList
		for (Object to : new ArrayList(ret)) {
			// Tombstone shows no equals override, so remove(to) matches by identity and drops
			// exactly this marker.
			if (to instanceof Tombstone) {
				ret.remove(to);
			}
		}

		// do Inserts
		for (Change change : moves) {
			if (change instanceof KeepChange) {
				// do nothing

			} else if (change instanceof Insertion) {
				// The value at this target index must match the change; otherwise the diff and
				// target disagree, and the method throws.
				Object find = newObjects.get(change.getPosition());
				if (!ListDiff.equalsNullSafe(find, change.getValue())) {
					throw new UnsupportedOperationException("Die sollten gleich sein" + find.toString() + " und " + change.getValue().toString());
				}
				// so kann ich die neuen einsetzen.
				int insertPos = findInsertIndex(newObjects, change.getPosition(), ret);

				ret.add(insertPos, change.getValue());
			} else if (change instanceof MoveChange) {
				MoveChange move = (MoveChange) change;
				Object find = newObjects.get(change.getPosition());
				if (!DeepComparator.deepEquals(find, change.getValue())) {
					throw new UnsupportedOperationException("Die sollten gleich sein" + find.toString() + " und " + change.getValue().toString());
				}
				// so kann ich die neuen einsetzen.
				int insertPos = findInsertIndex(newObjects, change.getPosition(), ret);

				ret.add(insertPos, change.getValue());

			}
		}
		return replaceAll(baseColl, ret);

	}

	/**
	 * Grows the context length from 1 up to 8, capped at atPos + 1, asking findPatternIndex each
	 * time where the elements before atPos in fromColl appear in inColl. Only the first search may
	 * look up to 200 positions back. Returns the last successful position, or 0 when even length 1
	 * finds nothing.
	 */
	private int findInsertIndex(ArrayList fromColl, int atPos, ArrayList inColl) {
		// so kann ich die neuen einsetzen.
		Integer found = null;
		int maxVariance = 200;
		int patternsize = 8;
		if (patternsize > (atPos + 1)) {
			patternsize = (atPos + 1);
		}
		for (int i = 1; i <= patternsize; i++) {

			Integer newfound = findPatternIndex(fromColl, atPos, inColl, i, maxVariance);
			if (newfound != null) {
				// wenn ich was gefunden habe gehts mal ganz exakt
				maxVariance = 0;
				found = newfound;
			} else {
				// A longer pattern failed, so the shorter match's position is kept.
				if (found != null) {
					return found;
				} else {
					return 0;
				}
			}
		}
		if (found != null) {
			return found;
		}
		return 0;
	}

	/**
	 * Takes maxpattern elements of fromColl ending at index i, with pattern[0] = fromColl[i] and
	 * pattern[1] = fromColl[i-1]. It searches inColl outward from atPos for the same run ending
	 * there and returns the index just after the run. Example: fromColl [a, b, X, c], inColl [a,
	 * b, c], atPos 2, length 1: pattern [b] is found at 1 when swap is 1, so the method returns 2.
	 */
	private Integer findPatternIndex(ArrayList fromColl, int atPos, ArrayList inColl, int maxpattern, int maxVariance) {
		Object[] pattern = new Object[maxpattern];
		int swap;
		// An element at target index 0 has nothing before it and goes to the front.
		if (atPos <= 0) {
			return 0;
		}

		// Each i is a candidate end of the pattern, starting just before atPos and stepping back;
		// with maxVariance 0, the break below limits the search to i = atPos - 1.
		for (int i = atPos - 1; i >= maxpattern - 1 || i > (atPos - 1 - maxVariance); i--) {
			if (i < 0) {
				break;
			}
			// Prüfen ob das davorliegende Pattern mit dem alten übereinstimmt
			for (int z = 0; z < maxpattern; z++) {
				pattern[z] = fromColl.get(i - z);
			}
			// Tries atPos + swap and then atPos - swap, so the match nearest to atPos wins.
			for (swap = 0; swap <= maxOf((inColl.size() - atPos), atPos); swap++) {
				// find Swap next
				if (atPos + swap >= maxpattern - 1 && atPos + swap < inColl.size()) {
					boolean found = true;
					for (int z = 0; z < maxpattern; z++) {
						int sPost = atPos + swap - z;
						Object swapedObject = inColl.get(sPost);
						Object compare = pattern[z];
						if (!DeepComparator.deepEquals(inColl.get(atPos + swap - z), pattern[z])) {
							found = false;
							break;
						}
					}
					if (found) {
						// The index after the matched run is where the new element goes.
						return atPos + swap + 1;
					}
				}
				// find Swap Before
				if ((atPos - swap) >= maxpattern - 1 && (atPos - swap) < inColl.size()) {
					boolean found = true;
					for (int z = 0; z < maxpattern; z++) {
						int sPost = atPos - swap - z;
						Object swapedObject = inColl.get(sPost);
						Object compare = pattern[z];

						if (!DeepComparator.deepEquals(inColl.get(atPos - swap - z), pattern[z])) {
							found = false;
							break;
						}
					}
					if (found) {
						return atPos - swap + 1;
					}
				}
			}
			if (maxVariance == 0) {
				break;
			}
		}
		return null;
	}

	/**
	 * Tries the stored context from its full length, capped at atPos + 1, down to a single
	 * element. The first slot whose run matches is overwritten with newOb; the method returns
	 * false if no length matches.
	 */
	private boolean replaceByPattern(ArrayList fromColl, int atPos, Object rem, Object newOb, Object[] pattern) {
		int aktlenght = pattern.length;
		if (pattern.length > (atPos + 1)) {
			aktlenght = atPos + 1;
		}

		for (int i = aktlenght; i > 0; i--) {
			boolean result = replaceByPatternLength(fromColl, atPos, rem, newOb, pattern, i);
			if (result == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans outward from atPos for a slot that equals pattern[0] and whose patternLenght - 1
	 * predecessors equal the following pattern entries, then overwrites the first hit with newOb.
	 * Example: fromColl [a, b, c], atPos 1, pattern [b, a], length 2: slot 1 holds b and slot 0
	 * holds a, so the list becomes [a, newOb, c].
	 */
	private boolean replaceByPatternLength(ArrayList fromColl, int atPos, Object rem, Object newOb, Object[] pattern, int patternLenght) {
		int swap = 0;
		for (swap = 0; swap < maxOf((fromColl.size() - atPos), atPos); swap++) {
			if ((atPos + swap) >= patternLenght - 1 && (atPos + swap) < fromColl.size()) {
				boolean found = true;
				for (int z = 0; z < patternLenght; z++) {
					if (!equalsUnwrapped(fromColl.get(atPos + swap - z), pattern[z])) {
						found = false;
						break;
					}
				}
				if (found) {
					fromColl.set(atPos + swap, newOb);
					return true;
				}
			}
			if ((atPos - swap) >= patternLenght - 1 && (atPos - swap) < fromColl.size()) {
				boolean found = true;
				for (int z = 0; z < patternLenght; z++) {
					if (!equalsUnwrapped(fromColl.get(atPos - swap - z), pattern[z])) {
						found = false;
						break;
					}
				}
				if (found) {
					fromColl.set((atPos - swap), newOb);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compares tombstones by the value they wrap, so context still matches slots marked earlier in
	 * the same pass.
	 */
	private boolean equalsUnwrapped(Object first, Object second) {
		Object compareA = first;
		Object compareB = second;
		if (first instanceof Tombstone) {
			compareA = ((Tombstone) first).getValue();
		}
		if (second instanceof Tombstone) {
			compareB = ((Tombstone) second).getValue();
		}
		return DeepComparator.deepEquals(compareA, compareB);
	}

	private int maxOf(int first, int second) {
		if (first > second) {
			return first;
		} else {
			return second;
		}
	}

	/**
	 * Clears source and refills it, returning the same object. source must be mutable and must not
	 * be replaceElements itself, or the clear would empty both.
	 */
	protected Collection replaceAll(Collection source, ArrayList replaceElements) {
		source.clear();
		source.addAll(replaceElements);
		return source;
	}

	public Collection getTarget() {
		return target;
	}

	@Override
	public boolean hasAdditions() {
		return !added.isEmpty();
	}

	@Override
	public boolean hasHeadInserts() {
		if (headInserts.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean hasTailInserts() {
		if (tailInserts.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean hasRemovals() {
		if (removed.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasMoves() {
		if (added.size() > headInserts.size() + tailInserts.size() || reordered) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canApplySimply() {
		if (hasHeadInserts() && !allowHeadInsert) {
			return false;
		}

		if (hasTailInserts() && !allowTailInsert) {
			return false;
		}
		if (hasRemovals() && !allowRemove) {
			return false;
		}

		if (hasMoves() && !allowReorder) {
			return false;
		}
		return true;
	}

	/**
	 * Diffs new against old with deep equality as the matcher; the result is the list applyMoves()
	 * replays and validateChanges() checks.
	 */
	public static ArrayList<Change> computeChanges(Collection newo, Collection oldo) {

		return ListDiff.diff(newo, oldo, new EqualityTester() {

			@Override
			public boolean matches(Object first, Object second) {
				return DeepComparator.deepEquals(first, second);
			}

		});

	}

	@Override
	public Object getResult() {
		return getTarget();
	}
}
