/*
 * Checks AppUtils.getSankrantiIndex at sign changes, mostly as pairs of the day before a change
 * and the first day of the new sign.
 */
package com.zenrivik.mpanchang.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sun sign (0 Aries .. 11 Pisces) of a day and a two-digit month label. */
public class SankrantiIndexTest {

    @Test
    public void signsChangeOnTheirFirstDays() {
        // Day 21 of "12" is still 8 and day 22 is already 9, so each pair pins the exact day on
        // which that month's sign changes.
        assertEquals(8, AppUtils.getSankrantiIndex(21, "12"));
        assertEquals(9, AppUtils.getSankrantiIndex(22, "12"));
        assertEquals(9, AppUtils.getSankrantiIndex(19, "01"));
        assertEquals(10, AppUtils.getSankrantiIndex(20, "01"));
        // February 29 is accepted and gives Pisces (11).
        assertEquals(11, AppUtils.getSankrantiIndex(29, "02"));
        assertEquals(0, AppUtils.getSankrantiIndex(20, "03"));
        assertEquals(4, AppUtils.getSankrantiIndex(22, "08"));
        assertEquals(5, AppUtils.getSankrantiIndex(23, "08"));
        assertEquals(5, AppUtils.getSankrantiIndex(22, "09"));
        assertEquals(6, AppUtils.getSankrantiIndex(23, "09"));
    }
}
