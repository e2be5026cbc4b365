/*
 * Static helpers for URLs, response headers and downloads. They read cookies from the WebView
 * cookie store, pull the display name out of magnet links, find credentials for a URL, and derive
 * download file names from a Content-Disposition header or from the URL and MIME type. Other
 * helpers classify input as a URL, magnet link, torrent or HTML. The only shared state is the
 * compiled patterns and a hex lookup table, all built once when the class loads. guessFileName
 * asks parseContentDisposition first and falls back to the URL path, while getUserNameAndPassword
 * falls back from URL user info to credentials the WebView stored for the host and realm kept by
 * BasicAuthRealmCache.
 */
package com.fenribex.util;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.fenribex.web.BasicAuthRealmCache;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.net.BCodec;
import org.apache.commons.codec.DecoderException;

public class WebUtils {

  /**
   * Matches "attachment; filename=..." running to the end of the header, ignoring case. Group 1
   * captures an optional opening quote and the backreference \1 demands the same quote at the end,
   * so group 2 is the bare name: `attachment; filename="a.pdf"` yields a.pdf. An "inline" header
   * never matches.
   */
  private static final Pattern contentDispositionPattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

  private static final Pattern urlPattern = Pattern.compile("\\b(?:(https?|ftp|file)://|www\\.)?[-A-Z0-9+&#/%?=~_|$!:,.;]*[A-Z0-9+&@#/%=~_|$]\\.[-A-Z0-9+&@#/%?=~_|$!:,.;]*[A-Z0-9+&@#/%=~_|$]", Pattern.CASE_INSENSITIVE
      | Pattern.UNICODE_CASE);

  /**
   * Magnet link parameter keys; only DN is consulted in this class.
   */
  private enum Option {
    XS, XT, AS, DN, KT, XL, TR;

    /**
     * Returns the first constant, in declaration order, whose name is a prefix of the upper-cased
     * key, so "dn" and "dn.1" both give DN; returns null when none fits.
     */
    public static Option valueFor(String s) {
      for (Option option : Option.values()) {
        if (s.toUpperCase(Locale.getDefault()).startsWith(option.toString())) {
          return option;
        }
      }

      return null;
    }
  }

  /**
   * Indexed by ASCII code, giving each hex digit character, upper or lower case, its value 0 to
   * 15; all other entries stay 0.
   */
  private static final byte[] hexValues = new byte[128];
  private static final char[] hexDigits = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$
  static {
    for (int i = 0; i < hexDigits.length; ++i) {
      hexValues[hexDigits[i]] = (byte) i;
      hexValues[Character.toLowerCase(hexDigits[i])] = (byte) i;
    }
  }

  /**
   * Returns whatever the process-wide CookieManager holds for the URL as a single Cookie header
   * string, which may be null when nothing is stored.
   */
  public static String getCookies(String url) {
    CookieManager cookieManager = CookieManager.getInstance();
    return cookieManager.getCookie(url);
  }


  /**
   * Returns the URL-decoded value of the first dn parameter, or "" for null or non-magnet input or
   * when no dn exists. Example: "magnet:?xt=urn:btih:abc&dn=My%20File" gives "My File".
   */
  public static String getDisplayNameFromMagnetLink(String magnetUri) {
    if (magnetUri == null || !magnetUri.startsWith("magnet:?")) //$NON-NLS-1$
      return ""; //$NON-NLS-1$

    // 8 is the length of "magnet:?", which the check above guarantees is present.
    final String parameters = magnetUri.substring(8); // skip "magnet:?"
    final StringTokenizer tokens = new StringTokenizer(parameters, "&"); //$NON-NLS-1$
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken().trim();
      // pos is one past the '=', so 0 means the token has no '=' and is skipped.
      int pos = token.indexOf("=") + 1; //$NON-NLS-1$
      if (pos == 0) {
        continue;
      }

      String value = token.substring(pos);
      String key = token.substring(0, pos - 1);
      try {
        // URLDecoder also turns '+' into a space; an unsupported charset drops the token entirely.
        value = URLDecoder.decode(value, "UTF-8"); //$NON-NLS-1$
      } catch (UnsupportedEncodingException e) {
        continue;
      } catch (IllegalArgumentException e) {
        // not URL-encoded, such as a literal '%': kept as it is
      }
      if (Option.valueFor(key) == Option.DN) {
        return value;
      }
    }

