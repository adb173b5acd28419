package com.selrenix.rest.gui.datepicker;

import com.github.lgooddatepicker.components.TimePicker;
import com.selrenix.rest.gui.calendar.datepicker.DateSettingsPresets;
import com.selrenix.rest.icons.Icons;

public class PlaceholderLabel extends TimePicker 
{
   
   /**
    * Shows Icons.clock. The single-space text keeps the text non-empty, so the label
    * still takes the height of a text line.
    */
   public PlaceholderLabel()
   {
      // The shared picker settings are applied before the text and icon are set below.
      DateSettingsPresets.configureTime(getSettings());
      getComponentToggleTimeMenuButton().setText(" ");
      getComponentToggleTimeMenuButton().setIcon(Icons.clock);
   }
}
