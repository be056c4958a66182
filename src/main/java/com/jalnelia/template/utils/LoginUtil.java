/*
 * Reports a login as present when both the username and the password stored under "Account" are
 * non-empty; RegisterActivity writes these two values after a successful registration.
 */
package com.jalnelia.template.utils;

import android.content.Context;

import com.jalnelia.template.SharepreferenceUserInfo;

public class LoginUtil {

    /***
     * 根据保存的账号和密码判断是否已登录
     */
    public static boolean isLogin(Context context) {
        String userName = SharepreferenceUserInfo.getValue(context, "Account", "Uname");
        String userPwd = SharepreferenceUserInfo.getValue(context, "Account", "Passwd");
        if (com.jalnelia.template.utils.StringUtils.isEmpty(userName)
                || com.jalnelia.template.utils.StringUtils.isEmpty(userPwd)) {
            return false;
        } else {
            return true;
        }
    }
}
