package com.ixvira.mb.commons.http;

/**
 * The server's envelope: status "success" or "error", the error message and the data.
 */
public class FFResponse<T> {
    public String status;
    public String error;
    public T data;
}
