/*
 * Keeps one process-wide registry of open document views and answers lookups over it: which views,
 * window or frame belong to a managed doc or a Document, which window is active, and how to center
 * a window. The constructor admits only one instance. Every static accessor goes through
 * getInstance, so initialize or a subclass constructor must run before any lookup, or getInstance
 * throws. Registered views must be Windows, which lets the lookups cast them to Window or Frame.
 */
package com.selrenix.rest.gui;

import com.selrenix.rest.CalendarListener;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.serialization.data.Document;
import com.selrenix.serialization.data.DocumentProvider;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.FocusManager;
import javax.swing.JDialog;

/**
 * Manages all views and is a central access point to them
 *
 */
public abstract class ViewManager<T extends ManagedDoc> {

    /**
     * Set by the first constructor call; a second construction throws instead of replacing it.
     */
    private static ViewManager instance = null;
    /**
     * Copy-on-write list, so each loop over it sees a snapshot and is not disturbed by views being
     * added or removed meanwhile.
     */
    protected List<ManagedDocView> views = new CopyOnWriteArrayList<>();

    public ViewManager() {
	if (instance == null) {
	    instance = this;
	} else {
	    throw new UnsupportedOperationException("Es gibt schon eine Instanz des Viewmanagers");
	}
    }

    /**
     * Creates an anonymous subclass with an empty change hook; if an instance already exists, the
     * constructor throws, so this succeeds at most once.
     */
    public static ViewManager initialize() {
	instance = new ViewManager() {
	    @Override
	    public void onDocChanged(ManagedDoc doc) {

	    }
	};
	return instance;
    }

    public static List<ManagedDocView> getViews() {
	return getInstance().views;
    }

    /**
     * Prefers an active window that is a ManagedWindow; if there is none, falls back to the focus
     * manager's active window, which may be null.
     */
    public static Window findActiveWindow() {
	Optional<Window> mdwin = Arrays.stream(Window.getWindows()).filter(w -> w.isActive() && (w instanceof ManagedWindow)).findFirst();
	if (mdwin.isPresent()) {
	    ManagedWindow mwin = (ManagedWindow) mdwin.get();
	    return mdwin.get();
	}

	return FocusManager.getCurrentManager().getActiveWindow();
    }

    public ManagedDocView createView(T doc, ViewWindowSettings settings) {
	return null;
    }

    public abstract void onDocChanged(T doc);

    public static ViewManager getInstance() {
	if (instance == null) {
	    throw new UnsupportedOperationException("Viewmanager muss erst initialisiert werden, Error: 23423424");
	}

	return instance;
    }

    /**
     * Rejects a view that is not a Window, because lookups cast views to Window or Frame, and
     * rejects a view the list already contains by equals.
     */
    public static final void addView(ManagedDocView view) {
	if (!(view instanceof Window)) {
	    throw new IllegalArgumentException("viewWindow must be instanceof " + Window.class.getName());
	}
	if (getInstance().views.contains(view)) {
	    throw new IllegalStateException("View already added! Code 10947");
	} else {
	    if (!getInstance().views.add(view)) {
		throw new IllegalStateException("View already added! Code 10947");
	    }
	}
    }

    public static final void removeView(ManagedDocView view) {
	getInstance().views.remove(view);
    }

    public static Window getActiveWindow() {
	return findActiveWindow();
    }

    public static void centerOnActiveWindow(Window window) {
	if (window != null) {
	    centerWindow(getActiveWindow(), window);
	}
    }

    /**
     * The size falls back to the preferred size when the current width or height is zero. With a
     * visible anchor at x 100 and width 800 and a target width of 400, x becomes 100 + 400 - 200 =
     * 300; without a visible anchor, the screen center is used instead. The target is then shown
     * if hidden and brought to front.
     */
    public static void centerWindow(Window anchor, Window target) {
	int defaultWidth = target.getWidth();
	int defaultHeght = target.getHeight();
	if (defaultWidth == 0) {
	    defaultWidth = target.getPreferredSize().width;
	}
	if (defaultHeght == 0) {
	    defaultHeght = target.getPreferredSize().height;
	}
	int x = 0;
	int y = 0;
	if (anchor != null && anchor.isVisible()) {
	    x = anchor.getBounds().x + anchor.getBounds().width / 2 - defaultWidth / 2;
	    y = anchor.getBounds().y + anchor.getBounds().height / 2 - defaultHeght / 2;
	} else {
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    x = screenSize.width / 2 - defaultWidth / 2;
	    y = screenSize.height / 2 - defaultHeght / 2;
	}

	target.setBounds(x, y, defaultWidth, defaultHeght);
	if (!target.isVisible()) {
	    target.setVisible(true);
	}
	target.toFront();
    }

