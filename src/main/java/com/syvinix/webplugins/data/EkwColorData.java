/*
 * Bean read from the page's JSON by field name, with getters only; a colour channel the page
 * leaves out stays 0.
 */
package com.syvinix.webplugins.data;

/**
 * An RGBA colour sent by the page (setNaviBar, openView naviBarColor); alpha defaults to opaque.
 */
public class EkwColorData {
    private int red;
    private int green;
    private int blue;
    private int alpha = 255;

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getAlpha() {
        return alpha;
    }
}
