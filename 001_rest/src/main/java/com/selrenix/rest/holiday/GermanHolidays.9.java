package com.selrenix.rest.holiday;

import com.selrenix.rest.mfdata.calendar.HC_AT;
import com.selrenix.rest.mfdata.calendar.HC_BE;
import com.selrenix.rest.mfdata.calendar.HC_CH;
import com.selrenix.rest.mfdata.calendar.HC_CZ;
import com.selrenix.rest.mfdata.calendar.HC_DE;
import com.selrenix.rest.mfdata.calendar.HC_FR;
import com.selrenix.rest.mfdata.calendar.HC_IT;
import com.selrenix.rest.mfdata.calendar.HC_LU;
import com.selrenix.rest.mfdata.calendar.HC_NL;
import com.selrenix.rest.mfdata.calendar.HC_PL;
import com.selrenix.rest.mfdata.calendar.HC_UK;
import com.selrenix.rest.mfdata.calendar.HC_US;
import com.selrenix.rest.mfdata.calendar.HolidayCalCountry;
import com.selrenix.rest.mfdata.calendar.HolidayCalendarOptions;
import com.selrenix.rest.mfdata.calendar.MfCalendar;
import com.selrenix.rest.mfdata.calendar.MfEvent;
import com.selrenix.rest.i18n.MessageBundles;
import com.selrenix.serialization.Serializer;
import com.selrenix.tools.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Klasse für feststehende Feiertage und bewegliche Feiertage, die vom Osterdatum abhängen.
 *
 */
public class GermanHolidays {

	private static final HashMap<Integer, EasterDate> easterDates = new HashMap<>();

