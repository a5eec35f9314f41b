// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener), which no registry here serves.
package com.baidu.location;

/**
 * A screen's listener for locations; LocationClient takes it as a c_2.
 */
public interface BDLocationListener extends c_2 {
}
