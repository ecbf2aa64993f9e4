/*
 * Holds one String, read through getText and null until assigned.
 */
package com.zenrivik.mpanchang.model.info;

public class TextInfo {

    private String text;

    public String getText() {
        return text;
    }
}
