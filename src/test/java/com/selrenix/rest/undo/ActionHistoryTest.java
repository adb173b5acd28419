package com.selrenix.rest.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.data.actions.ActionDescr;
import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.doccontroller.DocBaseException;
import com.selrenix.rest.doccontroller.DocController;
import com.selrenix.rest.manager.ManagedFileDoc;
import com.selrenix.rest.manager.ServerManager;
import com.selrenix.rest.test.testdata.Scene;
import com.selrenix.rest.test.testdata.testDocument;
import com.selrenix.serialization.Serializer;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActionHistoryTest {

	/** A file document as the program's start subclasses it. */
	static class SceneDoc extends ManagedFileDoc<testDocument> {
		SceneDoc(testDocument doc) throws DocBaseException {
			super(doc, null, false, true);
		}

		@Override
		protected DocController<testDocument> createController() {
			return new DocController<>();
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public boolean isOnline() {
			return false;
		}

		@Override
		public String getFileExtension() {
			return "test";
		}
	}

	@BeforeClass
	public static void serverManagerWithoutServer() {
		try {
			ServerManager.getInstance();
		} catch (UnsupportedOperationException notYetCreated) {
			ServerManager.create(null);
		}
	}

	private static int pages(testDocument doc, Scene scene) {
		return ((Scene) doc.findById(scene.getId())).pages;
	}

	@Test(timeout = 20000)
	public void aBlockActionAppliedThroughTheControllerIsUndoneAndRedone() throws Exception {
		testDocument doc = new testDocument();
		Scene scene = new Scene();
		scene.pages = 3;
		doc.addScene(scene);
		SceneDoc mdoc = new SceneDoc(doc);
		Scene edited = (Scene) Serializer.copy(scene);
		edited.pages = 5;

		mdoc.applyAction(BlockAction.fromUpdate(edited, new ActionDescr("DatenSpeichern")));
		assertEquals(5, pages(doc, scene));

		List<BlockAction> undoable = ActionHistory.getPossibleUndoActions(mdoc);
		assertEquals(1, undoable.size());
		ActionHistory.undo(mdoc, undoable);
		assertEquals(3, pages(doc, scene));
		assertTrue(ActionHistory.getPossibleUndoActions(mdoc).isEmpty());

		List<BlockAction> redoable = ActionHistory.getPossibleRedoActions(mdoc);
		assertEquals(1, redoable.size());
		ActionHistory.redo(mdoc, redoable);
		assertEquals(5, pages(doc, scene));
		assertEquals(3, mdoc.getHistory().getActions().size());
		assertTrue(ActionHistory.getPossibleRedoActions(mdoc).isEmpty());
	}
}
