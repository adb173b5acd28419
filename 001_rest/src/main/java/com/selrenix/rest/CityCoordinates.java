/*
 * Holds a named place with latitude, longitude and timezone, mapped to and from a "Coordinates"
 * XML element through the annotated fields. toElement writes every annotated field. fromElement
 * reads them into a scratch instance and then resolves it against the shared list loaded by
 * CityDatabase. Its result is therefore an entry of that list or the default city, never the
 * parsed object, so setters called on it change shared data.
 */
package com.selrenix.rest;

import com.selrenix.tools.xml.binding.XmlBinder;
import com.selrenix.tools.xml.binding.XmlField;

import java.io.Serializable;

import org.jdom.Element;

public class CityCoordinates implements Serializable {

    /**
     * Each annotation names the child element the binder reads or writes for that field.
     */
    @XmlField("City")
    private String city = "";
    @XmlField("Country")
    private String country = "";
    @XmlField("Timezone")
    private float timezone = 0f;
    @XmlField("Longitude")
    private float longitude = 0f;
    @XmlField("Latitude")
    private float latitude = 0f;

    public CityCoordinates() {
    }

    public CityCoordinates(String country, String city, float latitude, float longitude, float timezone) {
        this.country = country;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        return country + " - " + city;
    }

    public Element toElement() {
        Element result = new Element("Coordinates");
        XmlBinder.write(result, this);
        return result;
    }

    /**
     * Reads coordinates from the element and returns the nearest known city
     * with the same timezone, or the default city if none matches.
     */
    public static CityCoordinates fromElement(Element element) {
        // Only the parsed longitude, latitude and timezone are used; the city and country read
        // from the element are dropped.
        CityCoordinates param = new CityCoordinates();
        XmlBinder.read(element, param);
        CityCoordinates result = null;
        if (CityDatabase.cities != null && CityDatabase.cities.size() > 0) {
            // Both start at 1000, so their sum of 2000 exceeds any sum of valid degree differences
            // and the first city with a matching timezone always wins its comparison.
            float minDiff = 1000f;
            float minDiff1 = 1000f;
            for (CityCoordinates c : CityDatabase.cities) {
                float diff1 = Math.abs(param.longitude - c.longitude);
                float diff2 = Math.abs(param.latitude - c.latitude);
                // The score is the sum of absolute degree differences, and the timezone must match
                // exactly; input 10/50 against a city at 8/49 scores 2+1=3. Because the test is
                // strict, ties keep the earlier city.
                if (((diff1 + diff2) < (minDiff1 + minDiff)) && (c.timezone == param.timezone)) {
                    minDiff = diff1;
                    minDiff1 = diff2;
                    result = c;
                }
            }
        }
        if (result == null) {
            result = CityDatabase.DEFAULT_CITY;
        }
        return result;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getTimezone() {
        return timezone;
    }

    public void setTimezone(float timezone) {
        this.timezone = timezone;
    }

}
