package com.fenribex.mps.dao;

/**
 * Entity mapped to table "mps_url_domain": links a rule to a domain. A rule with links applies
 * only to their domains; an inverse link excludes its domain instead.
 */
public class UrlDomainEntity {

    private long id;
    private long urlId;
    private long domainId;
    private Boolean inverse;

    public UrlDomainEntity(long id, long urlId, long domainId, Boolean inverse) {
        this.id = id;
        this.urlId = urlId;
        this.domainId = domainId;
        this.inverse = inverse;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUrlId() {
        return urlId;
    }

    public void setUrlId(long urlId) {
        this.urlId = urlId;
    }

    public long getDomainId() {
        return domainId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    public Boolean getInverse() {
        return inverse;
    }

    public void setInverse(Boolean inverse) {
        this.inverse = inverse;
    }

}
