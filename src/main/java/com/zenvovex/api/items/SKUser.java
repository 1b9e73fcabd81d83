/*
 * Holds one user's name, exposed read-only.
 */
package com.zenvovex.api.items;

public final class SKUser {

    private String user_name;

    public String getUserName() {
        return user_name;
    }

}
