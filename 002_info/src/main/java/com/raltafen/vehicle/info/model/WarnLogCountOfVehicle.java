/*
 * Pairs a vehicle id with the number of warnings counted for it. Both are boxed Longs and stay
 * null until set.
 */
package com.raltafen.vehicle.info.model;

import java.io.Serializable;

/**
 * How often one vehicle raised a warning.
 */
public class WarnLogCountOfVehicle implements Serializable {
    private Long id;
    private Long count;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
