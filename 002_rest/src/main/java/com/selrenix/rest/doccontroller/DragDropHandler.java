/*
 * Hooks into the JVM-wide default AWT DragSource so that registered Lifecycle objects are started
 * when a drag begins and stopped when it ends. Callers add or remove entries in a static list, and
 * register installs one listener that tracks the current drag source in a shared volatile field.
 * The first dragEnter or dragOver event with a new source calls start on each entry, and
 * dragDropEnd clears the source and calls stop on each. Each call to register adds another
 * listener to the default DragSource.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.doccontroller.collectionupdate.EqualityUtils;

import java.awt.Component;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DragDropHandler {

    /**
     * Shared by all static methods. A LinkedList allows duplicates, so an element added twice is
     * started twice, and remove drops only its first occurrence.
     */
    private static LinkedList<Lifecycle> pending = new LinkedList<Lifecycle>();

   public static boolean add(Lifecycle element) {
      return pending.add(element);
   }

   public static boolean remove(Lifecycle element) {
      return pending.remove(element);
   }

   public static void register() {
        DragSource.getDefaultDragSource().addDragSourceListener(new DragSourceAdapter() {

            @Override
            public void dragEnter(DragSourceDragEvent dsde) {
                // Only a change of source fires start, so the many events of one drag start the
                // entries once; a differing earlier non-null source is logged as severe before
                // being replaced.
                if (!EqualityUtils.isEqual(currentSource, dsde.getSource())) {
                    if (currentSource != null) {
                        Logger.getLogger(DragDropHandler.class.getName()).log(Level.SEVERE, "dragEnter - DragSource ist nicht gleich!" + dsde.getSource());
                    }
                    currentSource = dsde.getSource();
                    fireDragEnter();
                }
                logEvent(dsde, "dragEnter");
            }

            @Override
            public void dragOver(DragSourceDragEvent dsde) {
                // Repeats the dragEnter check, so the entries still start when no dragEnter was
                // seen for this source.
                if (!EqualityUtils.isEqual(currentSource, dsde.getSource())) {
                    if (currentSource != null) {
                        Logger.getLogger(DragDropHandler.class.getName()).log(Level.SEVERE, "dragOver - DragSource ist nicht gleich!" + dsde.getSource());
                    }
                    currentSource = dsde.getSource();
                    fireDragEnter();
                }
                logEvent(dsde, "dragOver");
            }

            @Override
            public void dragDropEnd(DragSourceDropEvent dsde) {
                if (!EqualityUtils.isEqual(currentSource, dsde.getSource())) {
                    Logger.getLogger(DragDropHandler.class.getName()).log(Level.SEVERE, "dragDropEnd - DragSource ist nicht gleich!" + dsde.getSource());
                }
                // Cleared before stop is fired, so the next drag's first event counts as a new
                // source.
                currentSource = null;
                fireDragDropEnd();
                logEvent(dsde, "dragDropEnd");
            }
        });
    }

   private static void fireDragEnter() {
      // Iterates over a copy, so a Lifecycle can add or remove entries inside start without a
      // ConcurrentModificationException.
      for (Lifecycle element : new LinkedList<Lifecycle>(pending)) {
         element.start();
      }
   }

   private static void fireDragDropEnd() {
      for (Lifecycle element : new LinkedList<Lifecycle>(pending)) {
         element.stop();
      }
   }

    private static volatile Object currentSource;

    /**
     * Reads the name of the drag source component, using "none" when the context has no component.
     */
    protected static void logEvent(DragSourceEvent dsde, String description) {
        Component component = dsde.getDragSourceContext().getComponent();
       String name = component != null ? component.getName() : "none";
    }
}
