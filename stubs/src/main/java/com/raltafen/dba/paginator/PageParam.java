package com.raltafen.dba.paginator;

import java.io.Serializable;

/**
 * Stand-in for the dba library's paging request,
 * an outside library of another product: only the members that this project calls.
 */
public class PageParam implements Serializable {
    private Integer pageNum;
    private Integer pageSize;

    private static final long serialVersionUID = 1L;

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
