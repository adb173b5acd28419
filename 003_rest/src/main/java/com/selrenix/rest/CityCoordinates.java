package com.selrenix.rest;

import com.selrenix.tools.xml.binding.ElementName;
import com.selrenix.tools.xml.binding.XmlMapper;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Diese Klasse stellt eine Koordinate und Zeitzone dar
 */
public class CityCoordinates implements Serializable {

  /**
   * Konstruiert neue Koordinate mit den angegebenen Werten.
   *
   * @param argLand Das Land
   * @param argStadt Stadt oder Stadtteil
   * @param argBreite Breitengrad
   * @param argLaenge Laengengrad
   * @param argZone Zeitzone Abweichung von GMT
   */
  public CityCoordinates(String argLand, String argStadt, float argBreite, float argLaenge, float argZone) {
    country = argLand;
    city = argStadt;
    latitude = argBreite;
    longitude = argLaenge;
    timezone = argZone;
  }

  /**
   * Needed by fromXml, which fills an empty instance; fields start as empty strings and zeros.
   */
  public CityCoordinates() {
  }

  @Override
  public String toString() {
    // Same "country - city" form as getCoordinateNames, e.g. "England - London (Greenwich)".
    return country + " - " + city;
  }

  public Element toXml() {
    Element e = new Element("Coordinates");
    XmlMapper.writeFields(e, this);
    return e;
  }

  /**
   * Liest eine Koordinate aus XML und liefert den naechstgelegenen bekannten
   * Ort mit gleicher Zeitzone oder den Standardort.
   */
  public static CityCoordinates fromXml(Element e) {
    // The parsed values only select a match; the parsed city and country never reach the caller.
    CityCoordinates ort = new CityCoordinates();
    XmlMapper.readFields(e, ort);
    CityCoordinates minOrt = null;
    if (SunTimeCalculator.coordinates != null && SunTimeCalculator.coordinates.size() > 0) {
      // The starting sum of 2000 lies above any distance between valid coordinates, so the first
      // entry with a matching timezone is taken; strict < keeps the earlier entry on ties.
      float minLongitudeDist = 1000f;
      float minLatitudeDist = 1000f;
      for (CityCoordinates coord : SunTimeCalculator.coordinates) {
        float longitudeDist = Math.abs(ort.longitude - coord.longitude);
        float latitudeDist = Math.abs(ort.latitude - coord.latitude);
        // Timezones must be equal as floats, e.g. 5.5 matches only 5.5. The distance is the sum of
        // degree differences.
        if (longitudeDist + latitudeDist < minLatitudeDist + minLongitudeDist && coord.timezone == ort.timezone) {
          minOrt = coord;
          minLongitudeDist = longitudeDist;
          minLatitudeDist = latitudeDist;
        }
      }
    }
    // A null or empty list, or no matching timezone, yields the shared default. Otherwise the list
    // entry itself is returned, not a copy.
    if (minOrt == null) {
      return SunTimeCalculator.DEFAULT_LOCATION;
    } else {
      return minOrt;
    }
  }

  public String getCity() {
    return city;
  }

  public void setCity(String City) {
    this.city = City;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String Country) {
    this.country = Country;
  }

  public float getLatitude() {
    return latitude;
  }

  public void setLatitude(float Latitude) {
    this.latitude = Latitude;
  }

  public float getLongitude() {
    return longitude;
  }

  public void setLongitude(float Longitude) {
    this.longitude = Longitude;
  }

  public float getTimezone() {
    return timezone;
  }

  public void setTimezone(float Timezone) {
    this.timezone = Timezone;
  }

  /**
   * Stadt
   */
  @ElementName(
    name = "City")
   private String city = "";
  /**
   * Land
   */
  @ElementName(
    name = "Country")
   private String country = "";
  /**
   * Zeitzone
   */
  @ElementName(
    name = "Timezone")
   private float timezone = 0.0f;
  /**
   * GPS Koordinaten
   */
  @ElementName(
    name = "Longitude")
   private float longitude = 0.0f;
  /**
   * GPS Koordinaten
   */
  @ElementName(
    name = "Latitude")
   private float latitude = 0.0f;

}
