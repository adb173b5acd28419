/*
 * Checks the change lists ListDiff builds. For a list, each element left in place gives a
 * KeepChange, and a moved element gives a MoveChange with its new position and oldIndex. For
 * strings, reversing four characters gives four changes, the first three of which are
 * single-character moves.
 */
package com.selrenix.rest.doccontroller.diff;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The 003 ListDiff: the changes from [A,B,C] to [A,C,B] keep A and C and move B. */
public class ListDiffTest {

	@Test
	public void bMovesBetweenTheKeptAAndC() {
		ArrayList<Change> changes = ListDiff.diff(Arrays.asList("A", "B", "C"), Arrays.asList("A", "C", "B"), Object::equals);
		assertEquals(3, changes.size());
		assertEquals(KeepChange.class, changes.get(0).getClass());
		assertEquals("A", changes.get(0).getValue());
		MoveChange move = (MoveChange) changes.get(1);
		assertEquals("B", move.getValue());
		assertEquals(1, move.getPosition());
		assertEquals(2, move.oldIndex);
		assertEquals(KeepChange.class, changes.get(2).getClass());
		assertEquals("C", changes.get(2).getValue());
	}

	@Test
	public void movesFromPositionsThatDoNotFollowOnStayApartInTheStringDiff() {
		ArrayList<Change> changes = ListDiff.diffStrings("abcd", "dcba");
		assertEquals(4, changes.size());
		// For i = 0, 1, 2 the move holds a, b, c with position i and oldIndex 3 − i; for example,
		// b has position 1 and oldIndex 2. The fourth change is counted but not inspected.
		for (int i = 0; i < 3; i++) {
			MoveChange move = (MoveChange) changes.get(i);
			assertEquals("abc".substring(i, i + 1), "" + move.getValue());
			assertEquals(i, move.getPosition());
			assertEquals(3 - i, move.oldIndex);
		}
	}
}
