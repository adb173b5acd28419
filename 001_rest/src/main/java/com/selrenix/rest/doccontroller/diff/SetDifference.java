package com.selrenix.rest.doccontroller.diff;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records which elements are only in the first or only in the second of
 * two sets and applies that difference to another set.
 */
public class SetDifference implements Transformer<Set> {

	/**
	 * Created lazily by the no-argument constructor, so it holds empty differences and a null
	 * second set.
	 */
	private static SetDifference instance;

	LinkedHashSet onlyInFirst = new LinkedHashSet();

	LinkedHashSet onlyInSecond = new LinkedHashSet();

	Set second;

	private SetDifference() {

	}

	/**
	 * Captures differences for a set between the first and second version
	 * for later reproduction.
	 *
	 * @param first
	 * @param second
	 */
	public SetDifference(Set first, Set second) {

		this.second = second;

		// Each side is checked against the other with DeepComparator.containsMatch. LinkedHashSet keeps the
		// differences in the iteration order of their source set.
		for (Iterator i = first.iterator(); i.hasNext(); ) {
			Object o = i.next();
			if (!DeepComparator.containsMatch(second, o)) {
				onlyInFirst.add(o);
			}
		}

		for (Iterator i = second.iterator(); i.hasNext(); ) {
			Object o = i.next();
			if (!DeepComparator.containsMatch(first, o)) {
				onlyInSecond.add(o);
			}
		}

	}

	public static SetDifference getInstance() {
		if (instance == null) {
			instance = new SetDifference();
		}

		return instance;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Transformer#accepts(java.lang.Object)
	 */
	@Override
	public boolean accepts(Object object) {

		// LinkedHashSet and its subclasses are rejected even though they are sets.
		if (object != null && object instanceof Set &&
		    !(object instanceof LinkedHashSet)) {

			return true;

		}

		return false;

	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Transformer#transform(java.lang.Object)
	 */
	@Override
	public Set transform(Set set) throws ActionGroup {

		// remove all first only
		for (Iterator f = onlyInFirst.iterator(); f.hasNext(); ) {
			Object first = f.next();
			// Iterates a copy so that set.remove does not disturb the iterator. Every element
			// matching a first-only entry is removed.
			for (Iterator s = new LinkedHashSet(set).iterator(); s.hasNext(); ) {

				Object eval = s.next();

				if (DeepComparator.deepEquals(eval, first)) {
					set.remove(eval);
				}
			}
		}

		// Runs after the removals, so an element just removed cannot block an addition. A
		// second-only entry is added only when nothing left in the set matches it.
		for (Iterator def = onlyInSecond.iterator(); def.hasNext(); ) {

			Object difference = def.next();
			boolean addition = false;

			for (Iterator s = new LinkedHashSet(set).iterator(); s.hasNext(); ) {
				Object eval = s.next();

				if (DeepComparator.deepEquals(eval, difference))  {
					addition = true;
				}
			}

			if (!addition) {
				set.add(difference);
			}
		}

		// The argument set is changed in place and returned.
		return set;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Transformer#getObject()
	 */
	@Override
	public Set getObject() {
		return second;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Transformer#isNested()
	 */
	@Override
	public boolean isNested() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Transformer#hasAdditions()
	 */
	@Override
	public boolean hasAdditions() {
		if (onlyInSecond.size() > 0) {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Transformer#hasRemovals()
	 */
	@Override
	public boolean hasRemovals() {
		if (onlyInFirst.size() > 0) {
			return true;
		}

		return false;
	}

	@Override
	public boolean hasPendingAdditions() {
		return !onlyInSecond.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Transformer#isChained()
	 */
	@Override
	public boolean isChained() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.selrenix.rest.doccontroller.diff.Transformer#isStrict()
	 */
	@Override
	public boolean isStrict() {
		return true;
	}

}
