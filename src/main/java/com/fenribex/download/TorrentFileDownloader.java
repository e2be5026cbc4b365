/*
 * Downloads a single file over HTTP GET to a local path, sending the cookies the app's WebView
 * holds for that URL. The URL is first rebuilt into an escaped ASCII form, and if sending it
 * throws, one retry is made with '[', ']' and '|' also percent-encoded. Only a 200 response is
 * saved, unzipped when the server marks it as gzip. Success is reported as a boolean, and
 * exceptions are logged rather than thrown. getCookieStore turns the WebView cookie string into
 * the store the client sends.
 */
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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class TorrentFileDownloader {

	// percent-encodes '[', ']' and '|', which java.net.URI does not escape
	private static String encodePath(String str) {
		// Null passes through as null, and a string without any of the three characters is
		// returned unchanged.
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
					// Integer.toHexString gives lowercase digits with no padding, so '[' becomes
					// "%5b", ']' becomes "%5d" and '|' becomes "%7c"; all three are above 0x0F, so
					// two digits always result.
					buf.append(Integer.toHexString(c));
				} else {
					buf.append(c);
				}
			}
			return buf.toString();
		}
	}

	public static boolean downloadFile(String url, String filePathToSave) {
		Logger.i("mg_web_download", "trying to download file " + url + " to " + filePathToSave);
		DefaultHttpClient client = new DefaultHttpClient();
		// A desktop browser user agent is sent with every request from this client.
		client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
		HttpContext localContext = new BasicHttpContext();
		try {
			URI uri;
			HttpGet get;
			URL parsedUrl = new URL(url);
			// The multi-argument URI constructor quotes characters that are illegal in each
			// component. toASCIIString also escapes non-ASCII characters. It quotes '%' too, so
			// the escapes the URL already had are put back.
			uri = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(), parsedUrl.getPort(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef());
			// For example, a path holding "%20" is quoted to "%2520" by the constructor, and the
			// replacement turns it back into "%20".
			String urlToDownload = uri.toASCIIString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
			get = new HttpGet(urlToDownload);
			String cookies = CookieManager.getInstance().getCookie(urlToDownload);
			Logger.i("mg_web_download", "Cookies " + (cookies != null ? "present" : "none"));
			// Cookies are looked up for the escaped URL that is actually requested, and they are
			// bound to the host of the parsed URL.
			BasicCookieStore cookieStore = getCookieStore(cookies, parsedUrl.getHost());
			client.setCookieStore(cookieStore);
			localContext.setAttribute("http.cookie-store", cookieStore);
			HttpResponse response = null;
			try {
				// If the retry below also throws, the exception reaches the outer catch and the
				// method returns false.
				response = client.execute(get);
			} catch (Exception ex) {
				// try to encode path, query and ref
				uri = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(), parsedUrl.getPort(), encodePath(parsedUrl.getPath()), encodePath(parsedUrl.getQuery()), encodePath(parsedUrl.getRef()));
				urlToDownload = uri.toASCIIString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
				get = new HttpGet(urlToDownload);
				response = client.execute(get);
			}
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.i("mg_web_download", "statusCode: " + statusCode);
			// Any status other than 200 returns false before the destination file is touched.
			if (statusCode != 200) {
				return false;
			}
			HttpEntity responseEntity = response.getEntity();
			boolean gzip = false;
			Header encoding = responseEntity.getContentEncoding();
			if (encoding != null) {
				for (HeaderElement element : encoding.getElements()) {
					if (element.getName().equalsIgnoreCase("gzip")) {
						gzip = true;
						break;
					}
				}
			}
			// The encoding header may list several values; one of them naming gzip is enough for
			// the body to be unzipped as it is read.
			InputStream from = (gzip ? new GZIPInputStream(responseEntity.getContent()) : responseEntity.getContent());
			FileOutputStream to = null;
			try {
				File dest = new File(filePathToSave);
				if (!dest.exists()) {
					dest.createNewFile();
				}
				to = new FileOutputStream(dest);
				// For gzip bodies the Content-Length counts compressed bytes, so the copied size
				// cannot be checked against it and the copy is accepted as it is.
				if (gzip) {
					IOUtils.copy(from, to);
					return true;
				} else {
					int size = IOUtils.copy(from, to);
					long content = responseEntity.getContentLength();
					// A value of -1 means the server sent no length. A size mismatch falls through
					// to return false and leaves the partly written file in place.
					if (content == -1 || content == size) {
						return true;
					}
				}
			} finally {
				// Both streams are closed here even after a return inside the try, and a failure
				// to close is only logged.
				if (to != null) {
					try {
						to.close();
					} catch (IOException e) {
						Logger.e("mg_web_download", e.getMessage(), e);
					}
				}
				try {
					from.close();
				} catch (IOException e) {
					Logger.e("mg_web_download", e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			Logger.e("mg_web_download", e.getMessage(), e);
		} finally {
			// The connection manager belongs to the client created for this call, so shutting it
			// down releases its connections whatever the outcome.
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Parses a "name=value; name=value" string and binds every cookie to the given host. "a=1; b"
	 * gives a=1 and b with a null value; a value keeps any '=' after the first. Null input gives an
	 * empty store.
	 */
	public static BasicCookieStore getCookieStore(String cookies, String host) {
		BasicCookieStore cookieStore = new BasicCookieStore();

		if (cookies != null) {
			String[] cookieParts = cookies.split(";");
			for (String cookie : cookieParts) {
				// Each piece is trimmed before splitting, so the space after a ';' does not end up
				// in the cookie name.
				String[] nameAndValue = cookie.trim().split("=", 2);
				BasicClientCookie myCookie = null;
				if (nameAndValue.length == 2) {
					myCookie = new BasicClientCookie(nameAndValue[0], nameAndValue[1]);
				} else {
					myCookie = new BasicClientCookie(nameAndValue[0], null);
				}
				myCookie.setDomain(host);
				cookieStore.addCookie(myCookie);
			}
		}
		return cookieStore;
	}
}
