/*
 * Holds a license reply from the server: key, version and expiration in milliseconds, plus a last
 * online check and an active flag that only keep their defaults here. parseLicenseResponse reads
 * the nested "LicenseResponse" object through the JSON constructor and returns null if any
 * JSONException occurs.
 */
package com.selrenix.rest.license;

import com.selrenix.rest.data.AutoSeriFuzData;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerLicenseResponse extends AutoSeriFuzData {
	public String LicenseKey=null;
	public int LicenseVersion;

	/**
	 * Stays -1 when the JSON has no expirationDate.
	 */
	public long expirationDate=-1;
	public long lastOnlineCheck=-1;
	public boolean isActive=true;
	
	public ServerLicenseResponse (){
		super();
	}
	public ServerLicenseResponse(String key, int v, long expDate){
		super();
		this.LicenseKey=key;
		this.LicenseVersion=v;
		this.expirationDate=expDate;
	}
	
	// expirationDate arrives in seconds and is stored in milliseconds
	public ServerLicenseResponse(JSONObject obj) throws JSONException{
		if (obj!=null){
			if (obj.has("LicenseKey"))this.LicenseKey=obj.getString("LicenseKey");
			if (obj.has("LicenseVersion"))this.LicenseVersion=obj.getInt("LicenseVersion");
			// The 1000L makes the multiply happen in long, so 1700000000 seconds becomes
			// 1700000000000 ms without int overflow.
			if (obj.has("expirationDate"))this.expirationDate=obj.getInt("expirationDate")*1000L;
			
		}else throw new JSONException("Data is null");
	}
	public static ServerLicenseResponse parseLicenseResponse(JSONObject obj){
		
		try {
			JSONObject licenseResp=obj.getJSONObject("LicenseResponse");
			ServerLicenseResponse response=new ServerLicenseResponse(licenseResp);
			return response;
		} catch (JSONException e) {
		}
		return null;
	}
	
}
