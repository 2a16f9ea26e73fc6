/*
 * Serializable holder of count figures keyed by id. sumCount, count and warnCount are boxed Longs,
 * so each may be null. percentage is kept as ready-made text. The class defines no equals or
 * hashCode, so two instances compare by identity.
 */
package com.raltafen.vehicle.info.model;

import java.io.Serializable;

public class OrderCountModel implements Serializable {
    private Long id;
    private Long sumCount;
    private Long count;
    private Long warnCount;
    /**
     * Set independently; nothing here computes it from count and sumCount.
     */
    private String percentage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSumCount() {
        return sumCount;
    }

    public void setSumCount(Long sumCount) {
        this.sumCount = sumCount;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getWarnCount() {
        return warnCount;
    }

    public void setWarnCount(Long warnCount) {
        this.warnCount = warnCount;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    @Override
    public String toString() {
        // Percentage is quoted in the output, while the Long fields print as plain numbers or
        // null.
        return "OrderCountModel{" +
                "id=" + id +
                ", sumCount=" + sumCount +
                ", count=" + count +
                ", warnCount=" + warnCount +
                ", percentage='" + percentage + '\'' +
                '}';
    }
}
