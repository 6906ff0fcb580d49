/*
 * Stores a pushed topic message both as a Gson-parsed object and as an ORMLite table row, and
 * converts it into a Question. The id field is the table's primary key and is unique, so two rows
 * with the same id cannot coexist. userId and programId are columns without @Expose, so they are
 * not read from JSON when Gson only takes exposed fields.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TopicMessage {

    @DatabaseField
    public int userId; // 当前用户
    @DatabaseField
    public String programId;
    @DatabaseField(id = true, unique = true)
    public long id; // ahId
    @DatabaseField
    @Expose
    public int type; // 推送的消息类型
    @DatabaseField
    @Expose
    public String answerId;
    @DatabaseField
    @Expose
    public String questionId;
    @DatabaseField
    @Expose
    public String answerContent;
    @DatabaseField
    @Expose
    public String content;
    @DatabaseField
    @Expose
    public String userName;
    @DatabaseField
    @Expose
    public String avatar;
    @DatabaseField
    @Expose
    public String toUserName;
    @DatabaseField
    @Expose
    public int is_public;
    @DatabaseField
    @Expose
    @SerializedName("sex")
    public int gender; // 性别
    @Expose
    @SerializedName("createtime")
    @DatabaseField
    public long createTime;

    /**
     * gender comes from JSON key sex; only the value 0 counts as male, so any other value gives
     * false.
     */
    public boolean isMale() {
        return gender == 0;
    }

    /**
     * Copies the message into a new Question; the numeric createTime and id become decimal
     * strings, so id 42 gives pushId "42".
     */
    public Question getQuestionModel() {
        Question qm = new Question();
        qm.id = questionId;
        qm.userName = userName;
        qm.is_public = is_public;
        qm.sex = gender;
        qm.avatar = avatar;
        qm.toUserName = toUserName;
        qm.content = content;
        qm.createtime = Long.toString(createTime);
        qm.pushId = Long.toString(id);
        qm.answercontent = answerContent;
        return qm;
    }

    @Override
    public String toString() {
        return "TopicMessage{" +
                "userId=" + userId +
                ", programId='" + programId + '\'' +
                ", id=" + id +
                ", type=" + type +
                ", answerId='" + answerId + '\'' +
                ", questionId='" + questionId + '\'' +
                ", answerContent='" + answerContent + '\'' +
                ", content='" + content + '\'' +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", toUserName='" + toUserName + '\'' +
                ", is_public=" + is_public +
                ", gender=" + gender +
                ", createTime=" + createTime +
                '}';
    }
}
