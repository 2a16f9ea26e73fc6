package com.raltafen.dba.paginator;

import com.github.pagehelper.PageRowBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dba library's paging helper, an outside library of another product: only the
 * members that this project calls. Paging is done by pagehelper's interceptor, which counts the
 * rows of a query run with the returned row bounds.
 */
public class PaginatorHelper {

    public static PageRowBounds makePageRowBounds(PageParam pageParam) {
        PageRowBounds rowBounds = new PageRowBounds((pageParam.getPageNum() - 1) * pageParam.getPageSize(),
                pageParam.getPageSize());
        rowBounds.setCount(true);
        return rowBounds;
    }

    /**
     * The rows of one page, with the total that the row bounds counted.
     */
    public static <T> Page<T> convertListToPage(List<T> list, PageRowBounds rowBounds) {
        return new Page<>(rowBounds.getTotal(), new ArrayList<>(list));
    }
}
