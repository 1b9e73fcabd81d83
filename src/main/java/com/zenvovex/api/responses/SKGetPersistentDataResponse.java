/*
 * Holds the user's persistent data as one string, stored and returned unchanged.
 */
package com.zenvovex.api.responses;

public final class SKGetPersistentDataResponse extends SKBase
{
    private String user_data;

    public SKGetPersistentDataResponse(String userData)
    {
        user_data = userData;
    }

    public String getUserData() {return user_data;}
}
