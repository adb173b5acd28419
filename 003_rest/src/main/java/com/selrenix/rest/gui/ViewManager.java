/*
 * Keeps one application-wide registry of open view windows and provides static lookups from a
 * controller or document to its windows, plus window centring. The first ViewManager constructed
 * becomes the instance. Every static helper that reads the registry goes through getInstance,
 * which throws until an instance exists. Views sit in a copy-on-write list, so iterating stays
 * valid while views are added or removed.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.Tickable;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.DocumentProvider;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.FocusManager;
import javax.swing.JDialog;

public abstract class ViewManager<T extends ManagedDoc>  {

	private static ViewManager instance;

	/**
	 * A second construction throws. Because of this, createInstance only succeeds when no instance
	 * exists yet.
	 */
	public ViewManager() {

		if (instance == null)
			instance = this;
		else
			throw new UnsupportedOperationException("Es gibt schon eine Instanz des Viewmanagers");
	}

	/**
	 * Installs a subclass whose openDocument does nothing.
	 */
	public static ViewManager createInstance() {
		instance = new ViewManager() {

			@Override
			public void openDocument(ManagedDoc d) {

			}
		};

		return instance;
	}

	protected List<ViewWindow> views = new CopyOnWriteArrayList<ViewWindow>();

	public static List<ViewWindow> getViews() {
		return getInstance().views;
	}

	/**
	 * Prefers an active window that is a ViewMarker. Otherwise it returns the focus manager's
	 * active window, which may be null.
	 */
	public static Window findActiveWindow() {
		for (final Window w : Window.getWindows())

			if (w.isActive() && (w instanceof ViewMarker)) {
				ViewMarker vw = (ViewMarker) w;
				return w;
			}
		return FocusManager.getCurrentManager().getActiveWindow();
	}

	/**
	 * The base returns null; subclasses that open views supply the real window.
	 */
	public ViewWindow createView(T d, ViewWindowSettings viewSetting) {
		return null;

	}

	public abstract void openDocument(T document);

	public static ViewManager getInstance() {
		if (instance == null)
			throw new UnsupportedOperationException("Viewmanager muss erst initialisiert werden, Error: 23423424");

		return instance;
	}

	/**
	 * Rejects anything that is not a Window, and rejects duplicates by equality before adding.
	 */
	public static final void addView(ViewWindow v) {
		if (!(v instanceof Window))
			throw new IllegalArgumentException("viewWindow must be instanceof " + Window.class.getName());
		if (getInstance().views.contains(v))
			throw new IllegalStateException("View already added! Code 10947");
		if (!getInstance().views.add(v))
			throw new IllegalStateException("View already added! Code 10947");

	}

	public static final void removeView(ViewWindow v) {
		getInstance().views.remove(v);
	}


	public static Window getActiveWindow() {

		return findActiveWindow();
	}

	/**
	 * Centres over the currently active window, or over the screen when there is none or it is
	 * hidden; the window is then shown and raised.
	 */
	public static void centerWindow(Window w) {
		if (w == null)
			return;
		centerOver(getActiveWindow(), w);

	}

	public static void centerOver(Window overWindow, Window w) {

		int width = w.getWidth();
		int height = w.getHeight();
		// A zero size falls back to the preferred size. Example: a 480x250 window over an 800x600
		// window at (100,100) lands at x=100+400-240=260, y=100+300-125=275.
		if (width == 0)
			width = w.getPreferredSize().width;
		if (height == 0)
			height = w.getPreferredSize().height;

		int x, y;
		if (overWindow != null && overWindow.isVisible()) {
			x = overWindow.getBounds().x + overWindow.getBounds().width / 2
					- width / 2;
			y = overWindow.getBounds().y + overWindow.getBounds().height / 2
					- height / 2;
		} else {
			final Dimension screenSize = Toolkit.getDefaultToolkit()
					.getScreenSize();
			x = screenSize.width / 2 - width / 2;
			y = screenSize.height / 2 - height / 2;
		}
		w.setBounds(x, y, width, height);
		if (!w.isVisible())
			w.setVisible(true);
		w.toFront();
	}

	/**
	 * Bestimmt das Hauptfenster der Anwendung
	 */
	public static Frame getMainFrame() {

		// An active Frame wins. Otherwise the first registered view that is a Frame is returned,
		// in registration order.
		if (findActiveWindow() != null)
			if (findActiveWindow() instanceof Frame)
				return (Frame) findActiveWindow();

		for (ManagedDocView v : getViews())
			if (v instanceof Frame)
				return (Frame) v;

		return null;
	}

	public static Frame findFrameFor(DocumentProvider docker) {

		// First pass: an active Frame whose controller is the given provider itself or holds the
		// same document. Otherwise any matching frame, active first, else the first found.
		for (ManagedDocView v : getViews())
			if ((v instanceof Frame))
				if (((Frame) v).isActive()) {
					// Identity comparisons, not equals, for both controller and document.
					if ((v.getDocController() == docker)
							|| (v.getDocController()
									.getDocument() == docker.getDocument())) {
						return (Frame) v;
					}
				}
		ArrayList<Frame> framesFound = findFramesFor(docker);

		for (Frame f : framesFound)
			if (f.isActive())
				return f;
		if (!framesFound.isEmpty())
			return framesFound.get(0);

		return null;

	}

	public static ArrayList<Frame> findFramesFor(
			DocumentProvider argDocker) {

		ArrayList<Frame> framesFound = new ArrayList<Frame>();

		for (ManagedDocView v : getViews())
			if ((v instanceof Frame) && ((v.getDocController() == argDocker)
					|| (v.getDocController()
							.getDocument() == argDocker.getDocument()))) {

				framesFound.add((Frame) v);

			}
		return framesFound;

	}

	public static ArrayList<ViewWindow> findViewsForDoc(
			ManagedDoc argDocController) {

		ArrayList<ViewWindow> framesFound = new ArrayList<ViewWindow>();
		// Matches on controller identity only, unlike the document-based lookups.
		for (ManagedDocView v : getViews())

			if ((v.getDocController() == argDocController) && (v instanceof ViewWindow))

				framesFound.add((ViewWindow) v);

		return framesFound;

	}


	public static Window findWindowOf(ManagedDoc argDocController) {
		return pickWindow(findViewsOf(argDocController));
	}
	public static Window findWindowByDocument(Document doc) {
		return pickWindow(findViewsByData(doc));
	}

	/**
	 * Tolerates a null list. Returns the first active Window, else the first Window in
	 * registration order, else null.
	 */
	private static Window pickWindow(List<ViewWindow> found) {
		if (found != null) {
			for (ManagedDocView f : found)
				if (f instanceof Window && ((Window) f).isActive())  return (Window) f;
			// return the first window
			for (ManagedDocView f : found)
				if (f instanceof Window)  return (Window) f;
		}
		return null;
	}
	
	public static ArrayList<ViewWindow> findViewsOf(
			ManagedDoc argDocController) {

		ArrayList<ViewWindow> framesFound = new ArrayList<ViewWindow>();

		for (ViewWindow v : getViews()) {

			if (v.getDocController() == argDocController) {
				framesFound.add(v);
			}
		}
		return framesFound;

	}

	public static ArrayList<ViewWindow> findViewsByData(
			Document doc) {

		ArrayList<ViewWindow> framesFound = new ArrayList<ViewWindow>();

		// Compares documents by identity; every registered view's controller must be non-null
		// here.
		for (ViewWindow v : getViews())
			if (v.getDocController().getDocument() == doc) {
				framesFound.add(v);
			}
		return framesFound;

	}

	public static void refreshViews() {
		for (ManagedDocView v : getViews())
			if (v instanceof Tickable)
				((Tickable) v).tick();
	}
	
	public static void closeAll(){
		// Iterates over a copy because each view is removed from the live list inside the loop.
		// Removing a view that close already removed does nothing.
		final ArrayList<ViewWindow> viewsCopy=new ArrayList<ViewWindow>(getViews());
		for(ViewWindow v:viewsCopy){
			v.close();
			removeView(v);
		}
	}
	
   public static Window getDialogOwner(JDialog d) {
	
	   // Returns the parent only when it is a Window; otherwise null.
	   if(d.getParent() instanceof Window) return (Window)d.getParent();
	return null;
	
}

}
