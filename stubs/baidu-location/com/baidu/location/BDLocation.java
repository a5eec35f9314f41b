// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), which no registry here serves: a location as the run sets it, with the getters the app calls under their obfuscated names.
package com.baidu.location;

/**
 * One location fix. d() latitude, e() longitude, j() the kind of fix (TypeGpsLocation, ...),
 * n() the address text, o() the city.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private int locType = TypeServerError;
    private String addrStr;
    private String city;

    public BDLocation() {
    }

    /** Stand-in only: a fix as a run sets it. */
    public BDLocation(double latitude, double longitude, int locType, String addrStr, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.addrStr = addrStr;
        this.city = city;
    }

    public double d() {
        return latitude;
    }

    public double e() {
        return longitude;
    }

    public int j() {
        return locType;
    }

    public String n() {
        return addrStr;
    }

    public String o() {
        return city;
    }
}