	/**
	 * The first event takes the calendar's current instant, so the caller must position calendar
	 * on 1 January of the wanted year. The later steps move that same instance through the year.
	 */
	private static void addHolidays(MfCalendar cal,  Calendar calendar,  HolidayCalendarOptions options) {
		cal.events.add(new MfEvent("Nový rok",
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  			
		// bewegliche Feiertage
		EasterDate ed = easterDates.get(calendar.get(Calendar.YEAR));  
		// The year must have an entry in easterDates, otherwise ed is null and this line throws a
		// NullPointerException.
		calendar.set(Calendar.MONTH, ed.month );
		calendar.set(Calendar.DAY_OF_MONTH, ed.day );    		// Ostersonntag
		// The movable days are offsets from Easter Sunday E: -2 then +3 lands on E+1, +38 on E+39,
		// +10 on E+49, +1 on E+50, +10 on E+60. Only E+1 and E+49 are added as events.
		calendar.add(Calendar.DAY_OF_MONTH, -2); // JETZT ist Karfreitag
		calendar.add(Calendar.DAY_OF_MONTH, 3); // JETZT ist Ostermontag
		cal.events.add(new MfEvent(MessageBundles.text("Ostermontag"),
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  
		// Counted from Easter Monday, so 38 days here means E+39. Changing an earlier step shifts
		// every later one.
		calendar.add(Calendar.DAY_OF_MONTH, 38); // Christi Himmelfahrt
		calendar.add(Calendar.DAY_OF_MONTH, 10); // Pfingstsonntag
		cal.events.add(new MfEvent(MessageBundles.text("Pfingstsonntag"),
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  
		calendar.add(Calendar.DAY_OF_MONTH, 1); // Pfingstmontag
		calendar.add(Calendar.DAY_OF_MONTH, 10); // Fronleichnam
		// 01.05.
		calendar.set(Calendar.MONTH, Calendar.MAY );
		calendar.set(Calendar.DAY_OF_MONTH, 1 );
		cal.events.add(new MfEvent(MessageBundles.text("TagDerArbeit"),
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));

		calendar.set(Calendar.MONTH, Calendar.MAY );
		calendar.set(Calendar.DAY_OF_MONTH, 8 );
		cal.events.add(new MfEvent("Den vítězství", 
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal)); 
				

		//////////////////////////////////////////////
		// stehende Feiertage
		//////////////////////////////////////////////

		
        // 05. Juli
		calendar.set(Calendar.MONTH, Calendar.JULY );
		calendar.set(Calendar.DAY_OF_MONTH, 5 );
		cal.events.add(new MfEvent("Cyrila a Metoděj",
				calendar.getTimeInMillis(), 
				TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  
		
        // Only the day changes; the month is still July from the step above.
        calendar.set(Calendar.DAY_OF_MONTH, 6 );
        cal.events.add(new MfEvent("Den upálení mistra Jana Husa",
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal)); 
        
      

        // Wenzelstag
        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER );
        calendar.set(Calendar.DAY_OF_MONTH, 28 );
        cal.events.add(new MfEvent("Den české státnosti", 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));
        
        // 28.
        calendar.set(Calendar.MONTH, Calendar.OCTOBER );
        calendar.set(Calendar.DAY_OF_MONTH, 28 );
        cal.events.add(new MfEvent(MessageBundles.text("Nationalfeiertag"), 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));
        
        // 17.
        calendar.set(Calendar.MONTH, Calendar.NOVEMBER );
        calendar.set(Calendar.DAY_OF_MONTH, 17 );
        cal.events.add(new MfEvent("Den boje za svobodu a demokracii", 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));
        
        // 24.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER );
        calendar.set(Calendar.DAY_OF_MONTH, 24 );
        cal.events.add(new MfEvent(MessageBundles.text("Heiligabend"), 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));   
        
        // 25.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER );
        calendar.set(Calendar.DAY_OF_MONTH, 25 );
        cal.events.add(new MfEvent(MessageBundles.text("ErsterWeihnachtsfeiertag"), 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));   

        // 26.
        calendar.set(Calendar.DAY_OF_MONTH, 26 );
        cal.events.add(new MfEvent(MessageBundles.text("ZweiterWeihnachtsfeiertag"), 
        		calendar.getTimeInMillis(), 
        		TimeFormatter.format(calendar.getTimeInMillis()), true, cal));  
	}


	private static boolean inRegion(HolidayCalendarOptions options, HolidayCalCountry... countries) {
		for(HolidayCalCountry country : countries) {
			// Empty countries gives false here and true in notInRegion. A null bundesLand throws a
			// NullPointerException.
			if(options.bundesLand.equals(country)) return true;
		}
		return false;
	}
    private static boolean notInRegion(HolidayCalendarOptions options, HolidayCalCountry... countries) {
        for(HolidayCalCountry country : countries) {
            if(options.bundesLand.equals(country)) return false;
        }
        return true;
        }

	private static class EasterDate {
		int month;
		int day;
		/**
		 * The arguments are day first, then month, which is the reverse of the field order.
		 */
		public EasterDate(int day, int month) {
			this.month = month;
			this.day = day;
		}
	}

    /**Test */
    public static void main(String[] args) {
        Locale.setDefault(new Locale("de", "de"));
        MessageBundles.loadStrings("com.selrenix.rest.strings.Reststrings"); //$NON-NLS-1$
        MessageBundles.init();
        HolidayCalendarOptions options=new HolidayCalendarOptions(HC_CH.Obwalden, 2016, 2016).addFreeDays(7, 1);
        for (Map.Entry<String, HolidayCalCountry[]> entry: GermanHolidays.regions().entrySet()) {
            System.out.println("->" + entry.getKey());
            for (HolidayCalCountry region: entry.getValue())
                System.out.println("   "+region.getCountryDisplayString());
            }
        MfCalendar cal=GermanHolidays.createCalendar((HolidayCalendarOptions) Serializer.copy(options));
        printCalendar(cal);

        }
    
    private static void printCalendar(MfCalendar cal) {
        System.out.print("\nKalender " + cal.getName() + "\n");
        // Day and month names follow the default locale, which main sets to German.
        SimpleDateFormat sdf=new SimpleDateFormat("EEE', 'dd. MMMM yyyy");
        for(MfEvent event:cal.getEvents()) {
            System.out.print("\n"+sdf.format(event.start)+"  "+event.title);
            // Empty or whitespace-only descriptions are not printed.
            if(event.descr!=null && !event.descr.trim().equals("")) System.out.print(" --> "+event.descr);
            }
        }
    
    public static Map<String, HolidayCalCountry[]> regions() {
        // A TreeMap keeps countries ordered by display name. Two countries sharing a name would
        // overwrite each other.
        Map<String, HolidayCalCountry[]> result=new TreeMap<>();
        // Each key is the country name read from one of its members, and the value is all of that
        // country's members.
        result.put(HC_AT.Burgenland.getNameDisplayString(), HC_AT.values());
        result.put(HC_BE.alleRegionen.getNameDisplayString(), HC_BE.values());
        result.put(HC_CH.Aargau.getNameDisplayString(), HC_CH.values());
        result.put(HC_CZ.alleRegionen.getNameDisplayString(), HC_CZ.values());
        result.put(HC_DE.BadenWuerttemberg.getNameDisplayString(), HC_DE.values());
        result.put(HC_FR.alleRegionen.getNameDisplayString(),  HC_FR.values());
        result.put(HC_IT.alleRegionen.getNameDisplayString(), HC_IT.values());
        result.put(HC_LU.alleRegionen.getNameDisplayString(), HC_LU.values());
        result.put(HC_NL.alleRegionen.getNameDisplayString(), HC_NL.values());
        result.put(HC_PL.alleRegionen.getNameDisplayString(), HC_PL.values());
        result.put(HC_UK.Alderney.getNameDisplayString(), HC_UK.values());
        result.put(HC_US.alleRegionen.getNameDisplayString(), HC_US.values());
        for(String name: result.keySet()) {
            HolidayCalCountry[] regions=result.get(name);
            // Enum values() returns a new array on each call, so sorting it in place leaves the
            // enum's own order unchanged.
            Arrays.sort(regions, new Comparator<HolidayCalCountry>() {
                @Override
                public int compare(HolidayCalCountry c1, HolidayCalCountry c2) {
                    // String.compareTo orders by char code, not by locale collation. Capitals sort
                    // before lower case, and umlauts sort after z.
                    return c1.getCountryDisplayString().compareTo(c2.getCountryDisplayString());
                    }
                });
            // Replacing the value of an existing key is not a structural change, so the keySet
            // loop does not fail.
            result.put(name, regions);
            }
        return result;
        }
    }
