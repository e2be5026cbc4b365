/*
 * Sends an HTTP HEAD request on a background thread and returns the file name the server suggests.
 * It also leaves the url, mime type, content length and Content-Disposition in protected fields
 * for a subclass's onPostExecute to read. The parameters are url, user name and password, in that
 * order. A failed request is logged and yields null.
 */
package com.fenribex.common.link;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.fenribex.util.Logger;
import com.fenribex.util.WebUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHeadTask extends AsyncTask<String, Void, String> {

    /**
     * These fields are written on the background thread and read once the task completes; a
     * request that throws early leaves them at null or 0.
     */
    protected String contentDisposition;
    protected long contentLength;
    protected String mimeType;
    protected String url;

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        // The url is stored before connecting, so it is set even when the request fails; params
        // needs at least two entries, and three when a user name is given.
        url = params[0];
        try {
            try {
                // This local url shadows the field, which is why the field is reached through
                // this.url.
                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("HEAD");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                // Cookies held for the url go with the request, so the server answers as it would
                // for the browsing session.
                String cookies = WebUtils.getCookies(this.url);
                if (!TextUtils.isEmpty(cookies)) {
                    conn.setRequestProperty("Cookie", cookies);
                }
                // The link's user name and password (params 1 and 2; null when none) go as Basic auth
                if (params[1] != null) {
                    conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((params[1] + ":" + params[2]).getBytes(), Base64.NO_WRAP));
                }
                // Redirects are followed, so the headers are those of the file the link leads to.
                conn.setInstanceFollowRedirects(true);
                // A connect or read that takes over 5 seconds throws, is logged below, and the
                // task returns null.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                String charset = null;

                String contentType = conn.getHeaderField("Content-Type");
                if (contentType != null) {
                    // Spaces are removed before splitting: "text/html; charset=UTF-8" gives
                    // mimeType "text/html" and charset "UTF-8".
                    String[] parts = contentType.replace(" ", "").split(";");
                    mimeType = parts[0];
                    for (String part : parts) {
                        if (part.startsWith("charset=")) {
                            // Limit 2 keeps any further '=' inside the value.
                            charset = part.split("=", 2)[1];
                            break;
                        }
                    }
                }

                String contentLengthStr = conn.getHeaderField("Content-Length");
                // A missing or empty header gives -1; a non-numeric one throws, is logged, and
                // leaves contentDisposition unset with a null result.
                contentLength = TextUtils.isEmpty(contentLengthStr) ? -1 : Long.parseLong(contentLengthStr);
                contentDisposition = conn.getHeaderField("Content-Disposition");
                // charset may be null when the Content-Type header named none.
                return WebUtils.getFileNameFromHeader(contentDisposition, charset);
            } catch (Exception e) {
                Logger.e("mg", e.getMessage(), e);
            }
        } finally {
            // The connection is released in finally, on success and on failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
