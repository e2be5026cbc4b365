package com.fenribex.mps.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity UrlDomainEntity.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 * DaoConfig finds this class by the name UrlDomainEntityDao$Properties.
 */
public class UrlDomainEntityDao$Properties {
    public final static Property Id = new Property(0, long.class, "id", true, "id");
    public final static Property UrlId = new Property(1, long.class, "urlId", false, "urlId");
    public final static Property DomainId = new Property(2, long.class, "domainId", false, "domainId");
    public final static Property Inverse = new Property(3, Boolean.class, "inverse", false, "inverse");
}
