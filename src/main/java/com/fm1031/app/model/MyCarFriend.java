/*
 * Serializable, Gson-bound view of a car-circle user together with one post: author profile, post
 * text and counters, car brand data, images, recent activities and voice info. updateUser copies
 * the profile part of this object into the shared MobileUser instance and saves it through
 * UserUtil, so calling it overwrites the cached login profile with this record's values. toString
 * builds a log string from most fields.
 */
package com.fm1031.app.model;

import com.fm1031.app.util.UserUtil;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class MyCarFriend implements Serializable{
	/**
	 * Fixed so that stored serialized copies keep loading while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * id
     */
    @Expose
    public int id;
    
    /**
     * userId
     */
    @Expose
    public int userId;
    
    /**
     * 用户头像
     */
    @Expose
    public String avatar;
    
    /**
     * 用户性别
     */
    @Expose
    public int sex;
   
    /**
     * 品牌车系列名称
     */
    @Expose
    public String series;
    
    /**
     * 用户名
     */
    @Expose
    public String userName;
   
    /**
     * 帖子内容
     */
    @Expose
    public String content;
    
    /**
     * 帖子时间
     */
    @Expose
    public String createTime;
    
    /**
     * 帖子被收藏次数
     */
    @Expose
    public int collectTimes;
    
    /**
     * 保留字段
     */
    @Expose
    public String cityCode;
    
    /**
     * 帖子热度
     */
    @Expose
    public String level;
    
    /**
     * 评论总数
     */
    @Expose
    public int total;
   
    /**
     * 重要、重大评论总数
     */
    @Expose
    public int count;
    
    /**
     * 喜欢列表
     */
    @Expose
    public String is_friend;
    
    /**
     * 隐私
     */
    @Expose
    public int is_public;
    
    /**
     * 保留字段
     */
    @Expose
    public String toUserName;
    
    /**
     * 保留字段
     */
    @Expose
    public int solve;
    
    /**
     * 品牌车系列
     */
    @Expose
	public String Brand_Series;
    
	/**
	 * 品牌型车系列类型
	 */
    @Expose
	public String Brand_Series_type;
    
	/**
	 * 品牌车logo名称
	 */
    @Expose
	public String Brand_logo_name;
    
    /**
     * 增加随机百分比
     */
    @Expose
    public String EnrollRatio;

    //保留字段
    @Expose
    public int role;

    /**
     * Post images, each parsed as an ImageInfoModel.
     */
    @Expose
    public ArrayList<ImageInfoModel> pic;
	
    @Expose
	public int isCarPic;
	
	/**
	 * 车圈logo
	 */
	@Expose
	public String circleLogo;
	
	/**
	 * 车圈
	 */
	@Expose
	public String circle;
	
	/**
	 * 报和进度一块过来的
	 */
	@Expose
	public ArrayList<RecentlyActivity> activity;
	
	/**
	 * 背景图url
	 */
	@Expose
	public String background;
	
	/**
	 * 个性签名
	 */
	@Expose
	public String signature;
	
	/**
	 * 手机号
	 */
	@Expose
	public String mobile;
	
	/**
	 * 积分
	 */
	@Expose
	public String score;
	
	/**
	 * 车圈id
	 */
	@Expose
	public String circleId;
	
	/**
	 * led
	 */
	@Expose
	public AudioInfo audio;

    /**
     * 更新MobileUser
     */
    public void updateUser() {
        // Writes into the single shared instance, so the change is seen by every holder of
        // MobileUser.getInstance().
        MobileUser user = MobileUser.getInstance();
        user.audio = this.audio;
        user.avatar = this.avatar;
        user.Brand_logo_name = this.Brand_logo_name;
        user.is_public = this.is_public;
        user.level = this.level;
        user.userName = this.userName;
        // sex is an int here but a String on the user; concatenation turns 1 into "1".
        user.sex = this.sex+"";
        user.mobile = this.mobile;
        user.signature = this.signature;
        // Saves the updated instance; fields not copied above, such as token and the car data, are
        // saved with their existing values.
        UserUtil.saveUserSerializableStr(user);
    }

	/**
	 * Lists most fields; circle, circleLogo, circleId and background are not included.
	 */
	@Override
	public String toString() {
		return "MyCarFriend [id=" + id + ", avatar=" + avatar + ", sex=" + sex
				+ ", series=" + series + ", userName=" + userName
				+ ", content=" + content + ", cityCode=" + cityCode
				+ ", level=" + level + ", createTime=" + createTime
				+ ", collectTimes=" + collectTimes + ", Brand_Series="
				+ Brand_Series + ", Brand_Series_type=" + Brand_Series_type
				+ ", Brand_logo_name=" + Brand_logo_name + ", total=" + total
				+ ", count=" + count + ", is_public=" + is_public
				+ ", is_friend=" + is_friend + ", toUserName=" + toUserName
				+ ", solve=" + solve + ", userId=" + userId + ", EnrollRatio="
				+ EnrollRatio + ", role=" + role + ", pic=" + pic
				+ ", isCarPic=" + isCarPic + ", signature=" + signature
				+ ", mobile=" + mobile + ", score=" + score
				+ ", audio=" + audio + ", activity=" + activity
				+ "]";
	}
}
