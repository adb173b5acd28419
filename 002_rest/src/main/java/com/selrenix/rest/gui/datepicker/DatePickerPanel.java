/*
 * Wraps a single DatePickerField in a component. The constructor builds the field, applies the
 * date and time patterns read from Messages, then passes the field's change events on to listeners
 * registered on the panel. Calls that set the date, time zone, patterns or enabled state go
 * straight to the field, so the field holds the value that getDate returns. The pattern fields
 * read Messages while the object is created, so bundles must be loaded before the first panel is
 * built, as main does.
 */
package com.selrenix.rest.gui.datepicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXMonthView;

import com.selrenix.rest.i18n.Messages;

public class DatePickerPanel extends JComponent
{

   //
   // Fields
   //

   private String datePattern = Messages.getString("DatumPickerFormatDatum");
   /**
    * These defaults are read during field initialization, before the constructor body runs, so
    * initComponents can pass them to setPatterns.
    */
   private String timePattern = Messages.getString("DatumPickerFormatZeit");
   /**
    * This formatter is only ever given the time pattern, in setPatterns.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat();
   private DatePickerField field;
   private JWindow popup;
   private JXMonthView monthView;
   private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
   private Date selectedDate = null;
   private Date displayDate = null;
   
   //
   // Constructors
   //
   public DatePickerPanel()
   {
      // initComponents must run first, because initListeners registers on field, which stays null
      // until initComponents creates it.
      initComponents();
      initListeners();
   }
   
 

   //
   // Methods
   //

   private void initComponents()
   {     
      field = new DatePickerField()
      {
         @Override
         public void commitTyping()
         {
            super.commitTyping();
         }
      };
      
      setLayout(new BorderLayout(0, 0));
      add(field, BorderLayout.CENTER);
      
      setPatterns(datePattern, timePattern);
      
   }
   
   private void initListeners()
   {
      // Forward change events of the field to this panel's listeners
      field.addChangeListener(new ChangeListener()
      {
         @Override
         public void stateChanged(ChangeEvent e)
         {
            fireStateChanged();
         }
      });
   }


   
   public JTextField getField()
   {
      return field;
   }
  
   public void addChangeListener(ChangeListener l)
   {
      changeListeners.add(l);
   }
   
   public void fireStateChanged()
   {
      ChangeEvent ce = new ChangeEvent(this);
      // One event object is shared by all listeners, and they are notified in the order they were
      // added.
      Iterator<ChangeListener> it = changeListeners.iterator();
      while (it.hasNext())
      {
         it.next().stateChanged(ce);
      }
   }
   
   public void setDate(Date date, boolean clearable)
   {
      field.setDate(date, false);
      field.setDateOnly(clearable);
   }
   
   public Date getDate()
   {
      return field.getDate();
   }
   
   public void setSelectedDate(Date date)
   {
      this.selectedDate = date;
   }
   
   public void setDisplayDate(Date date)
   {
      displayDate = date;
   }
   
   public void setTimeZone(TimeZone timeZone)
   {
      field.setTimeZone(timeZone);
   }
   
   public void setPatterns(String datePattern, String timePattern)
   {
      this.datePattern = datePattern;
      this.timePattern = timePattern;
      
      field.setFormat(datePattern, timePattern);
      
      dateFormat.applyPattern(timePattern);
   }
   
   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      field.setEnabled(enabled);
   }
   
   
   public static void main(String[] args)
   {
      Messages.addBundleName("com.selrenix.rest.strings.Reststrings");
      Messages.loadBundles();
      JDialog dialog = new JDialog();
      DatePickerPanel x = new DatePickerPanel();
      x.setBorder(BorderFactory.createLineBorder(Color.red));
      // The FlowLayout leaves 100-pixel gaps around the red-bordered panel, so its packed size can
      // be seen inside the dialog.
      dialog.getRootPane().setLayout(new FlowLayout(FlowLayout.LEFT, 100, 100));
      dialog.getRootPane().add(x);
      dialog.pack();
      dialog.setVisible(true);
   }
   
  
}
