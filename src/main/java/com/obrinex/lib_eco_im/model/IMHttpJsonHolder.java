/*
 * Generic Gson envelope of a server reply: status fields, a message, the typed payload in data,
 * and paging counts. The constants name status values.
 */
package com.obrinex.lib_eco_im.model;

import com.google.gson.annotations.Expose;

public class IMHttpJsonHolder<T> {
    public static final int SUCCESS = 200;
    public static final int FAILED = 300;
    public static final int EXPIRED = 310;

    @Expose
    public int code;

    @Expose
    public int state;

    @Expose
    public String msg;

    @Expose
    public T data;

    @Expose
    public int count;

    @Expose
    public int totalPage;
}
