/*
 * Validates a user record before use: required fields are checked in a fixed order, and the first
 * one that fails is logged as a warning through Log.w, so at most one problem is reported per
 * call.
 */
package com.obrinex.lib_eco_im.util;

import com.obrinex.lib_eco_im.model.IMUserInfo;

/**
 * To 账号管理
 *
 */
public final class IMUserUtils {

    private IMUserUtils() {}

    /**
     * To 检测用户信息
     *
     * @param user 用户信息
     * @return true 成功; false 失败
     */
    public static boolean checkUser(IMUserInfo user) {
        boolean isValid = false;
        if (user == null) {
            Log.w("check user null");
        } else if (IMStringUtils.isEmpty(user.getUsername())) {
            Log.w("check user name empty");
        } else if (IMStringUtils.isEmpty(user.getPassword())) {
            Log.w("check user password empty");
        } else if (IMStringUtils.isEmpty(user.getToken())) {
            Log.w("check user token empty");
        } else if (IMStringUtils.isEmpty(user.getShortToken())) {
            Log.w("check user short token empty");
        } else if (user.getId() == 0) {
            Log.w("check user id invalid");
        } else if (user.getCityCode() == 0) {
            Log.w("check city code invalid");
        } else {
            isValid = true;
        }
        return isValid;
    }

}
