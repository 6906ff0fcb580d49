/*
 * Serializable Gson record of a user id and name.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PraiseMemberModel implements Serializable {

    @Expose
    public int userId;
    
    @Expose
    public String userName;
}
