package com.obrinex.lib_eco_im.util;

import com.obrinex.lib_eco_im.model.IMUserInfo;

/**
 * To 账号保存
 *
 */
public final class RemoteUserHolder {

    // 当前账号信息
    private static IMUserInfo sCurrentUser = null;

    private RemoteUserHolder() {}

    /**
     * To 设置当前用户
     *
     * @param user 用户信息
     */
    public static void setUser(IMUserInfo user) {
        // Holds one user process-wide; setting replaces the previous one without any check, and
        // null is accepted.
        sCurrentUser = user;
    }

    /**
     * To 获取当前用户
     *
     * @return 当前用户
     */
    public static IMUserInfo getUser() {
        return sCurrentUser;
    }

    /**
     * To 清理当前用户
     */
    public static void clear() {
        sCurrentUser = null;
    }

}
