/*
 * One ad: its id, text, target URL and image. getImageBytes decodes the Base64 text again on every
 * call, so keep the bytes if they are needed often.
 */
package com.zenvovex.api.items;

import android.util.Base64;

public final class SKAd {

    private String id;
    private String text;
    private String url;
    private String image;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getURL() {
        return url;
    }

    /**
     * The ad's image as the server sent it, Base64.
     */
    public String getImageBase64() {
        return image;
    }

    public byte[] getImageBytes() {
        return Base64.decode(image, Base64.DEFAULT);
    }

}
