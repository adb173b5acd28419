/*
 * Keeps the process-wide list of known cities and computes sunrise and sunset times. load replaces
 * the shared list from a text stream, and CityCoordinates.fromElement later searches that list.
 * The sun methods do not use the list; they pass a day and a place to the suncalc library.
 */
package com.selrenix.rest;

import com.selrenix.tools.DateTools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.shredzone.commons.suncalc.SunTimes;

public class CityDatabase {
    /**
     * Shared mutable list that load clears first, so a failed load can leave it empty or partly
     * filled.
     */
    public static ArrayList<CityCoordinates> cities = new ArrayList<>();

    /**
     * Fallback returned by lookups that find no city with a matching timezone.
     */
    public static final CityCoordinates DEFAULT_CITY = new CityCoordinates("England", "London (Greenwich)", 51.29f, 0f, 0f);

    public static boolean load(InputStream is) {
        try {
            cities.clear();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF8"));
            String line = br.readLine();
            // The first line must be exactly COORDINATES; an empty stream leaves line null, and
            // the resulting exception is caught below, returning false.
            if (!line.equals("COORDINATES")) {
                br.close();
                Logger.getLogger(CityDatabase.class.getName()).log(Level.SEVERE, "FehlerBeimKoordinatenEinlesen");
                return false;
            }
            try {
                float latitude, longitude, timezone;
                String Country, City;
                StringTokenizer st = new StringTokenizer(br.readLine(), "%");
                // Each record is one line of five percent-separated fields (country, city,
                // latitude, longitude, timezone), for example "A%B%1.5%2.5%1". Reading stops at
                // the first line with another field count, including a blank line, and the method
                // still returns true.
                while (st.countTokens() == 5) {
                    Country = st.nextToken();
                    City = st.nextToken();
                    latitude = Float.parseFloat(st.nextToken());
                    longitude = Float.parseFloat(st.nextToken());
                    timezone = Float.parseFloat(st.nextToken());
                    cities.add(new CityCoordinates(Country, City, latitude, longitude, timezone));
                    line = br.readLine();
                    // End of stream becomes an empty tokenizer with zero tokens, which ends the
                    // loop.
                    st = new StringTokenizer(line == null ? "" : line, "%");
                }
            } catch (NoSuchElementException ex) {
                Logger.getLogger(CityDatabase.class.getName()).log(Level.SEVERE, "FehlerBeimKoordinatenEinlesen", ex);
            }
            br.close();
            return true;
        } catch (FileNotFoundException ex) {
            Logger.getLogger(CityDatabase.class.getName()).log(Level.SEVERE, "FehlerBeimKoordinatenEinlesen", ex);
            return false;
        } catch (Exception ex) {
            Logger.getLogger(CityDatabase.class.getName()).log(Level.SEVERE, "FehlerBeimKoordinatenEinlesen", ex);
            return false;
        }
    }

    public static LocalTime sunset(long date, double lat, double longitude, TimeZone tz) {
        // The day is given as epoch milliseconds and must fall exactly on midnight UTC; only its
        // year and day of year go into the computation.
        if (!DateTools.isMidnightUtc(date)) {
            throw new IllegalArgumentException("day must be midnight UTC!");
        }
        Calendar cal = DateTools.toCalendar(date);
        LocalDate dateToCompute = LocalDate.ofYearDay(cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR));
        SunTimes noon = SunTimes.compute()
                .on(dateToCompute)
                .at(lat, longitude)
                .timezone(tz)
                .execute();
        ZonedDateTime sunset = noon.getSet();
        return sunset.toLocalTime();
    }

    public static LocalTime sunrise(long date, double lat, double longitude, TimeZone tz) {
        if (!DateTools.isMidnightUtc(date)) {
            throw new IllegalArgumentException("day must be midnight UTC!");
        }
        Calendar cal = DateTools.toCalendar(date);
        LocalDate dateToCompute = LocalDate.ofYearDay(cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR));
        SunTimes noon = SunTimes.compute()
                .on(dateToCompute)
                .timezone(tz)
                .at(lat, longitude)
                .execute();
        ZonedDateTime sunrise = noon.getRise();
        return sunrise.toLocalTime();
    }
}
