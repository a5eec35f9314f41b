/*
 * Provides static helpers that ask ActivityManager whether this app's process is in the foreground
 * and whether a service with a given class name is running. ImManager uses the foreground check to
 * decide whether to restart SocketService after a remote-login event.
 */
package com.dratarex.app.messaging2;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ServiceUtils {

    /**
     * 判断当前程序是否在最前台运行
     */
    public static boolean isAppInForeground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // The process is found by matching its name to the package name, and only
        // IMPORTANCE_FOREGROUND counts. A process missing from the list yields false.
        for (ActivityManager.RunningAppProcessInfo info : list) {  
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;  
            }  
        }  
        return false;
    }
    
    /**
	 * 判断服务是否开启
	 * @param context 环境
	 * @param className 类名全路径
	 */
	public static boolean isServiceRunning(Context context,String className) {
		// Empty and null names return false before any query is made.
		if ("".equals(className)) {
			return false;
		}
		if(className==null){
			return false;
		}
		
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 500 running services and compares full class names exactly, so the name
		// must include the package.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(500);
		
		
		for (int i = 0; i < serviceList.size(); i++) {
			String string="";
			string=serviceList.get(i).service.getClassName().toString();
			if (string.equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
