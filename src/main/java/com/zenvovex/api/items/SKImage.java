package com.zenvovex.api.items;

import android.util.Base64;

public final class SKImage {

    private String id;
    private String image;

    public String getId() {
        return id;
    }

    /**
     * The image as the server sent it, Base64.
     */
    public String getImageBase64() {
        return image;
    }

    /**
     * Decodes again on every call; invalid Base64 throws IllegalArgumentException.
     */
    public byte[] getImageBytes() {
        return Base64.decode(image, Base64.DEFAULT);
    }

}
