/*
 * Holds one cover-flow card, a drawable resource id and a label, both fixed at construction since
 * there are no setters.
 */
package com.zenrivik.mpanchang.activity.tarot;

public class TarotCard {
    private int imageResId;
    private String name;


    public TarotCard(int imageResId, String name) {
        this.name = name;
        this.imageResId = imageResId;
    }

    /**
     * @return card name
     */
    public String getName() { return name;}

    /**
     * @return drawable resource id
     */
    public int getImageResId() {
        return imageResId;
    }

    }
