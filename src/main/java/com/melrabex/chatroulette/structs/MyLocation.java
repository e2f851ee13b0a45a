/*
 * Holds a geographic point plus three geocoded name fields, and converts it to and from Android
 * parcels, a compact JSON form and comma-joined strings. The five-argument constructor rounds
 * coordinates to seven decimal places and turns null names into empty strings. The JSON and text
 * forms put longitude before latitude. equals compares all three names and the coordinates within
 * a small tolerance, while hashCode uses only country and admin area, so equal objects still hash
 * alike.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLocation implements Parcelable, Serializable {

	public static final long serialVersionUID = 200909207L;
	public double lat;
	public double lon;
	// geocode - country
    public String country;
    // geocode - admin area
    public final  String adminArea;
    // geocode - locality
    public final String locality;
    
    /**
     * Scales degrees to integer microdegrees, truncating toward zero; for example, 12.3456789
     * becomes 12345678.
     */
    public int getLatE6(){
    	return (int)(lat * 1e6);
    }
    public int getLonE6(){
    	return (int)(lon * 1e6);
    }

    /**
     * Rounds each coordinate half-up to seven decimals; for example, 10.12345678 is stored as
     * 10.1234568.
     */
    public MyLocation(double lat, double lng, String country, String adminArea, String locality) {
    	this.lat = new BigDecimal(lat).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
    	this.lon = new BigDecimal(lng).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
    	this.country = country == null ? "" : country;
    	this.adminArea = adminArea == null ? "" : adminArea;
    	this.locality=locality==null?"":locality;
    }
    
    public static final Parcelable.Creator<MyLocation> CREATOR = new Parcelable.Creator<MyLocation>() {
		public MyLocation createFromParcel(Parcel parcel) {
			return new MyLocation(parcel);
		}
		public MyLocation[] newArray(int size) {
			return new MyLocation[size];
		}
	};
	
	/**
	 * Reads fields in the same order that writeToParcel writes them: lat, lon, country, adminArea,
	 * locality. The two methods must change together. Values are taken as written, without this
	 * class's rounding or null-to-empty conversion.
	 */
	public MyLocation(Parcel in) {
		lat = in.readDouble();
		lon = in.readDouble();
		country = in.readString();
		adminArea = in.readString();
		locality = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeString(country);
		dest.writeString(adminArea);
		dest.writeString(locality);
		
	}
	
	/**
	 * Expects "lc" as a [lon, lat] array, and a missing "lc" throws. Admin area "a" and locality
	 * "i" are read only when country "c" is present; otherwise all three names stay empty.
	 */
	public static MyLocation createFromJSON(JSONObject jo) throws Exception{
		final JSONArray coord = jo.getJSONArray("lc");
		final double lon = coord.getDouble(0);
		final double lat = coord.getDouble(1);
		String country = "";
		String adminArea = "";
		String locality = "";
		if (jo.has("c")) {
			country = jo.getString("c");
			if (jo.has("a")) {
				adminArea = jo.getString("a");
			}
			if (jo.has("i")) {
				locality = jo.getString("i");
			}
		}
		return new MyLocation(lat, lon, country, adminArea, locality);
	}
	
	/**
	 * Fills the passed object and returns it. Names are written only when non-empty, and "a" and
	 * "i" only together with "c", which mirrors createFromJSON. If put throws, the trace is
	 * printed and the partly filled object is still returned.
	 */
	public JSONObject toJSONObject(JSONObject jo){
		try{
			JSONArray coord = new JSONArray();
			coord.put(lon);
			coord.put(lat);
			jo.put("lc", coord);
			if (country != null && country.length() > 0) {
				jo.put("c", country);
				if (adminArea != null && adminArea.length() > 0) {
					jo.put("a", adminArea);
				}
				if (locality != null && locality.length() > 0) {
					jo.put("i", locality);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return jo;
	}
	
    @Override
    public String toString(){
    	return lon + "," + lat;
    }
    public static String toString(double lat, double lng){
    	return lng + "," + lat;
    }
    
    /**
     * True for the (-1,-1) placeholder made by produceDefaultUnknown and for any point within
     * 0.001 degree of (0,0) on both axes.
     */
    public boolean isEmpty(){
    	return (Math.abs(lat+1)<0.001f && Math.abs(lon+1)<0.001f) || (Math.abs(lat)<0.001 && Math.abs(lon)<0.001);
    }

	/**
	 * Joins country and admin area with an underscore; for example, "US" and "CA" give "US_CA".
	 */
	public String getChatroomLocation() {
		return new StringBuilder(country).append('_')
				.append(adminArea).toString();
	}
	
    /**
     * Names must match exactly, but each coordinate may differ by up to about 0.0001 degree.
     */
    public boolean equals(Object o) {
    	final MyLocation l = (MyLocation) o;
    	if (!country.equals(l.country)) return false;
    	if (!adminArea.equals(l.adminArea)) return false;
    	if (!locality.equals(l.locality)) return false;
        if (Math.abs(this.lat - l.lat) > 0.0001f) return false;
        if (Math.abs(this.lon - l.lon) > 0.0001f) return false;
        return true;
    }
	
	/**
	 * URL-encodes "lon,lat", so the comma becomes %2C. If encoding throws, the plain text is
	 * returned instead.
	 */
	public String toLatLonString(){
		try{
			return URLEncoder.encode(lon+","+lat, "UTF-8");
		}catch(Exception e){
			e.printStackTrace();
			return lon + "," + lat;
		}
	}
	
	public String getAddress(){
		return locality;
	}
	
	public String getLocationId(){
		return adminArea;
	}
	@Override
	public int hashCode(){
		// Hashes the country alone when the admin area is empty or the literal text "null".
		// Otherwise it hashes the same "country_adminArea" string that getChatroomLocation builds.
		if (adminArea == null || adminArea.length() == 0 || adminArea.equals("null")) return country.hashCode();
		return (country+'_'+adminArea).hashCode();
	}
	/**
	 * Builds a placeholder at (-1,-1), which isEmpty reports as empty, carrying only the device
	 * locale's country code. Returns null when the locale has no country.
	 */
	public static MyLocation produceDefaultUnknown() {
		final String countryCode = Locale.getDefault().getCountry();
		return countryCode != null && countryCode.length() > 0 ? new MyLocation(-1.0D, -1.0D, countryCode, "", "") : null;
	}
}
