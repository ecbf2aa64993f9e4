package com.zenrivik.mpanchang;

/**
 * Styleable attribute arrays read with obtainStyledAttributes.
 */
public class AttrRes {

    public static class StyleRes {
        /** The carousel item background. */
        public static final int[] Gallery1 = {android.R.attr.galleryItemBackground};
    }
}