    /**
     * Returns the active window if it is a Frame, else the first registered view that is a Frame,
     * else null.
     */
    public static Frame getMainFrame() {
	if (findActiveWindow() != null && findActiveWindow() instanceof Frame) {
	    return (Frame) findActiveWindow();
	}
	for (DocumentView view : getViews()) {
	    if (view instanceof Frame) {
		return (Frame) view;
	    }
	}

	return null;
    }

    /**
     * A view matches when its managed doc is the source itself or its Document is the same object
     * as the source's, both by identity. An active matching Frame wins; otherwise the first match
     * from findFrames, or null when nothing matches.
     */
    public static Frame findFrame(DocumentProvider source) {
	for (DocumentView view : getViews()) {
	    if (view instanceof Frame) {
		Frame frame = (Frame) view;
		if (frame.isActive() && (view.getManagedDoc() == source || view.getManagedDoc().getDoc() == source.getDoc())) {
		    return (Frame) view;
		}
	    }
	}

	ArrayList<Frame> frames = findFrames(source);

	for (Frame frame : frames) {

	    if (frame.isActive()) {
		return frame;
	    }
	}
	if (!frames.isEmpty()) {
	    return frames.get(0);
	}
	return null;

    }

    public static ArrayList<Frame> findFrames(DocumentProvider source) {
	ArrayList<Frame> frames = new ArrayList<>();
	for (DocumentView view : getViews()) {
	    if (view instanceof Frame && (view.getManagedDoc() == source || view.getManagedDoc().getDoc() == source.getDoc())) {
		frames.add((Frame) view);
	    }
	}

	return frames;
    }

    /**
     * Matches by identity of the managed doc only, so a doc that is equal but not the same object
     * finds nothing.
     */
    public static ArrayList<ManagedDocView> getViewsFor(ManagedDoc doc) {
	ArrayList<ManagedDocView> viewsFor = new ArrayList<>();
	for (DocumentView view : getViews()) {
	    if (view.getManagedDoc() == doc) {
		if (view instanceof ManagedDocView) {
		    viewsFor.add((ManagedDocView) view);
		}

	    }

	}
	return viewsFor;
    }

    /**
     * returns the active Window of the doc's views, otherwise the first one
     */
    public static Window getWindowFor(ManagedDoc doc) {
	return findWindow(collectViews(doc));
    }

    public static Window getWindowFor(Document document) {

	return findWindow(getViewsForDocument(document));
    }

    /**
     * Two passes: first an active Window among the views, then any Window at all; a null list or
     * one without Windows gives null.
     */
    private static Window findWindow(List<ManagedDocView> viewsFor) {
	if (viewsFor != null) {
	    for (DocumentView view : viewsFor) {
		if (view instanceof Window && ((Window) view).isActive()) {
		    return (Window) view;
		}
	    }

	    for (DocumentView view : viewsFor) {

		if (view instanceof Window) {
		    return (Window) view;
		}
	    }
	}

	return null;
    }

    public static ArrayList<ManagedDocView> collectViews(ManagedDoc doc) {
	ArrayList<ManagedDocView> viewsFor = new ArrayList<>();
	for (ManagedDocView view : getViews()) {

	    if (view.getManagedDoc() == doc) {
		viewsFor.add(view);
	    }
	}
	return viewsFor;
    }

    /**
     * Unlike collectViews, this compares the underlying Document, so views of different managed
     * docs sharing one Document are all returned.
     */
    public static ArrayList<ManagedDocView> getViewsForDocument(Document document) {
	ArrayList<ManagedDocView> viewsFor = new ArrayList<>();
	for (ManagedDocView view : getViews()) {

	    if (view.getManagedDoc().getDoc() == document) {
		viewsFor.add(view);
	    }
	}
	return viewsFor;
    }

    /**
     * Only views implementing CalendarListener are told; other views are skipped.
     */
    public static void notifyCalendarListeners() {
	for (DocumentView view : getViews()) {
	    if (view instanceof CalendarListener) {
		((CalendarListener) view).onCalendarChanged();
	    }
	}
    }

    /**
     * Iterates over a copy, closing each view before removing it from the registry.
     */
    public static void closeAll() {

	for (ManagedDocView view : new ArrayList<ManagedDocView>(getViews())) {
	    view.close();
	    removeView(view);
	}
    }

    /**
     * Gives the dialog's parent only when it is a Window; any other parent, or none, yields null.
     */
    public static Window getParentWindow(JDialog dialog) {
	if (dialog.getParent() instanceof Window) {
	    return (Window) dialog.getParent();
	}
	return null;
    }

}
