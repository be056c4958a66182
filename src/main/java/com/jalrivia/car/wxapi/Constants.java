/*
 * Holds the WeChat application ID that AppRegister registers.
 */
package com.jalrivia.car.wxapi;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//此处填写你的APPID

}
