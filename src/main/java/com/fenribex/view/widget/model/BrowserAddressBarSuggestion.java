/*
 * Holds one address-bar suggestion: a title, a shown url, the full URL, and lists of start-end
 * ranges where the typed text matched the title and the shown url. The lists stay null until their
 * first range is added, and the count getters read null as zero. compareTo orders suggestions by
 * the number of url matches, then by the number of title matches. equals and hashCode use the
 * title, the url and both range lists, not the full URL.
 */
package com.fenribex.view.widget.model;

import java.util.ArrayList;
import java.util.List;

public class BrowserAddressBarSuggestion implements Comparable {

    private String title;
    private String fullUrl;
    /**
     * Range lists stay null until addTitleConjunction or addUrlConjunction adds the first entry.
     */
    private List titleConjunctions;
    private String url;
    private List urlConjunctions;

    public void addTitleConjunction(int from, int to) {
        if (titleConjunctions == null) {
            titleConjunctions = new ArrayList();
        }
        titleConjunctions.add(new Range(from, to));
    }

    public void addUrlConjunction(int from, int to) {
        if (urlConjunctions == null) {
            urlConjunctions = new ArrayList();
        }
        urlConjunctions.add(new Range(from, to));
    }

    /**
     * The order is ascending, so fewer matches sort first. A suggestion with 2 url matches sorts
     * after one with 1, whatever their title counts. Only equal url counts fall through to the
     * title counts. The result is 0 when both counts tie, even if equals would return false.
     */
    public int compareTo(BrowserAddressBarSuggestion other) {
        if (getUrlConjunctionsCount() > other.getUrlConjunctionsCount()) {
            return 1;
        }
        else if (getUrlConjunctionsCount() < other.getUrlConjunctionsCount()) {
            return -1;
        }
        else if (getTitleConjunctionsCount() > other.getTitleConjunctionsCount()) {
            return 1;
        }
        else if (getTitleConjunctionsCount() < other.getTitleConjunctionsCount()) {
            return -1;
        }
        else {
            return 0;
        }
    }

    /**
     * Bridge for the raw Comparable. Any argument that is not a BrowserAddressBarSuggestion fails
     * the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareTo((BrowserAddressBarSuggestion) o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BrowserAddressBarSuggestion that = (BrowserAddressBarSuggestion) o;

        // Compares the fields one by one with null checks. fullUrl takes no part, so two
        // suggestions that differ only in full URL are equal.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (titleConjunctions != null ? !titleConjunctions.equals(that.titleConjunctions) : that.titleConjunctions != null) return false;
        return urlConjunctions != null ? urlConjunctions.equals(that.urlConjunctions) : that.urlConjunctions == null;

    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getTitle() {
        return title;
    }

    public List getTitleConjunctions() {
        return titleConjunctions;
    }

    public int getTitleConjunctionsCount() {
        if (titleConjunctions == null) {
            return 0;
        }
        else {
            return titleConjunctions.size();
        }
    }

    public String getUrl() {
        return url;
    }

    public List getUrlConjunctions() {
        return urlConjunctions;
    }

    public int getUrlConjunctionsCount() {
        if (urlConjunctions == null) {
            return 0;
        }
        else {
            return urlConjunctions.size();
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, with 31 as the multiplier, so equal
        // suggestions get the same hash.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (titleConjunctions != null ? titleConjunctions.hashCode() : 0);
        result = 31 * result + (urlConjunctions != null ? urlConjunctions.hashCode() : 0);
        return result;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
