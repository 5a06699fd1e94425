package com.ixvira.mb.commons.http;

import java.util.List;

/**
 * One page of a paged list.
 */
public class PageResponse<T> {
    public int total;
    public int totalPage;
    public List<T> result;
}