    return ""; //$NON-NLS-1$
  }

  public static String getDomain(String host) {
    return host.startsWith("www.") ? host.substring(4) : host;
  }

  /**
   * Prefers user info written into the URL, such as user:pass@host. Otherwise it asks the WebView
   * for credentials saved under the host and realm BasicAuthRealmCache recorded for this URL.
   * Magnet links give null, and so does any exception (logged) or a result with no usable
   * credentials.
   */
  public static UserNameAndPassword getUserNameAndPassword(String urlString, WebView webView) {
    try {
      if (urlString.startsWith("magnet:")) return null;
      URL url = new URL(urlString);
      UserNameAndPassword userNameAndPassword = UserNameAndPassword.parse(url.getUserInfo());
      if (userNameAndPassword == null || userNameAndPassword.isEmpty()) {
        String host = BasicAuthRealmCache.getInstance().getHost(urlString);
        String realm = BasicAuthRealmCache.getInstance().getRealm(urlString);
        if (host != null && realm != null) {
          // webView is only touched on this path, when the URL carries no credentials of its own.
          String[] stored = webView.getHttpAuthUsernamePassword(host, realm);
          userNameAndPassword = UserNameAndPassword.parse(stored);
        }
      }
      if (userNameAndPassword != null && !userNameAndPassword.isEmpty()) return userNameAndPassword;
    } catch (Exception e) {
      Logger.e("mg", "Cannot parse URL", e);
    }
    return null;
  }

  /**
   * Tries three header forms in order: an encoded word after "filename==?", then a plain filename=
   * value, then filename*=utf-8''. Returns null for a null header, a header with neither
   * "attachment" nor "inline", or when no form is found.
   */
  public static String getFileNameFromHeader(String contentDisposition, String contentHref) {
    if (contentDisposition == null) {
      return null;
    }
    String lowerCaseContentDisposition = contentDisposition.toLowerCase(Locale.ENGLISH);
    if (!lowerCaseContentDisposition.contains("attachment") && !lowerCaseContentDisposition.contains("inline")) {
      return null;
    }

    int fileNameIdx = lowerCaseContentDisposition.indexOf("filename==?");
    if (fileNameIdx >= 0) {
      // 11 is the length of "filename==?"; stepping back 2 keeps the leading "=?", so the text
      // handed to BCodec starts with the "=?charset?B?...?=" encoded-word form. A DecoderException
      // falls through to the forms below.
      String encodingDirty = contentDisposition.substring(fileNameIdx + 11 - 2);
      if (!encodingDirty.isEmpty()) {
        BCodec decoder = new BCodec();
        try {
          return decoder.decode(encodingDirty);
        } catch (DecoderException decoderException) {
          decoderException.printStackTrace();
        }
      }
    }
    String defaultLowerCaseContentDisposition = contentDisposition.toLowerCase();
    // "filename*=" does not contain "filename=", so the third form below is reached only when no
    // plain filename= exists; a failed encoded-word decode also lands here and is read as plain
    // text.
    fileNameIdx = defaultLowerCaseContentDisposition.lastIndexOf("filename=");
    if (fileNameIdx >= 0) {
      // 9 is the length of "filename=".
      int fileNameStartIdx = fileNameIdx + 9;
      String fileName = contentDisposition.substring(fileNameStartIdx);
      // Quotes are stripped only when the value opens with one and a later quote exists, dropping
      // anything after it: `attachment; filename="a b.txt"; x=1` gives "a b.txt". An unquoted
      // value keeps everything to the end of the header.
      int fileNameEndIdx = fileName.lastIndexOf('"');
      if (fileName.startsWith("\"") && fileNameEndIdx > 0) {
        fileName = fileName.substring(1, fileNameEndIdx);
      }
      // Percent-decoding runs only when a '%' followed by a hex digit appears; a malformed escape
      // returns the name undecoded.
      if (fileName.matches(".*%[0-9A-Fa-f]+.*")) {
        try {
          fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          return fileName;
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
          return fileName;
        }
      }
      return fileName;
    }
    // The first search is for the literal text with a backslash, since lastIndexOf takes no regex;
    // match's length then skips past whichever spelling was found.
    String match = "filename\\*=utf-8''";
    fileNameIdx = defaultLowerCaseContentDisposition.lastIndexOf(match);
    if (fileNameIdx == -1) {
      match = "filename*=utf-8''";
      fileNameIdx = defaultLowerCaseContentDisposition.lastIndexOf(match);
    }
    if (fileNameIdx >= 0) {
      final int fileNameStartIdx = fileNameIdx + match.length();
      String encoded = contentDisposition.substring(fileNameStartIdx);
      if (!encoded.isEmpty()) {
        try {
          // An unsupported charset falls through to null, while a malformed escape returns the raw
          // encoded text.
          return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
          return encoded;
        }
      }
    }
    return null;
  }

  /**
   * Picks a base name from the parseContentDisposition result (text after its last '/'), else from
   * the last segment of the decoded URL with its query cut off. A URL ending in '/' gives "index",
   * and "downloadfile" is used when neither source yields a name. An extension is then chosen from
   * the name and the MIME type.
   */
  public static final String guessFileName(String url, String contentDisposition, String mimeType) {
    String filename = null;

    if (contentDisposition != null) {
      filename = parseContentDisposition(contentDisposition);
      if (filename != null) {
        int index = filename.lastIndexOf('/') + 1;
        if (index > 0) {
          filename = filename.substring(index);
        }
      }
    }

    if (filename == null) {
      String decodedUrl = Uri.decode(url);

      if (decodedUrl != null) {
        int queryIndex = decodedUrl.indexOf('?');
        // The query is cut only when '?' sits after the first character; a URL with no '/' leaves
        // filename null.
        if (queryIndex > 0) {
          decodedUrl = decodedUrl.substring(0, queryIndex);
        }

        if (!decodedUrl.endsWith("/")) {
          int index = decodedUrl.lastIndexOf('/') + 1;
          if (index > 0) {
            filename = decodedUrl.substring(index);
          }
        } else {
          filename = "index";
        }
      }
    }

    if (filename == null) {
      filename = "downloadfile";
    }

    String extension = null;
    final int dotIndex = filename.lastIndexOf('.');
    if (dotIndex < 0) {
      if (mimeType != null) {
        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension != null) {
          if (extension.equals("htm")) {
            extension = "html";
          }

          extension = "." + extension;
        }
      }

      if (extension == null) {
        if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("text/")) {
          if (mimeType.equalsIgnoreCase("text/html")) {
            extension = ".html";
          } else {
            extension = ".txt";
          }
        } else if (mimeType == null && contentDisposition == null) {
          extension = ".html";
        } else {
          extension = ".bin";
        }
      }
    } else {
      // An existing extension is replaced only when MimeTypeMap knows its MIME type and that
      // differs from mimeType. "a.txt" with "application/pdf" becomes "a.pdf", while an unknown
      // extension such as ".xyz" is kept. text/html always ends in .html.
      if (mimeType != null) {

        int lastDot = filename.lastIndexOf('.');
        String currentExt = filename.substring(lastDot + 1);
        String newMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(currentExt);
        if (mimeType.equals("application/x-rar-compressed")) mimeType = "application/rar";

        if (newMime != null && !newMime.equalsIgnoreCase(mimeType)) {
          extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

          if (extension != null) {
            if (extension.equals("htm")) {
              extension = "html";
            }

            extension = "." + extension;
          } else {
            if (mimeType.toLowerCase(Locale.ROOT).startsWith("text/")) {
              if (mimeType.equalsIgnoreCase("text/html")) {
                extension = ".html";
              } else {
                extension = ".txt";
              }
            } else if (contentDisposition == null) {
              extension = ".html";
            } else {
              extension = ".bin";
            }
          }
        } else {
          if (mimeType.equalsIgnoreCase("text/html")) {
            extension = ".html";
          } else {
            extension = filename.substring(dotIndex);
          }
        }
      } else {
        extension = filename.substring(dotIndex);
      }
      // The base name is cut at the last dot, and the chosen extension, which carries its own dot,
      // is appended.
      filename = filename.substring(0, dotIndex);
    }

    return filename + extension;
  }

  /**
   * Exact, case-sensitive comparison, so "text/html; charset=utf-8" gives false.
   */
  public static boolean isHtml(String mimetype) {
    return "text/html".equals(mimetype);
  }

  /**
   * The scheme is compared case-sensitively, so "MAGNET:?..." gives false.
   */
  public static boolean isMagnetLink(String url) {
    if (url == null) return false;
    Uri uri = Uri.parse(url);
    if (uri == null) return false;
    return "magnet".equals(uri.getScheme());
  }

  /**
   * File URLs are accepted by URLUtil's prefix check; any other input must match urlPattern in
   * full, so text containing spaces fails.
   */
  public static boolean isPossibleUrl(String input) {
    return input != null && input.length() != 0 && (URLUtil.isFileUrl(input) || urlPattern.matcher(input).matches());
  }

  /**
   * True for the BitTorrent MIME type, or when the last path segment ends in ".torrent" in any
   * case; the query string is not part of that segment.
   */
  public static boolean isTorrent(String url, String mimetype) {
    if ("application/x-bittorrent".equals(mimetype)) {
      return true;
    } else if (url != null) {
      Uri uri = Uri.parse(url);
      String lastPathSegment = uri.getLastPathSegment();
      if (lastPathSegment != null) {
        return lastPathSegment.toLowerCase(Locale.getDefault()).endsWith(".torrent");
      }
    }
    return false;
  }

  /**
   * A case-sensitive prefix check; null input throws.
   */
  public static boolean isUrl(String input) {
    return input.startsWith("http://") || input.startsWith("https://") || input.startsWith("file://");
  }

  public static boolean isValidUrl(String input) {
    return Patterns.WEB_URL.matcher(input).matches();
  }

  public static String normalizeUrl(String url) {
    String urlClean = url;
    final int indexOfHash = url.indexOf("#");
    if (indexOfHash > 0) {
      urlClean = url.substring(0, indexOfHash);
    }
    return URI.create(urlClean).normalize().toString();
  }

  public static String parseContentDisposition(String contentDisposition) {
    try {
      // The literal "?UTF-8?" marker is removed before matching; the name is returned as matched,
      // with no further decoding.
      contentDisposition = contentDisposition.replace("?UTF-8?", "");
      Matcher m = contentDispositionPattern.matcher(contentDisposition);
      if (m.find()) {
        return m.group(2);
      }
    } catch (IllegalStateException ex) {
      // This function is defined as returning null when it can't parse the header
    }
    return null;
  }

}
