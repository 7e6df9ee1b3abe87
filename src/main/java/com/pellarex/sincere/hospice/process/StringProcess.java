/*
 * Static string helpers that keep only digits, strip every non-word character and underscore, or
 * turn null into "".
 */
package com.pellarex.sincere.hospice.process;

public class StringProcess {

    public static String retainNum(String val){
        return val.replaceAll("[^\\d]", "");
    }

    public static String removeQuotes(String val){
        return val.replaceAll("[\\W]|_","");
    }

    public static String removeNull(String value){
        if(value == null){
            value = "";
        }
        return value;
    }
}
