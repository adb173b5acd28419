package com.selrenix.rest;

import static java.lang.Math.acos;
import static java.lang.Math.cos;
import static java.lang.Math.floor;
import static java.lang.Math.round;
import static java.lang.Math.sin;

import com.selrenix.tools.DateUtils2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Erstelle den aktuellen Sonnenunterganz und Sonnnenaufgang.
 */
public class SunTimeCalculator {

  public static final double PI = Math.PI;
  public static final double DEG_TO_RAD = PI / 180; //Faktor zum Konvertieren von Grad zu Bogenmaß (im Bogenmaß, Grad * D2R)
  /**
   * -50 arcminutes in radians: -50/60 × π/180 ≈ -0.014544; hourAngle passes it through sin.
   */
  public static final double SUN_ALTITUDE_SIN = -0.01454441043328608D; //Sonnenhöhe bei Auf-/Untergang im Bogenmaß (-50 Bogenminuten)

  /**
   * Lade Koordinatenliste aus Textdatei.
   *
   * @param LOK Koordinatendatei
   * @return Erfolgreich geladen
   */
  public static boolean loadCoordinates(InputStream LOK) {
    try {
      // The list is cleared first, so a failed load leaves it empty or holding only the entries
      // read before the failure.
      coordinates.clear();
      BufferedReader br = new BufferedReader(new InputStreamReader(LOK, "UTF8"));
      // A missing first line makes readLine return null; the NullPointerException is caught below
      // and the method returns false.
      if (!br.readLine().equals("COORDINATES")) {
        br.close();
        Logger.getLogger(SunTimeCalculator.class.getName()).log(Level.SEVERE, "FehlerBeimKoordinatenEinlesen");
        return false;
      }
      try {
        String line = br.readLine();
        StringTokenizer tok = new StringTokenizer(line == null ? "" : line, "%");
        // Reading stops at the first line without exactly five %-separated fields:
        // country%city%latitude%longitude%timezone, or at the end of the file.
        while (tok.countTokens() == 5) {
          coordinates.add(new CityCoordinates(tok.nextToken(), tok.nextToken(), Float.parseFloat(tok.nextToken()), Float.parseFloat(tok.nextToken()), Float.parseFloat(tok.nextToken())));
          line = br.readLine();
          tok = new StringTokenizer(line == null ? "" : line, "%");
        }
      } catch (NoSuchElementException e) {
        Logger.getLogger(SunTimeCalculator.class.getName()).log(Level.SEVERE, "FehlerBeimKoordinatenEinlesen", e);
      }
      br.close();
    } catch (FileNotFoundException e) {
      Logger.getLogger(SunTimeCalculator.class.getName()).log(Level.SEVERE, "FehlerBeimKoordinatenEinlesen", e);
      return false;
    } catch (Exception e) {
      Logger.getLogger(SunTimeCalculator.class.getName()).log(Level.SEVERE, "FehlerBeimKoordinatenEinlesen", e);
      return false;
    }
    return true;
  }

  /**
   *
   * @return Namen aller Koordinaten
   */
  public String[] getCoordinateNames() {
    String LUSL[] = new String[coordinates.size()];
    for (int i = 0; i < coordinates.size(); i++) {
      LUSL[i] = coordinates.get(i).getCountry() + " - " + coordinates.get(i).getCity();
    }
    return LUSL;
  }

  static double solarDeclination(int T) {
    // Day 79 gives 0.0172 × (-0.35) ≈ -0.006, so the declination is about -0.0025 rad.
    return 0.40954 * sin(0.0172 * (T - 79.35)); //Deklination der Sonne im Bogenmaß
  }

  static double hourAngle(double Deklination, double B) {
    // Converts radians to hours, π rad = 12 h, e.g. acos = π/2 gives 6. Outside [-1, 1], as in
    // polar day or night, acos yields NaN, which the int casts below turn into 00:00.
    return (12 * acos((sin(SUN_ALTITUDE_SIN) - sin(B) * sin(Deklination)) / (cos(B) * cos(Deklination))) / PI); //Stundenwinkel [Zeit]
  }

  static double equationOfTime(int T) {
    return (-0.1752 * sin(0.03343 * T + 0.5474) - 0.1340 * sin(0.018234 * T - 0.1939)); //Zeitgleichung [Zeit]
  }

  static double getSunriseHours(int T, double B) {
    double DK = solarDeclination(T);

    double SA = 12 - hourAngle(DK, B) - equationOfTime(T); //Ortszeit von Sonnenaufgang [Zeit]
    return SA;

  }

  static double getSunsetHours(int T, double B) {
    double DK = solarDeclination(T);

    double SU = 12 + hourAngle(DK, B) - equationOfTime(T); //Ortszeit von Sonnenuntergang [Zeit]
    return SU;

  }

