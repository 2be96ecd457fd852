// Part of the AMap search/location stand-ins (AMap's servers can't be reached here): the small place
// list they answer from, com/amap/api/services/gazetteer.json on the class path (a few dozen places in
// five cities, each with province, city, district, township, street and GCJ-02 coordinates).
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Gazetteer {
    /** The result code AMap's callers take as success; anything else is a failure. */
    public static final int SUCCESS = 1000;
    /** Answered when the place list can't be read. */
    public static final int FAILURE = 1900;

    private static List<Place> places;

    public static final class Place {
        public String name, province, city, pinyin, citycode, district, adcode, township, street;
        public double lat, lng;
    }

    private static final class Data {
        List<CityData> cities;
    }

    private static final class CityData {
        String province, city, pinyin, citycode;
        List<DistrictData> districts;
    }

    private static final class DistrictData {
        String name, adcode;
        List<Place> places;
    }

    private Gazetteer() {
    }

    /** All places, or null when the list can't be read. */
    public static synchronized List<Place> places() {
        if (places == null) {
            try (InputStream in = Gazetteer.class.getResourceAsStream("/com/amap/api/services/gazetteer.json")) {
                if (in == null) return null;
                Data data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
                List<Place> all = new ArrayList<>();
                for (CityData c : data.cities) {
                    for (DistrictData d : c.districts) {
                        for (Place p : d.places) {
                            p.province = c.province;
                            p.city = c.city;
                            p.pinyin = c.pinyin;
                            p.citycode = c.citycode;
                            p.district = d.name;
                            p.adcode = d.adcode;
                            all.add(p);
                        }
                    }
                }
                places = Collections.unmodifiableList(all);
            } catch (Exception e) {
                return null;
            }
        }
        return places;
    }

    /**
     * Places an address names, at the best level found: the place's name or street in full, else a
     * part of either, else its district, else its city. Limited to {@code city} (name, pinyin,
     * citycode or adcode) when that names a known city, and to the cities the address starts with.
     */
    public static List<Place> geocode(String address, String city) {
        List<Place> all = places();
        if (all == null) return null;
        String q = address == null ? "" : address.replaceAll("\\s", "");
        List<String> named = new ArrayList<>();
        boolean areaName = false;
        for (Place p : all) {
            if (!named.contains(p.city) && (q.startsWith(p.city) || q.startsWith(p.province))) named.add(p.city);
            for (String area : new String[]{p.province, p.city, p.district}) {
                areaName |= q.equals(area) || q.equals(shortName(area));
            }
        }
        List<Place> best = new ArrayList<>();
        int bestScore = 0;
        for (Place p : all) {
            if (q.isEmpty() || !inCity(p, city) || (!named.isEmpty() && !named.contains(p.city))) continue;
            int score = q.contains(p.name) ? 5
                    : q.contains(p.street) ? 4
                    : !areaName && q.length() >= 2 && (p.name.contains(q) || p.street.contains(q)) ? 3
                    : contains(q, p.district) ? 2
                    : contains(q, p.city) ? 1 : 0;
            if (score > bestScore) {
                best.clear();
                bestScore = score;
            }
            if (score > 0 && score == bestScore) best.add(p);
        }
        return best;
    }

    /** Places in {@code city} whose name or street holds the keyword (or whose name the keyword holds). */
    public static List<Place> search(String keyword, String city) {
        List<Place> all = places();
        if (all == null) return null;
        String k = keyword == null ? "" : keyword.trim();
        List<Place> found = new ArrayList<>();
        if (k.isEmpty()) return found;
        for (Place p : all) {
            if (inCity(p, city) && (p.name.contains(k) || k.contains(p.name) || p.street.contains(k))) found.add(p);
        }
        return found;
    }

    /** The place nearest to a point, or null when there is none. */
    public static Place nearest(double lat, double lng) {
        List<Place> all = places();
        Place nearest = null;
        if (all == null) return null;
        for (Place p : all) {
            if (nearest == null || distance(lat, lng, p.lat, p.lng) < distance(lat, lng, nearest.lat, nearest.lng)) nearest = p;
        }
        return nearest;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** True when {@code city} is empty or names no known city (a search over all), or names the place's city. */
    private static boolean inCity(Place place, String city) {
        if (city == null || city.trim().isEmpty()) return true;
        String c = city.trim();
        boolean known = false;
        for (Place p : places) {
            if (namesCity(p, c)) {
                known = true;
                break;
            }
        }
        return !known || namesCity(place, c);
    }

    private static boolean namesCity(Place p, String c) {
        return c.equals(p.city) || c.equals(shortName(p.city)) || c.equalsIgnoreCase(p.pinyin) || c.equals(p.citycode)
                || (c.length() == 6 && c.startsWith(p.adcode.substring(0, 4)));
    }

    /** Whether text holds an area's name, with or without its 省/市/区/县 suffix. */
    private static boolean contains(String text, String area) {
        String s = shortName(area);
        return text.contains(area) || (s.length() >= 2 && text.contains(s));
    }

    private static String shortName(String area) {
        return area.replaceAll("(新区|省|市|区|县)$", "");
    }
}
