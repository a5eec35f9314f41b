// Stand-in for the Baidu location SDK (com.baidu.location, obfuscated listener type c that LocationClient registers), which no registry here serves.
package com.baidu.location;

/**
 * What LocationClient reports a location to.
 */
public interface c_2 {
    void onReceiveLocation(BDLocation location);
}
