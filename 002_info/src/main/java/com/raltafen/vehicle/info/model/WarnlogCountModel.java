/*
 * Describes one kind of warning in a frequency report: its id and name, how often it occurred, its
 * share and running share as ready-made strings, and a breakdown per vehicle. Sorting a list of
 * these by compareTo puts the largest counts first.
 */
package com.raltafen.vehicle.info.model;

import java.io.Serializable;
import java.util.List;

/**
 * How often a warning was raised, its share and the running share, most frequent first.
 */
public class WarnlogCountModel implements Serializable, Comparable<WarnlogCountModel> {
    private Long id;
    private String warnName;
    private Long count;
    /**
     * Both percentages are stored as text, so whoever fills them decides the format; nothing here
     * computes them.
     */
    private String percentage;
    private String percentageSum;
    private List<WarnLogCountOfVehicle> warnLogCountOfVehicleList;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWarnName() {
        return warnName;
    }

    public void setWarnName(String warnName) {
        this.warnName = warnName;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getPercentageSum() {
        return percentageSum;
    }

    public void setPercentageSum(String percentageSum) {
        this.percentageSum = percentageSum;
    }

    public List<WarnLogCountOfVehicle> getWarnLogCountOfVehicleList() {
        return warnLogCountOfVehicleList;
    }

    public void setWarnLogCountOfVehicleList(List<WarnLogCountOfVehicle> warnLogCountOfVehicleList) {
        this.warnLogCountOfVehicleList = warnLogCountOfVehicleList;
    }

    /**
     * Larger counts sort first, so the running percentage adds up from the most frequent warning.
     */
    @Override
    public int compareTo(WarnlogCountModel o) {
        // The arguments are swapped to sort in descending order. With counts 5 and 9, compare(9,
        // 5) is 1, so the 5 sorts after the 9. A null count on either side throws
        // NullPointerException when it is unboxed.
        return Long.compare(o.count, count);
    }
}
