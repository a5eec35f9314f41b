/*
 * Maps a location result to an Area. When j() equals the GPS, network or offline type constant,
 * the string from n() is looked up through ChatDao.findArea. Any other value yields
 * Area.defaultArea().
 */
package com.dratarex.app.location.convert;

import com.baidu.location.BDLocation;
import com.dratarex.app.model.Area;
import com.dratarex.app.util.ChatDao;

public final class LocationAreaConverter {
 
	public static Area toArea(BDLocation bdLocation) {
		String locInfo = "received message by ";

		boolean isAvailLoc = false;

		// GPS定位
		if (bdLocation.j() == BDLocation.TypeGpsLocation) {

			locInfo += "BDLocation.TypeGpsLocation";
			isAvailLoc = true;
		}

		// 网络定位
		if (bdLocation.j() == BDLocation.TypeNetWorkLocation) {

			locInfo += "BDLocation.TypeNetWorkLocation";
			isAvailLoc = true;
		}

		if (bdLocation.j() == BDLocation.TypeOffLineLocation) {

			locInfo += "BDLocation.TypeOffLineLocation";
			isAvailLoc = true;
		}

		if (isAvailLoc){
			String address = bdLocation.n();
			return ChatDao.getInstance().findArea(address);
		}
		return Area.defaultArea();
	}

}
