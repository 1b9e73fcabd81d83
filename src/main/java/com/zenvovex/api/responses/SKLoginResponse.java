/*
 * Holds the access token and the user name from a login.
 */
package com.zenvovex.api.responses;

public final class SKLoginResponse extends SKBase {

    /**
     * This field has no private modifier, so other classes in this package can read or set the
     * token directly.
     */
    String access_token;
    private String user_name;

    public SKLoginResponse(String accessToken, String username) {
        this.access_token = accessToken;
        this.user_name = username;
    }


    public String getAccessToken() {
        return access_token;
    }

    public String getUserName() {
        return user_name;
    }
}
