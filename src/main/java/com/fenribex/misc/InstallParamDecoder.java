package com.fenribex.misc;

import android.util.Base64;

import com.fenribex.util.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes the "data" parameter of install referrers and installer links: a JSON object encoded
 * as URL-safe Base64. The "=" padding is optional, because the referrer parser drops it.
 */
public class InstallParamDecoder {

	/**
	 * Returns the decoded JSON object, or null when the value is not Base64 of a JSON object.
	 */
	public static JSONObject parse(String data) {
		String encoded = data.trim();
		while (encoded.endsWith("=")) {
			encoded = encoded.substring(0, encoded.length() - 1);
		}
		try {
			byte[] decoded = Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
			return new JSONObject(new String(decoded, "UTF-8"));
		} catch (IllegalArgumentException e) {
			Logger.e("mg", "Cannot decode install parameter", e);
		} catch (JSONException e) {
			Logger.e("mg", "Install parameter is not a JSON object", e);
		} catch (UnsupportedEncodingException e) {
			Logger.e("mg", "Cannot decode install parameter", e);
		}
		return null;
	}

}
