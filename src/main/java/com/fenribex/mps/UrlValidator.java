/*
 * Decides whether a URL is blocked by matching it against rule rows loaded through DbHelper.
 * shouldBlock blocks only when a filter rule matches and no exception rule matches, so exceptions
 * win. Each side checks rules without a host and rules for the URL's host. Rule lists and compiled
 * patterns sit in LruCache instances, so later database changes are not seen while an entry stays
 * cached.
 */
package com.fenribex.mps;

import android.support.v4.util.LruCache;

import com.fenribex.mps.dao.UrlEntity;
import com.fenribex.mps.db.DbHelper;
import com.fenribex.util.Logger;
import com.fenribex.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Allows to check whether a URL should be blocked or passed through.
 */
public class UrlValidator {

    private LruCache validatedUrlCache = new LruCache(100);
    private LruCache verdictCache = new LruCache(100);

    /**
     * The global lists are stored under the single key "KEY", so they stay loaded once read. The
     * per-host caches hold lists for at most 10 hosts and reload an evicted host from the database
     * on its next use.
     */
    private LruCache filtersCache = new LruCache(1);
    private LruCache filtersByHostCache = new LruCache(10);

    private LruCache exceptionsCache = new LruCache(1);
    private LruCache exceptionsByHostCache = new LruCache(10);

    /**
     * Compiled patterns keyed by rule id, up to 100; an evicted pattern is compiled again from the
     * rule's filter.
     */
    private LruCache patternCache = new LruCache(100);

    private boolean checkRule(UrlEntity rule, String url) {
        if (Utils.booleanValue(rule.getRegex())) {
            if (getPattern(rule).matcher(url).matches()) {
                Logger.i("mps",  "URL skipped (P): " + url + ", filter: " + rule.getFilter());
                return true;
            } else {
                return false;
            }
        }
        boolean begin = Utils.booleanValue(rule.getBegin());
        boolean end = Utils.booleanValue(rule.getEnd());
        if (begin && end) {
            if (url.equals(rule.getFilter())) {
                Logger.i("mps",  "URL skipped (CE): " + url + ", filter: " + rule.getFilter());
                return true;
            } else {
                return false;
            }
        } else if (begin) {
            if (url.startsWith(rule.getFilter())) {
                Logger.i("mps",  "URL skipped (CB): " + url + ", filter: " + rule.getFilter());
                return true;
            } else {
                return false;
            }
        } else if (end) {
            if (url.endsWith(rule.getFilter())) {
                Logger.i("mps",  "URL skipped (CE): " + url + ", filter: " + rule.getFilter());
                return true;
            } else {
                return false;
            }
        }
        if (url.contains(rule.getFilter())) {
            Logger.i("mps",  "URL skipped (C): " + url + ", filter: " + rule.getFilter());
            return true;
        } else {
            return false;
        }
    }

    private boolean checkUrl(String url) throws MalformedURLException {
        return filtersPassed(url) && !exceptionsPassed(url);
    }

    private boolean exceptionsPassed(String url) throws MalformedURLException {
        // Host rules are tried before global ones here, the reverse of filtersPassed; the result
        // is the same, only which list gets loaded first differs.
        List<UrlEntity> hostRules = getExceptionsForHost(getHost(url));
        for (UrlEntity rule : hostRules) {
            if (checkRule(rule, url)) {
                return true;
            }
        }

        List<UrlEntity> allHostsRules = getExceptions();
        for (UrlEntity rule : allHostsRules) {
            if (checkRule(rule, url)) {
                return true;
            }
        }

        return false;
    }

    private boolean filtersPassed(String url) throws MalformedURLException {
        List<UrlEntity> allHostsRules = getFilters();
        for (UrlEntity rule : allHostsRules) {
            if (checkRule(rule, url)) {
                return true;
            }
        }

        // getHost runs only when no global filter matched, but exceptionsPassed calls it as well,
        // so a malformed URL throws on either path.
        List<UrlEntity> hostRules = getFiltersForHost(getHost(url));
        for (UrlEntity rule : hostRules) {
            if (checkRule(rule, url)) {
                return true;
            }
        }

        return false;
    }

    private List<UrlEntity> getExceptions() {
        List<UrlEntity> exceptions = (List<UrlEntity>) exceptionsCache.get("KEY");
        if (exceptions == null) {
            exceptions = DbHelper.getInstance().getUrlEntities(null, true);
            exceptionsCache.put("KEY", exceptions);
            Logger.i("mps", String.format("Loaded %d entities [null, true]", exceptions.size()));
        }
        return exceptions;
    }

    private List<UrlEntity> getExceptionsForHost(String host) {
        List<UrlEntity> exceptions = (List<UrlEntity>) exceptionsByHostCache.get(host);
        if (exceptions == null) {
            exceptions = DbHelper.getInstance().getUrlEntities(host, true);
            exceptionsByHostCache.put(host, exceptions);
        }
        return exceptions;
    }

    private List<UrlEntity> getFilters() {
        List<UrlEntity> filters = (List<UrlEntity>) filtersCache.get("KEY");
        if (filters == null) {
            filters = DbHelper.getInstance().getUrlEntities(null, false);
            filtersCache.put("KEY", filters);
            Logger.i("mps", String.format("Loaded %d entities [null, false]", filters.size()));
        }
        return filters;
    }

    private List<UrlEntity> getFiltersForHost(String host) {
        List<UrlEntity> filters = (List<UrlEntity>) filtersByHostCache.get(host);
        if (filters == null) {
            filters = DbHelper.getInstance().getUrlEntities(host, false);
            filtersByHostCache.put(host, filters);
        }
        return filters;
    }

    private String getHost(String url) throws MalformedURLException {
        URL u = new URL(url);
        if (u.getPort() < 0) {
            return u.getHost();
        }
        return u.getHost() + ":" + u.getPort();
    }

    private Pattern getPattern(UrlEntity rule) {
        Pattern p = (Pattern) patternCache.get(rule.getId());
        if (p == null) {
            // An invalid expression throws PatternSyntaxException here; nothing is cached for that
            // rule, so it fails again on every check.
            p = Pattern.compile(rule.getFilter());
            patternCache.put(rule.getId(), p);
        }
        return p;
    }

    public void logStats() {
    }

    public boolean shouldBlock(String url) {
        boolean result;
        try {
            result = checkUrl(url);
        } catch (Exception e) {
            Logger.e("mps", "Invalid URL: " + url, e);
            result = false;
        }
        return result;
    }

}
