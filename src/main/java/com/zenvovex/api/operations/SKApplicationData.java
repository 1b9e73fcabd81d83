package com.zenvovex.api.operations;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.zenvovex.api.responses.SKStatusResponse;

import unnamed.DeviceIdHelper;

/**
 * What the SDK knows of the game, the device and the session: app id, device id, screen size,
 * user agent, the session cookie and the outcome of the last login.
 */
public final class SKApplicationData {

    private static final String SDK_VERSION = "1.0";

    private static final SKApplicationData mInstance = new SKApplicationData();

    private String appId;
    private String deviceId;
    private int screenWidth;
    private int screenHeight;
    private String userAgent;
    /**
     * Starts as "" and clearSession puts back "", so it is never null unless setCookie is given
     * null.
     */
    private String cookie = "";
    private String loginData;
    private int errorCode;
    private String errorDetail;

    private SKApplicationData() {
    }

    public static SKApplicationData getInstance() {
        return mInstance;
    }

    void init(Context context, String appId) {
        this.appId = appId;
        this.deviceId = DeviceIdHelper.getDeviceId(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.userAgent = WebSettings.getDefaultUserAgent(context);
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * The user name of the last login.
     */
    public String getLoginData() {
        return loginData;
    }

    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The last login's error message as a JSON string literal, ready to pass to a page's function.
     */
    public String getErrorDetail() {
        return errorDetail;
    }

    public void setLoginError(SKStatusResponse error) {
        this.errorCode = error.getStatusCode();
        // The message goes through Gson so a page can take it as an argument: Wrong user name or
        // password becomes "Wrong user name or password", quotes included.
        this.errorDetail = new Gson().toJson(error.getStatusMessage());
    }

    /**
     * Forgets the session cookie and the last login's data.
     */
    public void clearSession() {
        // The last login's error code and detail are kept.
        cookie = "";
        loginData = null;
    }

    public SKApplicationContext getApplicationContext() {
        // A fresh context each time, so credentials set on one never reach the next.
        return new SKApplicationContext(appId, deviceId, SDK_VERSION);
    }
}
