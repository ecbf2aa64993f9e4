package com.zenrivik.mpanchang.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoyDetailTest {

    @Test
    public void girlDetailComesBackFromAnExtraUnderTheReadNames() {
        GirlDetail girl = new GirlDetail();
        girl.setName("Meera");
        girl.setDOB("12-08-1994");
        girl.setTOB("06:30:00");
        girl.setBirthplace("Jaipur");
        girl.setKundaliData("40b1a7223856a");

        Bundle extras = new Bundle();
        extras.putParcelable("girlDetail", girl);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(GirlDetail.class.getClassLoader());
        GirlDetail back = restored.getParcelable("girlDetail");

        assertEquals("Meera", back.getName());
        assertEquals("12-08-1994", back.getDob());
        assertEquals("06:30:00", back.getTob());
        assertEquals("Jaipur", back.getPlace());
        assertEquals("40b1a7223856a", back.getChartData());
    }
}
