package com.zenrivik.mpanchang.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class KundliStateTest {

    @Test
    public void aValueSetUnderOneNameIsReadUnderItsAliases() {
        AstroCacheUtil.clear();
        AstroCacheUtil cache = AstroCacheUtil.getInstance();
        cache.setTitle("Asha");
        cache.setDob("05-03-1990");
        cache.setTob("09:05:00");
        cache.setLocation("Pune Maharashtra,India");
        cache.setType(2);
        assertEquals("Asha", cache.getName());
        assertEquals("05-03-1990", cache.getBirthDate());
        assertEquals("05-03-1990", AstroCacheUtil.getCached().getDate());
        assertEquals("09:05:00", cache.getBirthTime());
        assertEquals("Pune Maharashtra,India", cache.getPlace());
        assertEquals("Pune Maharashtra,India", cache.getCityName());
        assertEquals("Pune Maharashtra,India", cache.getDateTime());
        assertEquals(2, cache.getKundaliType());
        AstroCacheUtil.reset();
        assertNull(AstroCacheUtil.getInstance().getName());

        AppNavigator navigator = AppNavigator.getInstance();
        navigator.setMaleBirthPlace("1277333");
        navigator.setMaleBirthTime("Pune");
        navigator.setFirstLatitude(18.52);
        navigator.setSecondGid("1275339");
        navigator.setFemaleTimezone("5.5");
        assertEquals("1277333", navigator.getBoyGeoId());
        assertEquals("Pune", navigator.getBoyCity());
        assertEquals(18.52, navigator.getBoyLatitude(), 0);
        assertEquals("1275339", navigator.getGirlGeoId());
        assertEquals("5.5", navigator.getGirlTimeZone());
        navigator.setSelectedPerson(3);
        assertEquals(3, navigator.getInputMode());
        navigator.setMode(2);
        assertEquals(2, navigator.getRequestType());
        navigator.setFirstProfile(null);
        assertNull(navigator.getBoyCity());
        assertEquals("1275339", navigator.getGirlGeoId());

        PanchangDay kundli = new PanchangDay();
        KundliSession.getInstance().setKundliData(kundli);
        assertSame(kundli, KundliSession.getInstance().getData());
    }
}
