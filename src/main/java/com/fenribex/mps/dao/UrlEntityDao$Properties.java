package com.fenribex.mps.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity UrlEntity.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 * DaoConfig finds this class by the name UrlEntityDao$Properties.
 */
public class UrlEntityDao$Properties {
    public final static Property Id = new Property(0, long.class, "id", true, "id");
    public final static Property Exception = new Property(1, Boolean.class, "exception", false, "exception");
    public final static Property Filter = new Property(2, String.class, "filter", false, "filter");
    public final static Property DomainFilter = new Property(3, String.class, "domainFilter", false, "domainFilter");
    public final static Property Regex = new Property(4, Boolean.class, "regex", false, "regex");
    public final static Property Begin = new Property(5, Boolean.class, "begin", false, "begin");
    public final static Property End = new Property(6, Boolean.class, "end", false, "end");
}
