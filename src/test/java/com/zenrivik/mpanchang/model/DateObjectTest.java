package com.zenrivik.mpanchang.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateObjectTest {

    @Test
    public void dateAndHeaderSurviveTheSavedState() {
        DateObject date = new DateObject();
        date.setDay(29);
        date.setMonth(2);
        date.setYear(2024);
        date.setHeader("February 2024 Thursday");

        Bundle outState = new Bundle();
        outState.putParcelable("dateobject", date);
        Parcel parcel = Parcel.obtain();
        outState.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(DateObject.class.getClassLoader());
        DateObject back = restored.getParcelable("dateobject");

        assertEquals(29, back.getDay());
        assertEquals(2, back.getMonth());
        assertEquals(2024, back.getYear());
        assertEquals("February 2024 Thursday", back.getHeader());
    }
}
