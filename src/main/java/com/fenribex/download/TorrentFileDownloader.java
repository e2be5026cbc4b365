package com.fenribex.download;

import android.webkit.CookieManager;

import com.fenribex.util.IOUtils;
import com.fenribex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.a.b.a.b;
import org.apache.a.d_2;
import org.apache.a.e_2;
import org.apache.a.f.b.h;
import org.apache.a.f.d.c;
import org.apache.a.j.a_2;
import org.apache.a.j.d;
import org.apache.a.j_2;
import org.apache.a.r;

public class TorrentFileDownloader {

	// percent-encodes '[', ']' and '|', which java.net.URI does not escape
	private static String encodePath(String str) {
		// Null passes through, so the URI constructor gets an absent component.
		if (str == null) {
			return str;
		}
		char[] array = str.toCharArray();
		boolean encodingNeeded = false;
		for (char c : array) {
			if (c == '[' || c == ']' || c == '|') {
				encodingNeeded = true;
				break;
			}
		}
		if (!encodingNeeded) {
			return str;
		} else {
			StringBuilder buf = new StringBuilder("");
			for (char c : array) {
				if (c == '[' || c == ']' || c == '|') {
					buf.append('%');
					// toHexString gives lowercase hex, so '[' becomes "%5b", ']' "%5d" and '|'
					// "%7c".
					buf.append(Integer.toHexString((int) c));
				} else {
					buf.append(c);
				}
			}
			return buf.toString();
		}
	}

	public static boolean downloadFile(String url, String filePathToSave) {
		Logger.i("mg_web_download", "trying to download file " + url + " to " + filePathToSave);
		h client = new h();
		client.c().a("http.useragent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
		d localContext = new a_2();
		try {
			URI uri;
			b get;
			URL urlo = new URL(url);
			// The multi-argument URI constructor quotes characters that are illegal in each
			// component. toASCIIString also escapes non-ASCII characters.
			uri = new URI(urlo.getProtocol(), urlo.getUserInfo(), urlo.getHost(), urlo.getPort(), urlo.getPath(), urlo.getQuery(), urlo.getRef());
			String urlToDownload = uri.toASCIIString();
			get = new b(urlToDownload);
			String cookies = CookieManager.getInstance().getCookie(urlToDownload);
			Logger.i("mg_web_download", "Cookies " + (cookies != null ? "present" : "none"));
			org.apache.a.f.b.d cookieStore = getCookieStore(cookies, urlo.getHost());
			client.a(cookieStore);
			localContext.a("http.cookie-store", cookieStore);
			r response = null;
			try {
				// On any exception the request is retried once with '[', ']' and '|' pre-encoded.
				// A second failure reaches the outer catch and returns false.
				response = client.a(get);
			} catch (Exception ex) {
				// try to encode path, query and ref
				uri = new URI(urlo.getProtocol(), urlo.getUserInfo(), urlo.getHost(), urlo.getPort(), encodePath(urlo.getPath()), encodePath(urlo.getQuery()), encodePath(urlo.getRef()));
				urlToDownload = uri.toASCIIString();
				get = new b(urlToDownload);
				response = client.a(get);
			}
			int statusCode = response.a().b();
			Logger.i("mg_web_download", "statusCode: " + statusCode);
			// Any status other than 200 returns false without touching the file.
			if (statusCode != 200) {
				return false;
			}
			j_2 responseEntity = response.b();
			boolean gzip = false;
			d_2 encoding = responseEntity.e();
			if (encoding != null) {
				for (e_2 element : encoding.e()) {
					if (element.a().equalsIgnoreCase("gzip")) {
						gzip = true;
						break;
					}
				}
			}
			InputStream from = (gzip ? new GZIPInputStream(responseEntity.f()) : responseEntity.f());
			FileOutputStream to = null;
			try {
				File dest = new File(filePathToSave);
				if (!dest.exists()) {
					dest.createNewFile();
				}
				to = new FileOutputStream(dest);
				if (gzip) {
					// With gzip, the decompressed byte count cannot be matched against the entity
					// length, so a finished copy counts as success.
					IOUtils.copy(from, to);
					return true;
				} else {
					int size = IOUtils.copy(from, to);
					long content = responseEntity.c();
					// -1 means the length is unknown. On a mismatch the method returns false, but
					// the written bytes stay in the file.
					if (content == -1 || content == size) {
						return true;
					}
				}
			} finally {
				if (to != null) {
					try {
						to.close();
					} catch (IOException e) {
						Logger.e("mg_web_download", e.getMessage(), e);
					}
				}
			}
		} catch (Exception e) {
			Logger.e("mg_web_download", e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Parses a "name=value;name=value" string and binds every cookie to the given host. "a=1;b"
	 * gives a=1 and b with a null value. Null input gives an empty store.
	 */
	public static org.apache.a.f.b.d getCookieStore(String cookies, String host) {
		org.apache.a.f.b.d cookieStore = new org.apache.a.f.b.d();

		if (cookies != null) {
			String[] cookiesSplited = cookies.split(";");
			for (String cookie : cookiesSplited) {
				String[] nameAndValue = cookie.split("=");
				c myCookie = null;
				if (nameAndValue.length == 2) {
					myCookie = new c(nameAndValue[0], nameAndValue[1]);
				} else {
					myCookie = new c(nameAndValue[0], null);
				}
				myCookie.d(host);
				cookieStore.a(myCookie);
			}
		}
		return cookieStore;
	}
}
