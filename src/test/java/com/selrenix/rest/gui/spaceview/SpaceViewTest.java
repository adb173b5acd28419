/*
 * Shows a SpaceView in a dialog and expands it, then waits for the divider to reach 34 percent of
 * the view's height. It then collapses the view and waits for the collapsed state. Each wait polls
 * at most 50 × 100 ms.
 */
package com.selrenix.rest.gui.spaceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The sliding panel of SwitchDemo opens to its share of the height and closes again. */
public class SpaceViewTest {

	@Test
	public void panelOpensAndCloses() throws Exception {
		SpaceView view = new SpaceView(10);
		JDialog dialog = new JDialog();
		SwingUtilities.invokeAndWait(() -> {
			view.setDividerPercent(34);
			dialog.add(view);
			dialog.setSize(500, 500);
			dialog.setVisible(true);
		});
		assertTrue(view.isCollapsed());
		SwingUtilities.invokeAndWait(view::expand);
		// Divides by 100/34 to get the same share: for a view 400 high, 400 / (100.0 / 34) =
		// 136.0, so the target is 136.
		int target = (int) (view.getHeight() / (100.0 / 34));
		for (int i = 0; i < 50 && view.getDividerLocation() != target; i++) {
			Thread.sleep(100);
		}
		assertEquals(target, view.getDividerLocation());
		assertFalse(view.isCollapsed());
		SwingUtilities.invokeAndWait(view::collapse);
		for (int i = 0; i < 50 && !view.isCollapsed(); i++) {
			Thread.sleep(100);
		}
		assertTrue(view.isCollapsed());
		dialog.dispose();
	}
}
