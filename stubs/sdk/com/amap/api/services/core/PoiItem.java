// Stand-in for AMap search's PoiItem (search SDK stand-in): a place found by PoiSearch in the
// gazetteer; title = its name, snippet = its street, enter = its entrance (its own point here).
package com.amap.api.services.core;

public class PoiItem {
    private final Gazetteer.Place place;

    public PoiItem(Gazetteer.Place place) {
        this.place = place;
    }

    public String getTitle() {
        return place.name;
    }

    public String getSnippet() {
        return place.street;
    }

    public LatLonPoint getEnter() {
        return new LatLonPoint(place.lat, place.lng);
    }

    public String getProvinceName() {
        return place.province;
    }

    public String getCityName() {
        return place.city;
    }

    public String getAdName() {
        return place.district;
    }
}
