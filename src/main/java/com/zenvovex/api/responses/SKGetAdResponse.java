/*
 * Wraps one SKAd and exposes its id, text, URL and image, as raw bytes or as Base64. Each getter
 * reads straight through to the ad.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKAd;

public final class SKGetAdResponse extends SKBase {

    private SKAd ad;

    public SKGetAdResponse(SKAd ad) {
        this.ad = ad;
    }

    /**
     * Every getter dereferences ad, so a response built with a null ad throws NullPointerException
     * on first use.
     */
    public String getAdId() {
        return ad.getId();
    }

    public String getAdText(){
        return ad.getText();
    }

    public String getAdURL(){
        return ad.getURL();
    }

    public byte[] getAdImage(){
        return ad.getImageBytes();
    }

    public String getAdImageBase64(){
        return ad.getImageBase64();
    }

}
