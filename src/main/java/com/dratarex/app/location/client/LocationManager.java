/*
 * Wraps a location SDK LocationClient that is configured once with cached options. Callers can
 * attach listeners and start or stop periodic location updates. Construction, start and stop share
 * one lock, so each started check and the call that follows it run together.
 */
package com.dratarex.app.location.client;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
	private LocationClient locationClient = null;
	
	private LocationClientOption clientOption;
	
	private Object lock = new Object();
	
	/**
	 * Creates the client and applies the options from getLocationOption() before any listener or
	 * start call can use it.
	 */
	public LocationManager(Context context){
		synchronized (lock) {
			if (locationClient == null){
				locationClient = new LocationClient(context);
				locationClient.setLocOption(getLocationOption());
			}
		}
	}
	
	/**
	 * 获取定位参数配置
	 */
	public LocationClientOption getLocationOption(){
		// Built on the first call and reused afterward. It sets high-accuracy mode, bd09ll
		// coordinates and a scan span of 3000, with the remaining flags as given.
		if (clientOption == null){
			clientOption = new LocationClientOption();
			clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
			clientOption.setCoorType("bd09ll");// 设置返回经纬度坐标类型为bd09ll
			clientOption.setScanSpan(3000);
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
	
	
	/**
	 * Returns false for a null listener and true after registering any other.
	 */
	public boolean registerListener(BDLocationListener listener){
		boolean isSuccess = false;
		if(listener != null){
			locationClient.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public void unregisterListener(BDLocationListener listener){
		if(listener != null){
			locationClient.unRegisterLocationListener(listener);
		}
	}
	
	public void startLocation(){
		synchronized (lock) {
			// Starts only while locationClient.isStarted() is false and stopLocation stops only while it
			// is true, so repeated calls add nothing.
			if (locationClient != null && !locationClient.isStarted()) {
				locationClient.start();
			}
		}
	}
	
	public void stopLocation(){
		synchronized (lock) {
			if (locationClient != null && locationClient.isStarted()) {
				locationClient.stop();
			}
		}
	}
}
