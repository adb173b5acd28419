/*
 * Builds a date picker whose settings come from DateSettingsPresets and whose toggle button shows
 * the calendar icon. Both constructors are private, which leaves create as the only way to get an
 * instance.
 */
package com.selrenix.rest.gui.datepicker;

import com.github.lgooddatepicker.components.ComponentListener;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.selrenix.rest.gui.SafariBookmarkButtonUI;
import com.selrenix.rest.gui.calendar.datepicker.DateSettingsPresets;
import com.selrenix.rest.icons.Icons;

import javax.swing.JButton;

public class PickerButton extends DatePicker 
{
   public static PickerButton create()
   {
      DatePickerSettings p = new DatePickerSettings();
      // The settings are configured before construction because the picker receives them through
      // its constructor.
      DateSettingsPresets.configureDate(p);
   
      PickerButton button = new PickerButton(p);
      button.setOpaque(false);
      // A single space rather than an empty string keeps the button's text non-empty beside the
      // icon.
      button.getComponentToggleCalendarButton().setText(" ");
      button.getComponentToggleCalendarButton().setIcon(Icons.calendar);
      // Give the four navigation buttons of the popup the application's button style
      button.addComponentListener((ComponentListener) b ->
      {
         // Each button gets its own SafariBookmarkButtonUI instance instead of sharing one.
         ((JButton) b.getComponent()).setUI(new SafariBookmarkButtonUI());
      });
      return button;
   }
   
   private PickerButton()
   {
   }
   
   private PickerButton(DatePickerSettings model)
   {
      super(model);
   }
   
   
}
