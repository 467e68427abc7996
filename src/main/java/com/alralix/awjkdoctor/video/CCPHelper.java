/*
 * Builds and holds one calling Device for the app. createDevice puts a server host and port, the
 * four static account fields and a generated user-agent string into a property map, then passes
 * that map with a listener to CCPCall.createDevice, and getDeviceHelper hands back the stored
 * result. The user agent asks getDevicNO for a device number, which tries the telephony device id
 * first and the Wi-Fi MAC address second, both through MyApplication's context. Set the static
 * account fields before createDevice runs, because the map takes their values at that moment and
 * later assignments do not reach it.
 */
package com.alralix.awjkdoctor.video;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;

import java.util.HashMap;
import java.util.Map;

public class CCPHelper {
	// 云通信平台 主账号SID
		public static String VOIP_ID="";
		// 云通信平台 主账号TOKEN
		public static String VOIP_PSW="";
		// 云通信平台 子账号SID
		public static String SUB_ID="";
		// 云通信平台 子账号TOKEN
		public static String SUB_PWD="";
		
		private Device device;
		private static CCPHelper instance;
		private CCPHelper(){
			
		}
		
		/**
		 * Creates the shared instance on the first call and returns that same object on every
		 * later call.
		 */
		public static CCPHelper getInstance(){
			if(instance==null){
				instance=new CCPHelper();
			}
			
			return instance;
		}
		
		public Device getDeviceHelper(){
			
			// Stays null until createDevice has run, so callers must create the device first.
			return device;
		}
		
		
		public void createDevice(){
			Map<String, String> initProperties = new HashMap<String, String>();
			initProperties.put("ccp_key_ip","app.cloopen.com");
			initProperties.put("ccp_key_port", "8883");

			initProperties.put("ccp_key_sid",VOIP_ID);
			initProperties.put("ccp_key_pwd",VOIP_PSW);
			initProperties.put("ccp_key_subid",SUB_ID);
			initProperties.put("ccp_key_subpwd",SUB_PWD);
			initProperties.put("ccp_key_useragent",getUser_Agent());
			
			// Only onConnected acts, by printing a line; received events, firewall-policy and
			// disconnect callbacks are empty, so a dropped connection is not reported from here.
			device = CCPCall.createDevice(new DeviceListener() {
				
				@Override
				public void onReceiveEvents(CCPEvents events) {
					
				}
				
				@Override
				public void onFirewallPolicyEnabled() {
					
				}
				
				@Override
				public void onDisconnect(Reason reason) {
					
				}
				
				@Override
				public void onConnected() {
					System.out.println("与云通讯服务器连接成功");
				}
			}, initProperties);
			
		}

		/**
		 * Joins seven fields, each ending in a semicolon: app type, OS release, a fixed SDK
		 * version, the core library version, brand-model, device number and the current time in
		 * milliseconds; the timestamp makes every call's result differ.
		 */
		public  String getUser_Agent() {
			String appType = "Android";
			String deviceVersion = android.os.Build.VERSION.RELEASE;
			String sdkVersion = "3.6.3.1406131434";
			String coreVersion = com.hisun.phone.core.voice.Build.LIBVERSION.FULL_VERSION;
			String deviceType = android.os.Build.BRAND + "-" + android.os.Build.MODEL;
			String deviceNO = getDevicNO();
			long time = System.currentTimeMillis();

			// 应用程序类型;操作系统版本;sdk版本号;核心库版本号;手机类型-品牌;终端识别码;当时的时间戳;
			String userAgent = appType + ";" + deviceVersion + ";" + sdkVersion + ";" + coreVersion + ";" + deviceType + ";";
				userAgent += deviceNO + ";" + time+";";

			return userAgent;
		}

		public String getDevicNO() {
			// Starts as a single space, so the user agent still gets a non-empty device field when
			// neither an id nor a MAC is found.
			String deviceNO = " ";
			if (!TextUtils.isEmpty(getDeviceId())) {
				deviceNO = getDeviceId();
			} else if (!TextUtils.isEmpty(getMacAddress())) {
				deviceNO = getMacAddress();
			}
			return deviceNO;
		}
		

		public String getDeviceId() {
			TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				return telephonyManager.getDeviceId();
			}
			return null;
		}

		public String getMacAddress() {

			WifiManager wifiMan = (WifiManager) MyApplication.getInstance().getSystemService(
					Context.WIFI_SERVICE);
			if (wifiMan != null) {
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				// Returns null when there is no Wi-Fi service, no connection info or no MAC, which
				// lets getDevicNO keep its default.
				if (wifiInf != null && wifiInf.getMacAddress() != null) {
					return wifiInf.getMacAddress();
				} else {
					return null;
				}
			}

			return null;
		}
	
	
}
