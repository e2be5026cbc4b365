package com.fenribex.mps.dao;

/**
 * Entity mapped to table "mps_url": one filter rule. filter is matched against whole URLs, as a
 * regex, an exact string, a prefix, a suffix or a substring depending on regex, begin and end.
 * exception marks a rule that lets URLs through.
 */
public class UrlEntity {

    private long id;
    private Boolean exception;
    private String filter;
    private String domainFilter;
    private Boolean regex;
    private Boolean begin;
    private Boolean end;

    public UrlEntity(long id, Boolean exception, String filter, String domainFilter, Boolean regex, Boolean begin, Boolean end) {
        this.id = id;
        this.exception = exception;
        this.filter = filter;
        this.domainFilter = domainFilter;
        this.regex = regex;
        this.begin = begin;
        this.end = end;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Boolean getException() {
        return exception;
    }

    public void setException(Boolean exception) {
        this.exception = exception;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getDomainFilter() {
        return domainFilter;
    }

    public void setDomainFilter(String domainFilter) {
        this.domainFilter = domainFilter;
    }

    public Boolean getRegex() {
        return regex;
    }

    public void setRegex(Boolean regex) {
        this.regex = regex;
    }

    public Boolean getBegin() {
        return begin;
    }

    public void setBegin(Boolean begin) {
        this.begin = begin;
    }

    public Boolean getEnd() {
        return end;
    }

    public void setEnd(Boolean end) {
        this.end = end;
    }

}
