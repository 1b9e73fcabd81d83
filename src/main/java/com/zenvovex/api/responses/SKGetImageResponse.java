/*
 * Keeps the SKImage array given at construction and returns that same array reference from
 * getImageItemArray, without copying.
 */
package com.zenvovex.api.responses;

import com.zenvovex.api.items.SKImage;

public final class SKGetImageResponse extends SKBase {

    private SKImage[] images; 
    
    public SKGetImageResponse(SKImage[] imageItemArray){
        this.images = imageItemArray;
    }

    public SKImage[] getImageItemArray(){
        return this.images;
    }

}
