package com.raltafen.vehicle.info.model.po;

import java.io.Serializable;

/**
 * A known warning (vehicle_warn_list): the vehicle's warn id, its name and, in seconds, how
 * long it stays open before it is pushed.
 */
public class VehicleWarnList implements Serializable {
    private Long id;
    private Long warnId;
    private String warnName;
    private Long warnTime;
    private Boolean enable;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWarnId() {
        return warnId;
    }

    public void setWarnId(Long warnId) {
        this.warnId = warnId;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName == null ? null : warnName.trim();
    }

    public Long getWarnTime() {
        return warnTime;
    }

    public void setWarnTime(Long warnTime) {
        this.warnTime = warnTime;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
