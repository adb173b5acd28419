/*
 * Turns a Swing list into an action source: the key and mouse listeners added in the constructor
 * build an event with this list as source and hand it to fireAction, which calls each registered
 * ActionListener in turn.
 */
package com.selrenix.rest.gui.datepicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;

/**
 * List that notifies its action listeners when Enter is pressed or the list is clicked.
 */
class ActionList extends JList 
{
   
   /**
    * Listeners are kept in the order they were added, and duplicates are allowed, so a listener
    * added twice is called twice.
    */
   private List<ActionListener> listeners = new ArrayList<ActionListener>();
   
   public ActionList()
   {
      addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent e)
         {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
            {
               fireAction(new ActionEvent(ActionList.this, 0, ""));
            }
         }
      });
      
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            // This fires on every click, whatever the mouse button and whether or not an item is
            // under the pointer. The command string is empty, so listeners must read the selection
            // from the source list.
            fireAction(new ActionEvent(ActionList.this, 0, ""));
         }
      });
   }
   
   public void addActionListener(ActionListener l)
   {
      listeners.add(l);
   }
   
   public void fireAction(ActionEvent e)
   {
      Iterator<ActionListener> it = listeners.iterator();
      while (it.hasNext())
      {
         it.next().actionPerformed(e);
      }
   }
}
