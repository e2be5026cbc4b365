package com.fenribex.mps.dao;

/**
 * Entity mapped to table "mps_domain": a host name that rules can be linked to.
 */
public class DomainEntity {

    private long id;
    private String name;

    public DomainEntity(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
