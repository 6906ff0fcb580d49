/*
 * ORMLite row caching one user's gender, name and avatar, with the user id as primary key. It is
 * built either from a user detail response or from the sender fields of a server message. Both
 * factories store the avatar as the media endpoint address followed by the server's icon value.
 */
package com.obrinex.lib_eco_im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "eco_im_user")
public class IMDBUserModel {
    @DatabaseField(id = true, unique = true)
    public int userId;

    @DatabaseField
    public int gender;

    @DatabaseField(width = 128)
    public String name;

    @DatabaseField(width = 128)
    public String avatar;

    public static IMDBUserModel obtain(int userId, IMHttpUserDetail userDetail) {
        IMDBUserModel user = new IMDBUserModel();
        user.userId = userId;
        user.gender = userDetail.sex;
        user.name = userDetail.userName;
        user.avatar = "http://media.im.example/get.php?id=" + userDetail.userIcon;

        return user;
    }

    public static IMDBUserModel obtain(IMHttpMessageInfo info) {
        IMDBUserModel user = new IMDBUserModel();
        user.userId = info.userId;
        user.gender = info.gender;
        user.name = info.userName;
        user.avatar = "http://media.im.example/get.php?id=" + info.avatar;

        return user;
    }

    /**
     * Equality covers all four fields, while hashCode uses only userId. This is consistent because
     * equal users always share a userId, and two rows for the same user with a changed name
     * compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IMDBUserModel that = (IMDBUserModel) o;

        if (userId != that.userId) return false;
        if (gender != that.gender) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return avatar != null ? avatar.equals(that.avatar) : that.avatar == null;

    }

    @Override
    public int hashCode() {
        return userId;
    }

    @Override
    public String toString() {
        return "IMDBUserModel{" +
                "userId=" + userId +
                ", gender=" + gender +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
