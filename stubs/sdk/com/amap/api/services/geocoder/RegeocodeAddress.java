// Stand-in for AMap search's RegeocodeAddress: the parts of the address at a point; formatAddress is
// them in order, the city left out where it repeats the province, ending with the spot's name.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String province;
    private final String city;
    private final String district;
    private final String township;
    private final StreetNumber streetNumber;
    private final String formatAddress;

    RegeocodeAddress(String province, String city, String district, String township, String street, String name) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.township = township;
        this.streetNumber = new StreetNumber(street);
        this.formatAddress = province + (city.equals(province) ? "" : city) + district + township + street + name;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
