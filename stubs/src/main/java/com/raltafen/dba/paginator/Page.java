package com.raltafen.dba.paginator;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the dba library's page of results,
 * an outside library of another product: only the members that this project calls.
 */
public class Page<T> implements Serializable {
    private long total;
    private List<T> data;

    private static final long serialVersionUID = 1L;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public Page() {
    }

    public Page(long total, List<T> data) {
        this.total = total;
        this.data = data;
    }
}
