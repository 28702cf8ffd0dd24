/*
 * Collects device details: the telephony device ID, the Android release text and the Umeng push
 * registration ID. Each value is stored in a static field and returned.
 */
package com.elderel.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.umeng.message.UmengRegistrar;

public class Tools {
	static String imeistring = null;
	static String version = null;
	static String device_token = null;
	Context context;

	public static String checkIMEI(Context context) {
		

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();

			// The static cache is shared by every caller and is replaced on each call.
			imeistring = imei;
			Log.e("IMEI+------------------", String.valueOf(imeistring));
	
		return imeistring;
		
	
	}

   public static String checkVersion(Context context) {


            // For example, release "10" yields "android 10".
            version = "android"+" "+Build.VERSION.RELEASE;
            Log.e("Verson+-----------------",version);
        
        return version;
    }
   //友盟
   public static String checkUM(Context context){
       
       device_token = UmengRegistrar.getRegistrationId(context);  
       
       
       return device_token;
   }
}
