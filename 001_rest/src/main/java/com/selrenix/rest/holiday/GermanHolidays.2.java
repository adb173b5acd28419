package com.selrenix.rest.holiday;

import com.selrenix.rest.text.EventNames;
import com.selrenix.rest.mfdata.calendar.HC_DE;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.tools.TimeFormatter;
import java.util.Calendar;
import java.util.HashMap;

/**
 * calculate public holidays for germany / -states.
 * 
 * Some regional holidays will be shown for whole states eventhough they are only valid in some areas or cities.
 */
public class GermanHolidays {
    
    // easter sunday (month / day) per year
    private static final HashMap<Integer,YearRule> yearRules = new HashMap<Integer,YearRule>();
    
    /**
     * Expects cal set to January 1 of the target year: Neujahr uses cal unchanged, later steps
     * only overwrite the day or month, and the time of day carries into every event. cal is
     * changed in place, so events are added in code order rather than date order (May 1 comes
     * after Fronleichnam).
     */
    private static void addHolidays(MfCalendar ccal, Calendar cal, HolidayCalendarOptions options){
        ccal.events.add(new MfEvent(EventNames.key("Neujahr"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.set(Calendar.DAY_OF_MONTH, 6); // Dreikönige
        if(appliesTo(options,HC_DE.BadenWuerttemberg,HC_DE.Bayern,HC_DE.SachsenAnhalt))
            ccal.events.add(new MfEvent(EventNames.key("HeiligeDreiKoenige"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // Berlin gets Frauentag only from 2019 on; in earlier years cal stays in January, which
        // the Easter step overwrites anyway.
        if(cal.get(Calendar.YEAR)>=2019){ // Frauentag
            cal.set(Calendar.MONTH, 2);
            cal.set(Calendar.DAY_OF_MONTH, 8);
            if(appliesTo(options,HC_DE.Berlin))
                ccal.events.add(new MfEvent(EventNames.key("Frauentag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        }
        
        // ostern
        YearRule rule = yearRules.get(cal.get(Calendar.YEAR));
        // The year must have an entry in yearRules, or rule is null and this line throws.
        // rule.month goes straight into Calendar.MONTH, so it counts from zero (3 = April).
        cal.set(Calendar.MONTH, rule.month);
        cal.set(Calendar.DAY_OF_MONTH, rule.day);
        if(appliesTo(options,HC_DE.Brandenburg))
            ccal.events.add(new MfEvent(EventNames.key("Ostersonntag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // Each following step moves cal relative to the previous one, so adding or removing a step
        // shifts every later holiday. With Easter on 21 Apr 2019: Karfreitag 19 Apr (-2),
        // Ostermontag 22 Apr (+3), Himmelfahrt 30 May (+38), Pfingstsonntag 9 Jun (+10),
        // Pfingstmontag 10 Jun (+1), Fronleichnam 20 Jun (+10).
        cal.add(Calendar.DAY_OF_MONTH, -2);
        ccal.events.add(new MfEvent(EventNames.key("Karfreitag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.add(Calendar.DAY_OF_MONTH, 3);
        ccal.events.add(new MfEvent(EventNames.key("Ostermontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.add(Calendar.DAY_OF_MONTH, 38);
        ccal.events.add(new MfEvent(EventNames.key("Christihimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.add(Calendar.DAY_OF_MONTH, 10);
        if(appliesTo(options,HC_DE.Brandenburg))
            ccal.events.add(new MfEvent(EventNames.key("Pfingstsonntag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.add(Calendar.DAY_OF_MONTH, 1);
        ccal.events.add(new MfEvent(EventNames.key("Pfingstmontag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.add(Calendar.DAY_OF_MONTH, 10);
        if(appliesTo(options,HC_DE.BadenWuerttemberg,HC_DE.Bayern, HC_DE.Hessen, HC_DE.NordrheinWestfalen, HC_DE.RheinlandPfalz, HC_DE.Saarland))
            ccal.events.add(new MfEvent(EventNames.key("Fronleichnam"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        // Sachsen and Thüringen get the same date with a Landkreisabhaengig note.
        if(appliesTo(options,HC_DE.Sachsen , HC_DE.Thueringen )){ // only in some districts
            ccal.events.add(new MfEvent(EventNames.key("Fronleichnam"),EventNames.key("Landkreisabhaengig"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        }
        
        cal.set(Calendar.MONTH, 4);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        ccal.events.add(new MfEvent(EventNames.key("TagDerArbeit"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        
        cal.set(Calendar.MONTH, 7);
        cal.set(Calendar.DAY_OF_MONTH, 8);
        if(appliesTo(options,HC_DE.Bayern))
            ccal.events.add(new MfEvent("AugsburgerFriedensfest",EventNames.key("NurInAugsburg"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.set(Calendar.MONTH, 7);
        cal.set(Calendar.DAY_OF_MONTH, 15);
        if(appliesTo(options,HC_DE.Bayern))
            ccal.events.add(new MfEvent(EventNames.key("MariaHimmelfahrt"),EventNames.key("Landkreisabhaengig"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        if(appliesTo(options,HC_DE.Saarland))
            ccal.events.add(new MfEvent(EventNames.key("MariaHimmelfahrt"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        
        cal.set(Calendar.MONTH, 9);
        cal.set(Calendar.DAY_OF_MONTH, 3);
        ccal.events.add(new MfEvent(EventNames.key("TagDerDeutschenEinheit"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        cal.set(Calendar.DAY_OF_MONTH, 31);
        // In 2017 it is added for every state, whatever the options; other years only for the
        // listed states.
        if(cal.get(Calendar.YEAR)==2017)
            ccal.events.add(new MfEvent(EventNames.key("Reformationstag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        else if(appliesTo(options,HC_DE.Brandenburg,HC_DE.MecklenburgVorpommern,HC_DE.Sachsen,HC_DE.SachsenAnhalt,HC_DE.Thueringen))
            ccal.events.add(new MfEvent(EventNames.key("Reformationstag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        cal.set(Calendar.MONTH, 10);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        
        if(appliesTo(options,HC_DE.BadenWuerttemberg,HC_DE.Bayern, HC_DE.NordrheinWestfalen, HC_DE.RheinlandPfalz, HC_DE.Saarland))
            ccal.events.add(new MfEvent(EventNames.key("Allerheiligen"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
        // last wednesday on or before november 22nd
        cal.set(Calendar.DAY_OF_MONTH, 22);
        // Takes at most six steps back, so the date is always between 16 and 22 November; in 2019
        // Friday the 22nd gives Wednesday the 20th.
        while(cal.get(Calendar.DAY_OF_WEEK)!=Calendar.WEDNESDAY)
            cal.add(Calendar.DAY_OF_MONTH, -1);
        if(appliesTo(options,HC_DE.Sachsen))
            ccal.events.add(new MfEvent(EventNames.key("BussUndBettag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        cal.set(Calendar.MONTH, 11);
        cal.set(Calendar.DAY_OF_MONTH, 25);
        ccal.events.add(new MfEvent(EventNames.key("ErsterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        cal.set(Calendar.DAY_OF_MONTH, 26);
        ccal.events.add(new MfEvent(EventNames.key("ZweiterWeihnachtsfeiertag"), cal.getTimeInMillis(), TimeFormatter.format(cal.getTimeInMillis()),true,ccal));
        
    }
    
    
}
