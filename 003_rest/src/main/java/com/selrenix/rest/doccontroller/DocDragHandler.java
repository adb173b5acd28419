package com.selrenix.rest.doccontroller;

import com.selrenix.rest.doccontroller.diff.DeepComparator;

import java.awt.Component;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks the current drag source of the default {@code DragSource} and
 * notifies the registered listeners when a drag starts or ends.
 */
public class DocDragHandler {

    /**
     * Source of the drag in progress, or null between drags.
     */
    private volatile static Object currentDragSource;

    /**
     * Notifications iterate over a copy, so listeners may be added or removed during a callback.
     */
    private static LinkedList<Lifecycle> listeners
            = new LinkedList<>();

    public static boolean addListener(Lifecycle listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(Lifecycle listener) {
        return listeners.remove(listener);
    }

    /**
     * Installs the DragSourceListener as the global listener.
     */
    public static void installDragListener() {

        // Each call adds another listener to the shared default DragSource, so every call after
        // the first adds one more start and end notification per drag.
        DragSource source = DragSource.getDefaultDragSource();
        source.addDragSourceListener(new DragSourceAdapter() {
            @Override
            public void dragDropEnd(DragSourceDropEvent dsde) {
                // A mismatched source at drop is only logged; the drag still ends and listeners
                // are told.
                if (!DeepComparator.deepEquals(currentDragSource, dsde.getSource())) {
                    Logger.getLogger(DocDragHandler.class.getName())
                            .log(Level.SEVERE, "dragDropEnd - DragSource ist nicht gleich!" + dsde.getSource());
                }
                currentDragSource = null;
                dispatchDragEnd();
                logDragEvent(dsde, "dragDropEnd");
            }

            @Override
            public void dragEnter(DragSourceDragEvent dsde) {
                // Start is dispatched once per new source: the first event of a drag starts it,
                // and later events with the same source do not. A different source while one is
                // active is logged, replaces it and dispatches another start.
                if (!DeepComparator.deepEquals(currentDragSource, dsde.getSource())) {
                    if (currentDragSource != null) {
                        Logger.getLogger(DocDragHandler.class.getName())
                                .log(Level.SEVERE, "dragEnter - DragSource ist nicht gleich!" + dsde.getSource());
                    }
                    currentDragSource = dsde.getSource();
                    dispatchDragStart();
                }
                logDragEvent(dsde, "dragEnter");
            }

            @Override
            public void dragOver(DragSourceDragEvent dsde) {
                // Mirrors dragEnter, so whichever of the two events arrives first starts the drag.
                if (!DeepComparator.deepEquals(currentDragSource, dsde.getSource())) {
                    if (currentDragSource != null) {
                        Logger.getLogger(DocDragHandler.class.getName())
                                .log(Level.SEVERE, "dragOver - DragSource ist nicht gleich!" + dsde.getSource());
                    }
                    currentDragSource = dsde.getSource();
                    dispatchDragStart();
                }
                logDragEvent(dsde, "dragOver");
            }
        });
    }

    /**
     * Notifies all listeners about the start of a drag operation.
     */
    private static void notifyDragStart() {
        for (Lifecycle listener : new LinkedList<>(listeners)) {
            listener.start();
        }
    }

    /**
     * Notifies all listeners about the end of a drag operation.
     */
    private static void notifyDragEnd() {
        for (Lifecycle listener : new LinkedList<>(listeners)) {
            listener.stop();
        }
    }

    /**
     * Looks up the name of the component of the passed drag event.
     *
     * @param dsde the drag event.
     * @param method the name of the method in DragSourceListener.
     */
    protected static void logDragEvent(DragSourceEvent dsde, String method) {
        DragSourceContext context = dsde.getDragSourceContext();
        Component source = context.getComponent();
        String text = source != null ? source.getName() : "none";

    }

    /**
     * Method to dispatch the end-of-drag action to listeners.
     *
     */
    static void dispatchDragEnd() {

        notifyDragEnd();
    }

    /**
     * Method to dispatch the drag-start action to listeners.
     */
    static void dispatchDragStart() {

        notifyDragStart();
    }

}
