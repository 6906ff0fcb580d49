/*
 * Gson-bound list item for a shop branch, where several fields take JSON keys that differ from
 * their Java names through @SerializedName.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 消费-支持门店 item
 */
public class BranchShopModel {
 
	@Expose
    public String id;
	
    @SerializedName("name")
    @Expose
    public String businessName;
    
    /**
     * The only numeric field, so a missing key leaves it at 0 rather than null.
     */
    @Expose
    public int volume;
    
    @Expose
    @SerializedName("diamond")
    public String businessDrill;
    
    @SerializedName("pic")
    @Expose
    public String businessPic;
    
    /**
     * The JSON keys small and big fill priceOne and priceTwo, kept as the strings received.
     */
    @SerializedName("small")
    @Expose
    public String priceOne;
    
    @SerializedName("big")
    @Expose
    public String priceTwo;
    
    /**
     * 门店地址
     */
    @SerializedName("address")
    @Expose
    public String businessAddress;
    
    /**
     * 门店距离
     */
    @SerializedName("distance")
    @Expose
    public String businessDistance;
}
