/*
 * Holds the license fields a server puts under LicenseResponse in a response header, and builds
 * them from that JSON.
 */
package com.selrenix.rest.license;

import com.selrenix.rest.data.AutoSeriFuzData;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerLicenseResponse extends AutoSeriFuzData {

    public String LicenseKey;
    public int LicenseVersion;
    public long expirationDate = -1;
    public long lastOnlineCheck = -1;
    public boolean isActive = true;
    
    public ServerLicenseResponse() { }

    public ServerLicenseResponse(String lkey, int lVersion, long argExpirationDate) {
        this.LicenseKey = lkey;
        this.LicenseVersion = lVersion;
        this.expirationDate = argExpirationDate;
    }
    
    /**
     * Keys that are missing keep their defaults, and a null object throws JSONException.
     */
    public ServerLicenseResponse(JSONObject data) throws JSONException {
        if(data != null){
            if(data.has("LicenseKey")){
                this.LicenseKey = data.getString("LicenseKey");
            }
            if(data.has("LicenseVersion")){
                this.LicenseVersion = data.getInt("LicenseVersion");
            }
            // in secondi -> convertire in ms
            if(data.has("expirationDate")){
                // Converts seconds to ms; for example 3600 becomes 3600000.
                this.expirationDate = data.getInt("expirationDate") * 1000L;
            }
        }
        else 
            throw new JSONException("Data is null");
    }
    
    /**
     * Returns null if LicenseResponse is missing or a field has the wrong type.
     */
    public static ServerLicenseResponse parseFromHeader(JSONObject serverResponseHeader){
        try {
            return new ServerLicenseResponse(serverResponseHeader.getJSONObject("LicenseResponse"));
        } catch (JSONException jex) {
            return null;
        }
    }
}
