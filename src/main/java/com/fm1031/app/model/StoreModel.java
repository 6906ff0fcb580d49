/*
 * Carries one store entry parsed from JSON by Gson, with a toString that prints every field for
 * logging. Several fields read JSON keys that differ from their Java names, so the keys distance,
 * name, pic, diamond and address must match what the server sends.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreModel implements Serializable {

    @Expose
    public String id;
    public int storeType; // 标记在搜索检索地址结果时，数据来源是在线活动还是本地活动。暂不使用
    @Expose
    @SerializedName("distance")
    public String businessDistance; // 到商家：X.Xkm
    @Expose
    @SerializedName("name")
    public String businessName; // 商家名称
    @Expose
    @SerializedName("pic")
    public String businessPic; // 商家图片
    @Expose
    @SerializedName("diamond")
    public String businessDrill; // 折扣数
    @Expose
    @SerializedName("address")
    public String businessAddress; // 商家地址
    @Expose
    public int volume; // 商家销量
    public int rate; // 商家等级

    @Override
    public String toString() {
        return "StoreModel{" +
                "id='" + id + '\'' +
                ", storeType=" + storeType +
                ", businessDistance='" + businessDistance + '\'' +
                ", businessName='" + businessName + '\'' +
                ", businessPic='" + businessPic + '\'' +
                ", businessDrill='" + businessDrill + '\'' +
                ", businessAddress='" + businessAddress + '\'' +
                ", volume=" + volume +
                ", rate=" + rate +
                '}';
    }
}
