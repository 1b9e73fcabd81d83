package com.zenvovex.api.operations;

import com.google.gson.Gson;

import unnamed.AesEncryptor;

/**
 * Who is asking: the game, the device, the SDK version and, for a login, the user's credentials.
 * It travels encrypted with the app id.
 */
public final class SKApplicationContext {

    private final String app_id;
    private final String device_id;
    private final String sdk_version;
    /**
     * Null unless a login sets them; Gson leaves null fields out of the JSON.
     */
    private String user_name;
    private String password;

    SKApplicationContext(String appId, String deviceId, String sdkVersion) {
        this.app_id = appId;
        this.device_id = deviceId;
        this.sdk_version = sdkVersion;
    }

    public void setUserName(String userName) {
        this.user_name = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return this context as JSON, encrypted with the app id, or "" when that fails.
     */
    public String getEncryptedString() {
        try {
            // The app id is also the key. Any failure yields "" instead of an exception.
            return new AesEncryptor().encrypt(new Gson().toJson(this), app_id);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
