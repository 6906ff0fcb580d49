/*
 * Holds the user's credentials and ids, created through the nested Builder and passed between
 * components as a Parcelable. The private constructor derives authCode from the password with
 * IMStringUtils.toMd5, while parcel restoration copies the written authCode back instead of
 * computing it again. writeToParcel and readFromParcel must list the same fields in the same
 * order.
 */
package com.obrinex.lib_eco_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrinex.lib_eco_im.util.IMStringUtils;

public class IMUserInfo implements Parcelable {

    public static final Creator<IMUserInfo> CREATOR = new Creator<IMUserInfo>() {
        @Override
        public IMUserInfo createFromParcel(Parcel source) {
            return new IMUserInfo(source);
        }

        @Override
        public IMUserInfo[] newArray(int size) {
            return new IMUserInfo[size];
        }
    };

    private String username;
    private String password;
    private String token;
    private String shortToken;
    /**
     * Never set by the Builder; it is either computed at construction or read back from a parcel.
     */
    private String authCode;
    private int id;
    private int cityCode;

    private IMUserInfo(String username, String password, String token, String shortToken, int id, int cityCode) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.shortToken = shortToken;
        this.id = id;
        this.cityCode = cityCode;
        // Computed once here; there are no setters, so it stays matched to the password this
        // instance was built with.
        this.authCode = IMStringUtils.toMd5(password);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getShortToken() {
        return shortToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getId() {
        return id;
    }

    public int getCityCode() {
        return cityCode;
    }

    /**
     * 反序列化
     */
    private IMUserInfo(Parcel source) {
        // Goes through readFromParcel, so toMd5 is not run again and authCode is taken exactly as
        // written.
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is the contract with readFromParcel: five strings, then id and cityCode.
        out.writeString(username);
        out.writeString(password);
        out.writeString(token);
        out.writeString(shortToken);
        out.writeString(authCode);
        out.writeInt(id);
        out.writeInt(cityCode);
    }

    private void readFromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; reordering either side would shift
        // values into the wrong fields.
        username = in.readString();
        password = in.readString();
        token = in.readString();
        shortToken = in.readString();
        authCode = in.readString();
        id = in.readInt();
        cityCode = in.readInt();
    }

    @Override
    public String toString() {
        return "IMUserInfo{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", shortToken='" + shortToken + '\'' +
                ", authCode='" + authCode + '\'' +
                ", id=" + id +
                ", cityCode=" + cityCode +
                '}';
    }

    /**
     * Fields left unset stay null or 0, and build does no validation, so an instance can be
     * created with a null password or an id of 0.
     */
    public static class Builder {
        private String username;
        private String password;
        private String token;
        private String shortToken;
        private int id;
        private int cityCode;

        public Builder setUserName(String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setShortToken(String shortToken) {
            this.shortToken = shortToken;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setCityCode(int cityCode) {
            this.cityCode = cityCode;
            return this;
        }

        public IMUserInfo build() {

            // Each call creates a new instance, so one Builder can be reused to make several users
            // that differ in a single field.
            return new IMUserInfo(username, password, token, shortToken, id, cityCode);
        }
    }
}
