/*
 * Computes an ordered list of change records between two lists, and between two strings treated as
 * lists of characters. diff takes the matches that LcsFinder reports. It then walks the old list
 * once while keeping an offset into the new list, and emits one record per old element plus
 * records for new elements that no match covered; the class of each record marks how its element
 * was placed. computeChanges runs diff on characters and folds runs of same-class records into
 * one. valuesEqual and lastItems are helpers, and main with its two print methods runs sample
 * inputs and prints the records and the timing.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import com.selrenix.rest.doccontroller.diff.EqualityTester;
import com.selrenix.rest.doccontroller.diff.LcsFinder;
import com.selrenix.serialization.Serializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionDiff {

	/**
	 * Returns an empty list unless both arguments are Lists. Records follow old-list order.
	 * Records for new-only elements are inserted where the walk reaches them, and any left over
	 * are appended at the end.
	 */
	public static ArrayList<ValueAccessor> diff(Collection oldValue,
			Collection newValue, EqualityTester eChecker) {
		ArrayList<ValueAccessor> changes = new ArrayList<ValueAccessor>();

		if (newValue instanceof List && oldValue instanceof List) {
			List oldValueList = (List) oldValue;
			List newValueList = (List) newValue;

			LinkedHashMap<Integer, Object> matchedSimpleIndices = new LinkedHashMap<Integer, Object>();
			LinkedHashMap<Integer, Object> matchedComplexIndices = new LinkedHashMap<Integer, Object>();

			// Lists with more than 5000 elements on either side go to LcsFinder.lcs, all others to
			// lcsTable; both fill the same two maps, so the walk below reads them the same way.
			if (oldValueList.size() > 5000 || newValueList.size() > 5000) {
				LcsFinder.lcs(oldValueList, newValueList,
						matchedSimpleIndices, matchedComplexIndices, eChecker);
			} else {
				LcsFinder.lcsTable(oldValueList, newValueList,
						matchedSimpleIndices, matchedComplexIndices, eChecker);
			}

			// prüfen welche Items beim Durchsuchen nachher diff-Package nicht
			// über hash/equal-Verfahren gefunden wurden
			// Diese werden hier sequientell verglichen
			ArrayList<Tagged> havenNotBeenMatchedBefore = EqualityUtils
					.indexedDifference(matchedComplexIndices.values(), newValue,
							matchedComplexIndices.keySet());

			// skipped counts new-only elements emitted so far and subtracted counts old elements
			// with no place in the new list, so index - subtracted + skipped is the new-list
			// position the current old element should take. Example: at index 4 with one dropped
			// old element and two inserted new ones, the expected new position is 4 - 1 + 2 = 5.
			int skipped = 0;
			int subtracted = 0;
			new ArrayList<Object>(oldValue);
			// Indexed copy of the new list, read by new position and used for the history
			// snapshots.
			ArrayList<Object> originalNewValues = new ArrayList<Object>(newValue);

			// iterate matched indices to read change, added, removed and groups
			Iterator<Map.Entry<Integer, Object>> iterator = matchedSimpleIndices
					.entrySet().iterator();
			Iterator<Map.Entry<Integer, Object>> complexIterator = matchedComplexIndices
					.entrySet().iterator();
			// moveToNext asks for the next pair of map entries; the two iterators advance
			// together, so whenever the simple map has a next entry the complex map must have one
			// too, or next() throws NoSuchElementException.
			boolean moveToNext = true;
			Map.Entry<Integer, Object> current = null;
			Map.Entry<Integer, Object> currentComplex = null;
			int index = 0;

			for (Object value : oldValue) {
				// Wenn noch nicht gesetzt dann holen
				if (moveToNext) {
					if (iterator.hasNext()) {
						current = iterator.next();
						currentComplex = complexIterator.next();
						moveToNext = false;
					} else {
						current = null;
						currentComplex = null;
					}
				}

				// The old element at this index is one the simple map matched; the map value must
				// equal it, otherwise the walk stops with an UnsupportedOperationException.
				if (current != null && current.getKey() == index) {
					// Item match beide Arrays
					if (!valuesEqual(current.getValue(), value)) {
						throw new UnsupportedOperationException("Das sollte nicht passieren"
								+ value.toString() + " und " + current.getValue().toString());
					}

					// hier wurde kein Item übersprungen im alten Array
					if (currentComplex.getKey() == index - subtracted + skipped) {
						changes.add(new IndexedValue2(value, current.getKey()));
						moveToNext = true;
						index++;
						continue;
					} else {
						// While the matched new position lies ahead of the expected one, each new
						// element in between is taken out of the unmatched set and emitted as a
						// ValueBox with up to 6 preceding new elements as history, and skipped
						// grows so the expected position catches up. The loop stops early when no
						// unmatched entry is found for that element.
						while (currentComplex.getKey() > index - subtracted
								+ skipped) {
							// Solange wiederherstellen, bis Array von Hand identisch ist
							Object newObject = originalNewValues.get(index - subtracted
									+ skipped);

							Tagged item = EqualityUtils.removeClosest(
									havenNotBeenMatchedBefore, newObject, index);

							if (item != null) {
								// push change of subtracted
								ValueBox box = new ValueBox(item.value(),
										item.index());
								// + letzte Values
								box.history = lastItems(originalNewValues, item.index(), 6);

								changes.add(box);
								skipped++;

							} else {
								break;
							}
						}

						changes.add(new IndexedValue2(value, current.getKey()));
						moveToNext = true;
						index++;
						continue;
					}

				}

				// An old element that the tester finds equal to the pending match, though not at
				// its index, is still emitted as unchanged and uses up that match.
				if (value != null && current != null && current.getValue() != null
						&& eChecker.matches(value, current.getValue())) {
					changes.add(new IndexedValue2(value, index));
					moveToNext = true;
					index++;
					continue;
				}

				// hier wurde ein Element im alten Feld übersprungen
				// index-subtracted nimmt objekte zurück
				Tagged item = EqualityUtils.removeClosest(
						havenNotBeenMatchedBefore, value, index);
				// An unmatched new element near this old one is paired with it: the IndexedValue
				// keeps both the old index and the new index, and subtracted grows because the old
				// slot is used up.
				if (item != null) {
					// push added
					IndexedValue addedValue = new IndexedValue(item.value(),
							index, item.index());
					// + letzte Values
					addedValue.history = lastItems(originalNewValues, item.index(), 5);

					changes.add(addedValue);
					subtracted++;
					index++;
					continue;
				}

				boolean found = false;

				// Otherwise an earlier ValueBox with a matching value is turned into an
				// IndexedValue that keeps its history; this takes back one skip and uses up the
				// old slot, so skipped falls and subtracted rises. The loop walks a copy because
				// it removes from changes.
				for (final ValueAccessor curent : new ArrayList<ValueAccessor>(changes)) {
					if (curent instanceof ValueBox
							&& eChecker.matches(curent.value(), value)) {

						changes.remove(curent);
						IndexedValue addedValue = new IndexedValue(value,
								index, curent.index());
						addedValue.history = ((ValueBox) curent).history;

						skipped--;
						subtracted++;
						index++;
						found = true;
						changes.add(addedValue);
						break;
					}
				}
				if (found) {
					continue;
				}

				// With no counterpart found, the old element gets a SimpleValueHolder at its old
				// index and no longer counts toward new positions.
				changes.add(new SimpleValueHolder(value, index));
				subtracted++;
				index++;
			}
			// Rest des Array mit Deletions verbinden.
			for (final Tagged notMatched : havenNotBeenMatchedBefore) {
				index++;

				// Each unmatched new element that no step above consumed becomes a trailing
				// ValueBox with up to 5 elements of history.
				ValueBox box = new ValueBox(notMatched.value(), notMatched.index());
				// + letzte Values
				box.history = lastItems(originalNewValues, notMatched.index(), 5);
				changes.add(box);
			}
		}

		return changes;
	}

	/**
	 * Null-safe equality: two nulls are equal, a single null never is, and otherwise equals
	 * decides.
	 */
	public static boolean valuesEqual(Object oldValue, Object newValue) {
		if (oldValue == null && newValue == null) {
			return true;
		}
		if (oldValue != null && newValue != null) {
			return oldValue.equals(newValue);
		} else {
			return false;
		}
	}

	/**
	 * Returns up to i elements of the list ending at indexPos, newest first: result[0] is the
	 * element at indexPos and result[k] the one k places before it. Example: indexPos 2 and i 5
	 * give elementCount 3 and [get(2), get(1), get(0)]. indexPos must be a valid index of the
	 * list.
	 */
	private static Object[] lastItems(ArrayList oldValue, int indexPos, int i) {
		Object[] result;

		int elementCount = i;
		if (indexPos < i) {
			elementCount = indexPos + 1;
		}
		result = new Object[elementCount];
		for (int pos = elementCount - 1; pos >= 0; pos--) {
			result[pos] = oldValue.get(indexPos - pos);
		}
		return result;
	}

	/**
	 * Diffs the two strings character by character with plain equals, then joins each run of
	 * neighbouring records of the same class by passing merge the concatenation of their values;
	 * the returned list holds only those merged records.
	 */
	public static ArrayList<ValueAccessor> computeChanges(String oldString,
			String newString) {
		ArrayList<ValueAccessor> list1 = CollectionDiff.diff(
				Serializer.toList(oldString
						.toCharArray()), Serializer
						.toList(newString.toCharArray()),
				new EqualityTester() {
					@Override
					public boolean matches(Object oldValue, Object newValue) {
						return oldValue.equals(newValue);
					}
				});

		ArrayList<ValueAccessor> tmpChanges = new ArrayList<ValueAccessor>();
		ValueAccessor currentChange = null;

		// TESTCODE########################
		System.out.print("\n PERFORM bevore \n \n");
		List list2 = Serializer.toList(oldString
				.toCharArray());
		int pos = 0;
		for (Iterator iterator = list2.iterator(); iterator.hasNext(); pos++) {
			Object obj = iterator.next();
			list2.set(pos, "" + obj);
		}
		System.out.print("\n CHECK1" + list2.toString());
		// TESTCODE########################
		// TESTCODE########################
		System.out.print("\n PERFORM CHANGE \n \n");
		list2 = Serializer.toList(newString
				.toCharArray());
		pos = 0;
		for (Iterator iterator1 = list2.iterator(); iterator1.hasNext(); pos++) {
			Object obj = iterator1.next();
			list2.set(pos, "" + obj);
		}
		System.out.print("\n CHECK1" + list2.toString());
		// TESTCODE########################

		// Delete Alle Elemente die auf der alten position verändert wurden. sonst
		// Seiteneffekte
		Object removedMarker = new Object();
		// list2 holds the new string's characters as one-character strings. Positions named by a
		// ValueBox index or an IndexedValue count are first overwritten with one shared marker, so
		// that no removal shifts positions while marking is still going on.
		for (final ValueAccessor change : list1) {
			if (change instanceof ValueBox) {
				int index = change.index();
				list2.set(index, removedMarker);
			} else if (change instanceof IndexedValue) {
				int index = ((IndexedValue) change).count;
				list2.set(index, removedMarker);
			}
		}
		// Walks a copy because it removes from list2; remove finds the marker through
		// Object.equals, which is identity, so each pass over a marker removes one of them.
		for (final Object curent : new ArrayList<Object>(list2)) {
			if (curent == removedMarker) {
				list2.remove(curent);
			}
		}

		// ersetze nur neue elemente aus alter liste oder gleiche elemente an neuer
		// liste. // Nicht Gelöschte. //Tag sind Geordnet. Delete ist immer neuer
		// index... keine ordnung verändert sich
		for (final ValueAccessor change : list1) {
			// SimpleValueHolder and IndexedValue values go back in at their own index, in record
			// order, so each insert shifts the positions of later ones.
			if (change instanceof SimpleValueHolder) {
				int index = change.index();
				list2.add(index, "" + change.value());
			}
			if (change instanceof IndexedValue2) {
				// nothing
			}
			if (change instanceof IndexedValue) {
				int index = change.index();
				list2.add(index, "" + change.value());
			}
			if (change instanceof ValueBox) {
				int index = change.index();
				if (index == 0) {

				} else {

				}
			}
		}
		// TESTCODE########################
		System.out.print("\n CHECK2" + list2.toString());
		// TESTCODE########################

		// zusammenfassen aufeinanderfolgender Changes gleichen Typs
		for (final ValueAccessor change : list1) {
			// Example: records IndexedValue2 'a', IndexedValue2 'b', SimpleValueHolder 'c' yield
			// two records, the first merged with "ab" and the second holding 'c'.
			if (currentChange != null
					&& currentChange.getClass().equals(change.getClass())) {
				currentChange.merge("" + currentChange.value()
						+ change.value());
			} else {
				if (currentChange != null) {
					tmpChanges.add(currentChange);
				}
				currentChange = change;
			}
		}
		if (currentChange != null) {
			tmpChanges.add(currentChange);
		}

		return tmpChanges;
	}

	/**
	 * Runs two list samples through printChanges, a swap of B and C and a ten-letter list with an
	 * extra H and K, and then one sentence pair through printStringChanges.
	 */
	public static void main(String[] args) {

		ArrayList<Object> alist = new ArrayList<Object>();
		alist.add("A");
		alist.add("B");
		alist.add("C");

		ArrayList<Object> blist = new ArrayList<Object>();
		blist.add("A");
		blist.add("C");
		blist.add("B");

		printChanges(alist, blist);

		alist = new ArrayList<Object>();
		alist.add("A");
		alist.add("B");
		alist.add("C");
		alist.add("D");
		alist.add("E");
		alist.add("F");
		alist.add("G");
		alist.add("H");
		alist.add("I");
		alist.add("J");

		blist = new ArrayList<Object>();
		blist.add("A");
		blist.add("C");
		blist.add("B");
		blist.add("H");
		blist.add("D");
		blist.add("E");
		blist.add("F");
		blist.add("G");
		blist.add("H");
		blist.add("I");
		blist.add("J");
		blist.add("K");

		printChanges(alist, blist);
		// Lässt die Changes ausführen...
		printStringChanges("Dieser Tage sollte es Regen geben, aber es gab keinen !!Dieser Text bleibt gleich",  
                "Dieser Tage sollte es Regen geben, aber es schien die Sonne !!Dieser Text bleibt gleich");
	}

	/**
	 * Prints each record with its position in the list and a marker for its class: ++ for
	 * SimpleValueHolder, -> for IndexedValue with its index, == for IndexedValue2 and -- for
	 * ValueBox. Then prints the elapsed time in whole milliseconds measured with nanoTime.
	 */
	private static void printChanges(ArrayList alist, ArrayList blist) {
		long currTime = System.nanoTime();

		ArrayList<ValueAccessor> list = CollectionDiff.diff(alist, blist,
				new EqualityTester() {
					@Override
					public boolean matches(Object oldValue, Object newValue) {
						return oldValue.equals(newValue);
					}
				});
		System.out.print("\n\n Change:");
		int index = 0;
		for (ValueAccessor value : list) {
			if (value instanceof SimpleValueHolder) {
				System.out.print("\n " + index + "    ++ " + value.value().toString());
			} else if (value instanceof IndexedValue) {
				System.out.print("\n " + index + "(" + value.index() + ") -> "
						+ value.value().toString());

			} else if (value instanceof IndexedValue2) {
				System.out.print("\n " + index + "    == " + value.value().toString());
			} else if (value instanceof ValueBox) {
				System.out.print("\n " + index + "    -- " + value.value().toString());

			}
			index++;
		}
		long time = System.nanoTime() - currTime;
		System.out.print("\n\n TIME:" + time / 1000000 + " ms \n");
		currTime = System.nanoTime();

	}

	/**
	 * Prints the merged records the same way as printChanges, then the values of every record
	 * except ValueBox ones back to back, and then the elapsed time.
	 */
	private static void printStringChanges(String alist, String blist) {
		long currTime = System.nanoTime();
		// berechnen der Changes
		List<ValueAccessor> list = CollectionDiff.computeChanges(alist, blist);

		System.out.print("\n\n Change:");
		int index = 0;
		for (ValueAccessor value : list) {
			if (value instanceof SimpleValueHolder) {
				System.out.print("\n " + index + "    ++ " + value.value().toString());
			} else if (value instanceof IndexedValue) {
				System.out.print("\n " + index + "(" + value.index() + ") -> "
						+ value.value().toString());

			} else if (value instanceof IndexedValue2) {
				System.out.print("\n " + index + "    == " + value.value().toString());
			} else if (value instanceof ValueBox) {
				System.out.print("\n " + index + "    -- " + value.value().toString());

			}
			index++;
		}

		// Ausgeben der neuen Änderungen
		System.out.print("\n PERFORM CHANGE \n \n");

		// TESTCODE########################
		for (ValueAccessor accessor : list) {
			if (accessor instanceof SimpleValueHolder) {
				System.out.print(accessor.value());
			} else if (accessor instanceof IndexedValue) {
				System.out.print(accessor.value());
			} else if (accessor instanceof IndexedValue2) {
				System.out.print(accessor.value());

			} else if (accessor instanceof ValueBox) {
			}
			index++;
		}

		long time = System.nanoTime() - currTime;
		System.out.print("\n\n TIME:" + time / 1000000 + " ms \n");
		currTime = System.nanoTime();

	}
}
