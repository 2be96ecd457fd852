// Stand-in for AMap search's StreetNumber: the street at a reverse-geocoded point.
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String street;

    StreetNumber(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }
}
