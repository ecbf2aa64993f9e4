package com.zenrivik.mpanchang.model;

import android.os.Parcel;

/**
 * The second person of a kundli match; the same details as BoyDetail, under its own Intent extra
 * and CREATOR so the extra is read back as a GirlDetail.
 */
public class GirlDetail extends BoyDetail {

    public GirlDetail() {
    }

    protected GirlDetail(Parcel in) {
        super(in);
    }

    public static final Creator<GirlDetail> CREATOR = new Creator<GirlDetail>() {
        @Override
        public GirlDetail createFromParcel(Parcel in) {
            return new GirlDetail(in);
        }

        @Override
        public GirlDetail[] newArray(int size) {
            return new GirlDetail[size];
        }
    };
}