  /**
   * Berechne Sonnenuntergang anhand des aktuellen Datums, Breite und Länge.
   *
   * @param dayMUTC Tag als Mitternacht UTC in Millisekunden
   * @param Breite Breitengrad
   * @param Laenge Längengrad
   * @param tz Zeitzone
   * @return Sonnenuntergang als LocalTime
   */
  public static LocalTime getSunset(long dayMUTC, double Breite, double Laenge, TimeZone tz) {
    // Only midnight UTC is accepted, so dayOfYear and the offset below are taken at the same
    // instant.
    if (!DateUtils2.isMidnightUtc(dayMUTC)) {
      throw new IllegalArgumentException("day must be midnight UTC!");
    }

    Calendar mutcCal = DateUtils2.toUtcCalendar(dayMUTC);
    int dayOfYear = mutcCal.get(Calendar.DAY_OF_YEAR);

    double B = Breite * DEG_TO_RAD; //Multiplikation mit DEG_TO_RAD wandelt von Grad in Bogenmaß um
    double Untergang;
    Untergang = getSunsetHours(dayOfYear, B); //Ortszeit von Sonnenuntergang [Zeit]
    // 15 degrees of longitude per hour, east positive, e.g. 13.4° subtracts about 0.893 h.
    Untergang = Untergang - Laenge / 15; //GMT-Zeit von Sonnenuntergang [Zeit]
    // Offset in milliseconds at that instant, e.g. 7 200 000 ms adds 2 h, including daylight
    // saving.
    Untergang = Untergang + tz.getOffset(dayMUTC) / (1000d * 60d * 60d); //Korrektur für Zeitzonen und Daylight Saving [Zeit]

    int Stunden = (int) Untergang; //[h]
    // Minutes are truncated here, e.g. 20.99 h gives 20:59, while getSunrise rounds.
    int Minuten = (int) ((Untergang - (int) Untergang) * 60); //[min]

    Calendar cal2 = DateUtils2.toUtcCalendar(dayMUTC);
    cal2.set(Calendar.HOUR_OF_DAY, Stunden);
    cal2.set(Calendar.MINUTE, Minuten);
    return LocalTime.of(cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE));
  }

  /**
   * Berechne Sonnenaufgang anhand des aktuellen Datums, Breite und Länge.
   *
   * @param dayMUTC Tag als Mitternacht UTC in Millisekunden
   * @param Breite Breitengrad
   * @param Laenge Längengrad
   * @param tz Zeitzone
   * @return Sonnenaufgang als LocalTime
   */
  public static LocalTime getSunrise(long dayMUTC, double Breite, double Laenge, TimeZone tz) {
    if (!DateUtils2.isMidnightUtc(dayMUTC)) {
      throw new IllegalArgumentException("day must be midnight UTC!");
    }

    Calendar mutcCal = DateUtils2.toUtcCalendar(dayMUTC);
    int dayOfYear = mutcCal.get(Calendar.DAY_OF_YEAR);

    double B = Breite * DEG_TO_RAD; //Multiplikation mit DEG_TO_RAD wandelt von Grad in Bogenmaß um
    double Aufgang;
    Aufgang = getSunriseHours(dayOfYear, B); //Ortszeit von Sonnenaufgang [Zeit]
    Aufgang = Aufgang - Laenge / 15; //GMT-Zeit von Sonnenaufgang [Zeit]
    Aufgang = Aufgang + tz.getOffset(dayMUTC) / (1000d * 60d * 60d); //Korrektur für Zeitzonen und Daylight Saving [Zeit]

    // Rounded to whole minutes, e.g. 6.995 h → 419.7 → 420 → 7:00.
    int Minuten = (int) Math.round(Aufgang * 60); //[min]

    Calendar cal2 = DateUtils2.toUtcCalendar(dayMUTC);
    cal2.set(Calendar.HOUR_OF_DAY, Minuten / 60);
    cal2.set(Calendar.MINUTE, Minuten % 60);

    return LocalTime.of(cal2.get(Calendar.HOUR_OF_DAY), cal2.get(Calendar.MINUTE));
  }

  /**
   * Formatiert eine Uhrzeit in Stunden als Text.
   *
   * @param Zeit Uhrzeit in Stunden
   * @return Uhrzeit als "Stunde:Minute"
   */
  public String formatTime(double Zeit) {
    int Stunde;
    int Minute;

    // A rounded 60 minutes carries into the hour, e.g. 6.999 h gives "7:0"; minutes are not
    // zero-padded.
    Stunde = (int) floor(Zeit);

    Minute = (int) round((Zeit - Stunde) * 60);

    if (Minute == 60) {
      Stunde++;
      Minute = 0;
    }
    //Ausgabe
    return Stunde + ":" + Minute;
  }

  /**
   * Liste von allen Koordinaten
   */
  public static ArrayList<CityCoordinates> coordinates = new ArrayList();
  /**
   * Standard Koordinate wird benutzt, wenn keine andere gefunden wurde
   */
  public static final CityCoordinates DEFAULT_LOCATION = new CityCoordinates("England", "London (Greenwich)", 51.29f, 0f, 0f);

}
