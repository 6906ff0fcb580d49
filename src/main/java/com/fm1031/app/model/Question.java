/*
 * Serializable Gson record of a question post with author profile, car data, counters, images and
 * answer state. Most fields are exposed, but pushId and answercontent have no @Expose and are
 * filled locally, for example by NewMessageModel.getQuestionModel. Two separate ids exist, the
 * string id and the int questionId, and nothing here keeps them in step.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * String id of the post; the one-argument constructor and getQuestionModel both set this
	 * field.
	 */
	@Expose
	public String id;
	
    @Expose
    public int questionId;
	
	@Expose
	public String type;
	
	/**
	 * Read from the is_friend key.
	 */
	@SerializedName("is_friend")
	@Expose
	public String isFriend;
	
	@Expose
	public int is_public;
	
    /**
     * 用户头像
     */
	@Expose
	public String avatar;
    
    /**
     * 用户名
     */
	@Expose
	public String userName;
    
    /**
     * userId
     */
	@Expose
	public int userId;
    
    /**
     * 用户性别
     */
	@Expose
	public int sex;

	@Expose
	public int total;

    
    /**
     * 帖子内容
     */
	@Expose
	public String content;
    
    /**
     * 总回答数
     */
	@Expose
	public int count;
    
    /**
     * 帖子被收藏次数
     */
	@Expose
	public int collectTimes;
    
    /**
     * 发布时间
     */
	@Expose
	public String createtime;
    
    /**
     * 车系列品牌
     */
	@Expose
	public String series;
    
    /**
     * 车品牌logo
     */
	@Expose
	public String Brand_logo_name;
    
    /**
     * 车品牌类型
     */
	@Expose
	public String Brand_Series_type;

	@Expose
    public String cityCode;
    
    /**
     * 用户车圈
     */
	@Expose
    public String level;

    //移动属性
	@Expose
	public int solve;

    //移动属性
	@Expose
	public String toUserName;

	/**
	 * Images of the post, each parsed as an ImageInfoModel.
	 */
	@Expose
    public ArrayList<ImageInfoModel> pic;
    
	@Expose
	public int isCarPic;
    
	@Expose
	public String signature;
	
	/**
	 * status=2 表示流浪车主
	 */
	@Expose
	public String status;

	@Expose
	public String view;

    /**
     * 个人信息页面由于不适用type判断，因此本地判断的类型
     */
	public String pushId;

	/**
	 * 个人信息列表时：回答的内容
	 */
	public String answercontent;
	
	//1点赞，0取消赞
	@Expose
	public int praise;

	//Integer 0 利益相关者提问 1 拟认领的车主提问 2 我已认领的车主提问 3 路人或普通网友提问
	@Expose
	public int role;
	
	/**
	 * 是否采纳了答案
	 * 1表示采纳了
	 * 0表示没有采纳
	 */
	@Expose
	public int accept;
	
	/**
	 * 是否被采纳 UU：1 就被采纳了，0表示没有被采纳
	 */
	@Expose
	public int authentic;
	
	/**
	 * 是否觉得有用
	 */
	@Expose
	public int caiNa;
	
	/**
	 * Stores the argument in the string id, not in the int questionId, and starts is_public at 1;
	 * all other fields keep their defaults.
	 */
	public Question(String questionId) {
		id = questionId;
		is_public=1;
	}
	
	/**
	 * Leaves every field at its default, including is_public at 0, unlike the one-argument
	 * constructor.
	 */
	public Question() {
    }

    /**
     * Lists most fields for logs; accept and authentic are not included.
     */
    @Override
    public String toString() {
        return "Question [id=" + id + ", questionId=" + questionId + ", Brand_logo_name=" + Brand_logo_name + ", sex="
                + sex + ", series=" + series + ", userName=" + userName + ", content=" + content + ", cityCode="
                + cityCode + ", level=" + level + ", createtime=" + createtime + ", collectTimes=" + collectTimes
                 + ", Brand_Series_type=" + Brand_Series_type + ", avatar=" + avatar + ", total=" + total + ", count="
                    + count + ", isFriend=" + isFriend + ", is_public=" + is_public + ", toUserName=" + toUserName + ", solve=" + solve
                + ", userId=" + userId + ", role=" + role + ", pic=" + pic +", isCarPic=" + isCarPic
                + ", status=" + status + ", signature=" + signature + ", view=" + view+ ", pushId=" + pushId
				+ ", answercontent=" + answercontent + ", praise=" + praise+ ", type=" + type+ ", caiNa=" + caiNa+ "]";
    }

}
