/*
 * Keeps the logged-in user's cached profile in one process-wide instance built on User's fields.
 * convertToThis fills it from a login result, updateCarNum, updateEditCar and updateUserInfo patch
 * parts of it from later responses, and clean blanks it again. Two car slots are kept, and the
 * active car fields carNo, carColor and carEengine mirror the slot chosen by default1 or the car
 * last edited. Every caller of getInstance reads and changes the same object, with no
 * synchronization.
 */
package com.fm1031.app.model;

import com.fm1031.app.util.StringUtil;

import java.io.Serializable;

/**
 * User是用登陆成功成返回，而不用缓存，只用到缓存的地方，都用MobileUser。查询，修改车牌等都用MobileUser
 *
 */
public class MobileUser extends User implements Serializable{
    public static final long serialVersionUID = 1L;
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static MobileUser mobileUser = new MobileUser();

    /**
     * Private, so the static field above is the only instance this class creates.
     */
    private MobileUser() {
        super();
    }
    
    public static MobileUser getInstance (){
        return mobileUser;
    }
    
    /**
     * Copies each listed field from loginUser by reference, then sets the active car; loginUser
     * must not be null.
     */
    public void convertToThis(User loginUser) {
        this.Brand_Series = loginUser.Brand_Series;
        this.Brand_Series_type = loginUser.Brand_Series_type;
        this.cityCode = loginUser.cityCode;
        this.error = loginUser.error;
        this.gid = loginUser.gid;
        this.id = loginUser.id;
        this.Manufacturer_logo_name = loginUser.Manufacturer_logo_name;
        this.mobile = loginUser.mobile;
        this.sex = loginUser.sex;
        this.userName = loginUser.userName;
        this.userPic = loginUser.userPic;
        this.vipState = loginUser.vipState;
        this.level = loginUser.level;
        this.signature = loginUser.signature;
        this.avatar = loginUser.avatar;
        this.background =loginUser.background;
        this.Brand_Series_code = loginUser.Brand_Series_code;
        this.Brand_logo_name = loginUser.Brand_logo_name;
        this.cityname = loginUser.cityname;
        this.carColor1 = loginUser.carColor1;
        this.carNo1 = loginUser.carNo1;
        this.carEengine1 = loginUser.carEengine1;
        this.carColor2 = loginUser.carColor2;
        this.carNo2 = loginUser.carNo2;
        this.carEengine2 = loginUser.carEengine2;
        this.default1 = loginUser.default1;
        this.is_public = loginUser.is_public;
        this.hover_type = loginUser.hover_type;
        this.audio = loginUser.audio;
        this.token = loginUser.token;
        
        this.shortDevNum = loginUser.shortDevNum;
        this.coin = loginUser.coin;
        this.score = loginUser.score;
        this.card_num = loginUser.card_num;
        // With no error, default1 "1" selects slot 1 and "2" selects slot 2; for example, default1
        // "2" copies carNo2 into carNo. Any other default1 leaves the active car fields as they
        // were.
        if (StringUtil.empty(loginUser.error)) {
            if ("1".equals(loginUser.default1)) {
                this.carColor = loginUser.carColor1;
                this.carEengine = loginUser.carEengine1;
                this.carNo = loginUser.carNo1;
            } else if ("2".equals(loginUser.default1)) {
                this.carColor = loginUser.carColor2;
                this.carEengine = loginUser.carEengine2;
                this.carNo = loginUser.carNo2;
            }
        }else{
        	// When an error is present, the active car is set to empty strings, not null, even
        	// though the slot fields above were still copied.
        	this.carColor = "";
        	this.carEengine = "";
        	this.carNo = "";
        }
    }
    
    /**
     * Resets the cached fields to null or 0, leaving cityname as it is, and gives audio a fresh
     * empty AudioInfo instead of null, so code that reads audio's fields does not hit a null
     * audio.
     */
    public void clean(){
        this.Brand_Series = null;
        this.Brand_Series_type = null;
        this.Brand_Series_code = null;
        this.carColor = null;
        this.carEengine = null;
        this.avatar = null;
        this.carNo = null;
        this.cityCode = null;
        this.error = null;
        this.gid = null;
        this.id = 0;
        this.Manufacturer_logo_name = null;
        this.mobile = null;
        this.sex = null;
        this.userName = null;
        this.userPic = null;
        this.level = null;
        this.signature = null;
        this.background = null;
        this.vipState = 0;
        this.Brand_logo_name = null;
        this.carColor1 = null;
        this.carEengine1 = null;
        this.carNo1 = null;
        this.carColor2 = null;
        this.carEengine2 = null;
        this.carNo2 = null;
        this.default1 = null;
        this.audio = new AudioInfo();
        this.is_public = 0;
        this.hover_type = 0;
        this.token = null;
        this.shortDevNum = null;
        this.card_num = 0;
        this.coin = 0;
        this.score = 0;
    }
    
    /**
     * Replaces both car slots and default1 from car, then sets the active car as convertToThis
     * does: "1" or "2" picks a slot, and any other value keeps the previous active car.
     */
    public void updateCarNum (SwitchCarInfo car) {
        carNo1 = car.carNo1;
        carEengine1 = car.carEengine1;
        carColor1 = car.carColor1;
        carNo2 = car.carNo2;
        carEengine2 = car.carEengine2;
        carColor2 = car.carColor2;
        default1 = car.default1;
        if ("1".equals(car.default1)) {
            carColor = car.carColor1;
            carEengine = car.carEengine1;
            carNo = car.carNo1;
        } else if ("2".equals(car.default1)) {
            carColor = car.carColor2;
            carEengine = car.carEengine2;
            carNo = car.carNo2;
        }
    }
    
    /**
     * Applies an edit to one car: index "1" writes slot 1, and any other index, including null,
     * writes slot 2. The edited car always becomes the active car, whatever default1 says.
     */
    public void updateEditCar (MyCarInfo car) {
        this.Brand_Series = car.Brand_Series;
        this.Brand_Series_type = car.Brand_Series_type;
        this.Manufacturer_logo_name = car.Manufacturer_logo_name;
        //car1，默认车牌1；car2，默认车牌2；
        this.default1 = car.default1;
        this.Brand_logo_name = car.Brand_logo_name;
        
        if ("1".equals(car.index)) {
            this.carNo1 = car.carNo;
            this.carEengine1 = car.carEengine;
            this.carColor1 = car.carColor;
        } else {
            this.carNo2 = car.carNo;
            this.carEengine2 = car.carEengine;
            this.carColor2 = car.carColor;
        }
        this.carColor = car.carColor;
        this.carEengine = car.carEengine;
        this.carNo = car.carNo;
    }
    
    /**
     * Patches profile fields from detailInfo; the car data, token and id stay as they are.
     */
    public void updateUserInfo (UserDetailInfo detailInfo) {
        this.card_num = detailInfo.card_num;
        this.score = detailInfo.score;
        this.score = detailInfo.score;
        this.level = detailInfo.level;
        //led
        this.audio = detailInfo.audio;
        //myinfo
        this.signature = detailInfo.signature;
        this.sex = detailInfo.sex;
        this.userName = detailInfo.userName;
        this.mobile = detailInfo.mobile;
    }
}
