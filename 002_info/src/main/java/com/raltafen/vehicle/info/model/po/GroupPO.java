/*
 * Maps one group row: its id, its name and the id of the domain it belongs to.
 */
package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;

/**
 * A vehicle group of a domain (group).
 */
public class GroupPO implements Serializable {
    private Long id;
    private String name;
    private Long domainId;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Leading and trailing blanks are cut when the name is stored, so "  A  " becomes "A";
        // null stays null.
        this.name = name == null ? null : name.trim();
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }
}
