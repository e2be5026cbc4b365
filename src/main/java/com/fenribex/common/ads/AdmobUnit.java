/*
 * Builds AdMob ad requests and can register this device as a test device, using the uppercase MD5
 * hex of its ANDROID_ID.
 */
package com.fenribex.common.ads;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;
import com.fenribex.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

class AdmobUnit {

	/**
	 * Returns null only in test mode when the hash cannot be made; AdsManager passes false, so it
	 * always gets a request.
	 */
	static AdRequest createAdRequest(Context context, boolean testMode) {
		AdRequest.Builder builder = new AdRequest.Builder();
		// This fixed test device is added to every request, whether or not test mode is on.
		builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		if (testMode) {
			String admobDeviceId = getDeviceId(context);
			if (admobDeviceId == null) {
				return null;
			}
			builder.addTestDevice(admobDeviceId);
		}
		return builder.build();
	}
	
	private static String getDeviceId(Context context) {
	    String md5 = md5(Settings.Secure.getString(context.getContentResolver(),
	            Settings.Secure.ANDROID_ID));
	    if (md5 == null) {
	    	return null;
	    }
	    return md5.toUpperCase(Locale.US);
	}
	
	private static String md5(String string) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(string.getBytes());
	        byte[] bytes = md.digest();
	        StringBuilder builder = new StringBuilder();
	        for (byte b : bytes) {
	            // Masking with 0xFF turns a negative byte into 0–255, so -1 becomes 255 and prints
	            // "ff". The loop pads single digits, so 0x0A gives "0a" and each byte yields
	            // exactly two characters.
	            String byteStr = Integer.toHexString(0xFF & b);
	            while (byteStr.length() < 2) {
					byteStr = "0" + byteStr;
				}
				builder.append(byteStr);
	        }
	        return builder.toString();
	    } catch (NoSuchAlgorithmException e) {
	        Logger.e("mg", "Failed to create md5 hash", e);
	    }
	    return null;
	}
}
