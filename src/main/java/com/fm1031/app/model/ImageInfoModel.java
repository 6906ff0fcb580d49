/*
 * Describes one image by URL and size, and can travel both as a Serializable and as an Android
 * Parcelable. Gson fills the exposed fields, while index and id are set locally. Only pic_url,
 * pic_height and pic_width go into a Parcel, so an instance rebuilt through CREATOR has index,
 * type and id at 0 or null and boundData null.
 */
package com.fm1031.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ImageInfoModel implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Value 1 for the type field; nothing in this class reads it.
     */
    public static final int TYPE_BOUND = 1;
    
    /**
     * 用于控制查询获取的若干图集合的下标
     */
    public int index;
    @Expose
    public String pic_url;
    @Expose
    public float pic_height;
    @Expose
    public float pic_width;
    
    /**
     * Declared as Object, so Gson fills it with whatever generic structure the JSON holds, such as
     * a map, list, string or number.
     */
    @Expose
    public Object boundData;
    
    @Expose
    public int type;
	/**
	 * Not exposed, so it is set in code rather than read from JSON.
	 */
	public String id;
    
    public ImageInfoModel() {
		super();
	}

	public ImageInfoModel(String pic_url) {
		super();
		this.pic_url = pic_url;
	}

	@Override
    public String toString() {
        return "["+"index=" + index + ", pic_url=" + pic_url + ", pic_height=" + pic_height + ", pic_width=" + pic_width+"]";
    }

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor below; reordering
	 * one side corrupts the values read back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.pic_url);
		dest.writeFloat(this.pic_height);
		dest.writeFloat(this.pic_width);
	}

	/**
	 * Reads the three values in the same order writeToParcel wrote them.
	 */
	protected ImageInfoModel(Parcel in) {
		this.pic_url = in.readString();
		this.pic_height = in.readFloat();
		this.pic_width = in.readFloat();
	}

	/**
	 * Android uses this to rebuild instances, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<ImageInfoModel> CREATOR = new Parcelable.Creator<ImageInfoModel>() {
		@Override
		public ImageInfoModel createFromParcel(Parcel source) {
			return new ImageInfoModel(source);
		}

		@Override
		public ImageInfoModel[] newArray(int size) {
			return new ImageInfoModel[size];
		}
	};
}
