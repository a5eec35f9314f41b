package com.dratarex.app.location.client;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.c_2;

public class LocationManager {
	private LocationClient locationClient = null;
	
	private LocationClientOption clientOption;
	
	private Object lock = new Object();
	
	public LocationManager(Context context){
		synchronized (lock) {
			if (locationClient == null){
				locationClient = new LocationClient(context);
				locationClient.a(getLocationOption());
			}
		}
	}
	
	/**
	 * 获取定位参数配置
	 */
	public LocationClientOption getLocationOption(){
		// Built on the first call and cached, so later calls return the same object without
		// reapplying these settings.
		if (clientOption == null){
			clientOption = new LocationClientOption();
			clientOption.a(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
			clientOption.a("bd09ll");// 设置返回经纬度坐标类型为bd09ll
			clientOption.a(3000);
			clientOption.a(true);
			clientOption.d(true);
			clientOption.c(true);
			clientOption.b(true);
			clientOption.e(true);
			clientOption.g(false);
			clientOption.f(false);
			clientOption.h(false);
			
		}
		return clientOption;
	}
	
	
	public boolean registerListener(c_2 listener){
		boolean isSuccess = false;
		// A null listener registers nothing and returns false.
		if(listener != null){
			locationClient.b(listener);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public void unregisterListener(c_2 listener){
		if(listener != null){
			locationClient.c(listener);
		}
	}
	
	public void startLocation(){
		synchronized (lock) {
			// Starts only while locationClient.b() is false and stopLocation stops only while it
			// is true, so repeated calls add nothing.
			if (locationClient != null && !locationClient.b()) {
				locationClient.c();
			}
		}
	}
	
	public void stopLocation(){
		synchronized (lock) {
			if (locationClient != null && locationClient.b()) {
				locationClient.d();
			}
		}
	}
}
