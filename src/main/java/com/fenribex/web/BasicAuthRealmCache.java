package com.fenribex.web;

import android.support.v4.util.LruCache;

import com.fenribex.util.DomainAndPort;
import com.fenribex.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps, per host, the host string and realm from the last put. Both stores use the same key, the
 * domain alone, since the WebView names the host without its port.
 */
public class BasicAuthRealmCache {

    private static BasicAuthRealmCache instance;

    private LruCache hostCache = new LruCache(100);
    private LruCache realmCache = new LruCache(100);

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized BasicAuthRealmCache getInstance() {
        if (instance == null) {
            instance = new BasicAuthRealmCache();
        }
        return instance;
    }

    /**
     * put keys by the domain of DomainAndPort.parse, so a lookup by the URL's host hits whatever
     * port either names.
     */
    public String getHost(String url) {
        try {
            URL u = new URL(url);
            DomainAndPort domainAndPort = new DomainAndPort(u.getHost(), u.getPort());
            
            // hostCache holds the URL given to put, so this returns that URL, not a bare host
            // name.
            String host = (String) hostCache.get(domainAndPort.getDomain());
            Logger.i("mg", "BasicAuthRealmCache.getHost(" + domainAndPort + "): '" + host + "'");
            return host;
        } catch (MalformedURLException e) {
            Logger.e("mg", "Cannot parse URL");
            // A malformed URL returns null, just like a miss.
            return null;
        }
    }

    public String getRealm(String url) {
        try {
            URL u = new URL(url);
            DomainAndPort domainAndPort = new DomainAndPort(u.getHost(), u.getPort());
            
            String realm = (String) realmCache.get(domainAndPort.getDomain());
            Logger.i("mg", "BasicAuthRealmCache.getRealm(" + domainAndPort + "): '" + realm + "'");
            return realm;
        } catch (MalformedURLException e) {
            Logger.e("mg", "Cannot parse URL");
            return null;
        }
    }

    public void put(String url, String realm) {
        DomainAndPort domainAndPort = DomainAndPort.parse(url);
        Logger.i("mg", "BasicAuthRealmCache.put(" + domainAndPort + ", '" + url + "', '" + realm + "')");
        hostCache.put(domainAndPort.getDomain(), url);
        realmCache.put(domainAndPort.getDomain(), realm);
    }

}
