// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption), which no registry here serves: keeps the settings the app makes, the switches under their obfuscated names.
package com.baidu.location;

/**
 * How LocationClient locates: the mode, the coordinate type, the scan span in ms (below 1000:
 * one fix per start); a(boolean) whether the address is wanted; b() to h() are the SDK's further
 * switches, kept as given.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean needAddress = false;
    final boolean[] flags = new boolean[7];

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void b(boolean on) {
        flags[0] = on;
    }

    public void c(boolean on) {
        flags[1] = on;
    }

    public void d(boolean on) {
        flags[2] = on;
    }

    public void e(boolean on) {
        flags[3] = on;
    }

    public void f(boolean on) {
        flags[4] = on;
    }

    public void g(boolean on) {
        flags[5] = on;
    }

    public void h(boolean on) {
        flags[6] = on;
    }
}
