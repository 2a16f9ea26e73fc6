/*
 * Carries two id lists that select groups. Each setter stores the list reference it is given, with
 * no copy and no null check, so later changes to that list show through.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Selects groups by ids and domain ids.
 */
public class GroupVO implements Serializable {
    private List<Long> ids;
    private List<Long> domainIds;

    private static final long serialVersionUID = 1L;

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public List<Long> getDomainIds() {
        return domainIds;
    }

    public void setDomainIds(List<Long> domainIds) {
        this.domainIds = domainIds;
    }
}
