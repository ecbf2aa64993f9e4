package com.zenrivik.mpanchang.model;

/**
 * One Gowri Panchangam period: name from "GowriPanchangam", times as the server sends them and
 * "isGood". Unlike Choghadiya there is no Vela.
 */
public class GowriItem extends HoraItem {
    private int isGood;

    public int getIsGood() {
        return isGood;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }
}
