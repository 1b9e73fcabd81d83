package com.zenvovex.api.responses;

//base class to decode possible responses into.
//There is a class for each possible response.
//All classes have a public method getType().
public class SKBase {
    String type;

    /**
     * The type field is never assigned in this class or by any constructor shown, so getType
     * returns null unless it is filled in from outside.
     */
    public String getType(){
        return type;
    }
}
