package com.zenrivik.mpanchang.model;

/**
 * One Choghadiya period as read from a DayChoghadiya/NightChoghadiya entry of GetChoghadiya:
 * name from "Choghadiya", times as the server sends them, "Vela" (empty when none) and "isGood"
 * (1, 2 or 3 pick the row colour).
 */
public class ChoghadiyaItem extends GowriItem {
    private String vela;

    public String getVela() {
        return vela;
    }

    public void setVela(String vela) {
        this.vela = vela;
    }
}
