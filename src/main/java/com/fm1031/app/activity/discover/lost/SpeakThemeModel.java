/*
 * Serializable record for one lost-and-found post: author id, name, avatar and sex, the content,
 * contact mobile, street, status and its image list. Every instance field carries @Expose, so a
 * Gson set to require that annotation still reads and writes all of them.
 */
package com.fm1031.app.activity.discover.lost;

import com.fm1031.app.model.ImageInfoModel;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class SpeakThemeModel implements Serializable {
    public static final long serialVersionUID = 1L;
    @Expose
    public int id;
    @Expose
    public String content;
    @Expose
    public int userId;
    /**
     * 地址
     */
    @Expose
    public String street;
    /**
     * 联系方式mobile
     */
    @Expose
    public String mobile;
    @Expose
    public int status;

    /**
     * 图片集合
     */
    @Expose
    public ArrayList<ImageInfoModel> pic;
  
    @Expose
    public String userName;
    @Expose
    public String carNo;
    
    @Expose
    public String questionId;

    @Expose
    public String avatar;

    @Expose
    public int sex;

    @Expose
    /**
     * 创建时间
     */
    public String createtime;

}
