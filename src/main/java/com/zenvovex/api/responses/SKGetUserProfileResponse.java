/*
 * Wraps a single SKUser profile and returns the same reference that was passed to the constructor.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKUser;

public final class SKGetUserProfileResponse extends SKBase {

    private SKUser user;

    public SKGetUserProfileResponse(SKUser userItem) {
        this.user = userItem;
    }

    public SKUser getUserProfile() {
        return user;
    }
}
