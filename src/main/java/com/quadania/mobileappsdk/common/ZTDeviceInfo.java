/*
 * getDeviceModel reads only the build constants. The other methods go through the activity stored
 * by IZTLibBase, and the IP and MAC come from the Wi-Fi connection info.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's model, id, IP and MAC address, read through the context that IZTLibBase holds.
 */
public class ZTDeviceInfo {
	private static ZTDeviceInfo instance = null;

	public static ZTDeviceInfo getInstance() {
		if (instance == null) {
			instance = new ZTDeviceInfo();
		}
		return instance;
	}

	/**
	 * This is null until IZTLibBase.initZTGame has stored an activity, so every method here except
	 * getDeviceModel needs that call first.
	 */
	private Context getContext() {
		return IZTLibBase.getInstance().getActivity();
	}

	private WifiInfo getWifiInfo() {
		WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo();
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getAppIp() {
		int ip = getWifiInfo().getIpAddress();
		// WifiInfo keeps the first octet in the lowest byte, so the bytes are read from low to
		// high. For example, 0x0100A8C0 gives 192.168.0.1.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public String getAppMac() {
		return getWifiInfo().getMacAddress();
	}
}
