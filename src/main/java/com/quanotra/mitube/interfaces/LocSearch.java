/*
 * Parses location search responses in JSON into LocSearch records holding a place name, city,
 * country short name, formatted address and coordinate. Both parsers return a map keyed by each
 * result's position, 0 to n-1. They return an empty map when status is not OK or when an expected
 * field is missing or of the wrong type. getPlaceByJson reads place names, and getResultByJson
 * derives city and country from address components.
 */
package com.quanotra.mitube.interfaces;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocSearch {
    public String placeName;
    public String cityName;
    public String countryName;
    public String formatAddress;
    public LocPoint coordinate;

    /**
     * Every field starts non-null, so a field a parser never sets stays an empty string, or a 0.0,
     * 0.0 coordinate.
     */
    public LocSearch() {
        placeName = "";
        cityName = "";
        countryName = "";
        formatAddress = "";
        coordinate = new LocPoint(0.0, 0.0);
    }

    public static Map<Integer, LocSearch> getPlaceByJson(String jsonStr) {
        Map<Integer, LocSearch> locs = new HashMap<Integer, LocSearch>();

        locs.clear();
        try {
            JSONObject jLocsFull = new JSONObject(jsonStr);
            // The status check ignores case, so "ok" and "OK" both pass. A missing status throws
            // and is caught below.
            boolean blnStatus = jLocsFull.getString("status").toUpperCase().equals("OK");
            if (!blnStatus) {
                locs.clear();
            } else {
                JSONArray jArrayAddress = jLocsFull.getJSONArray("results");
                for (int ct = 0; ct < jArrayAddress.length(); ct++) {
                    LocSearch tmpLoc = new LocSearch();
                    JSONObject jObjectTmp = jArrayAddress.getJSONObject(ct);
                    tmpLoc.placeName = jObjectTmp.getString("name");

                    JSONObject jLoc = jObjectTmp.getJSONObject("geometry").getJSONObject("location");
                    tmpLoc.coordinate.latitude = jLoc.getDouble("lat");
                    tmpLoc.coordinate.longitude = jLoc.getDouble("lng");

                    tmpLoc.formatAddress = jObjectTmp.getString("formatted_address");

                    locs.put(ct, tmpLoc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One malformed result discards every result parsed before it, because the map is
            // cleared rather than returned partly filled.
            locs.clear();
        }
        return locs;
    }

    public static Map<Integer, LocSearch> getResultByJson(String jsonStr) {
        Map<Integer, LocSearch> locs = new HashMap<Integer, LocSearch>();

        locs.clear();
        try {
            JSONObject jFullResp = new JSONObject(jsonStr);
            boolean blnStatus = jFullResp.getString("status").toUpperCase().equals("OK");
            if (!blnStatus) {
                locs.clear();
            } else {
                //Only parse results when status is ok
                JSONArray jArrayAddress = jFullResp.getJSONArray("results");
                for (int ct = 0; ct < jArrayAddress.length(); ct++) {
                    LocSearch tmpLoc = new LocSearch();
                    JSONObject jObjectTmp = jArrayAddress.getJSONObject(ct);
                    JSONArray jAryComponents = jObjectTmp.getJSONArray("address_components");
                    String strCity = "";
                    String strCountry = "";
                    for (int ctAC = 0; ctAC < jAryComponents.length(); ctAC++) {
                        JSONObject jObjectTmpAC = jAryComponents.getJSONObject(ctAC);
                        // types is a JSON array, matched through its text. The quotes around the
                        // word keep a type such as "sublocality" from matching "locality", because
                        // there a letter comes before locality instead of a quote.
                        String strTypes = jObjectTmpAC.get("types").toString();
                        // A component tagged as both locality and country counts only as a city.
                        // When several components match, the last one wins.
                        if (strTypes.contains("\"locality\"")) {
                            strCity = jObjectTmpAC.getString("long_name");
                        } else if (strTypes.contains("\"country\"")) {
                            // Country takes short_name while city takes long_name.
                            strCountry = jObjectTmpAC.getString("short_name");
                        }
                    }
                    tmpLoc.cityName = strCity;
                    tmpLoc.countryName = strCountry;
                    tmpLoc.formatAddress = jObjectTmp.getString("formatted_address");

                    JSONObject jLoc = jObjectTmp.getJSONObject("geometry").getJSONObject("location");
                    tmpLoc.coordinate.latitude = jLoc.getDouble("lat");
                    tmpLoc.coordinate.longitude = jLoc.getDouble("lng");

                    locs.put(ct, tmpLoc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            locs.clear();
        }
        return locs;
    }

    public static class LocPoint {
        public double latitude;
        public double longitude;

        public LocPoint(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }
    }
}
