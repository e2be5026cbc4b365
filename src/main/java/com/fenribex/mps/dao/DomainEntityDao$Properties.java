package com.fenribex.mps.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity DomainEntity.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 * DaoConfig finds this class by the name DomainEntityDao$Properties.
 */
public class DomainEntityDao$Properties {
    public final static Property Id = new Property(0, long.class, "id", true, "id");
    public final static Property Name = new Property(1, String.class, "name", false, "name");
}
