package com.zenrivik.mpanchang.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DigitSumUtilTest {

    @Test
    public void digitsAreAddedUntilOneDigitRemains() {
        // 5+3+1+9+9+0 = 27, then 2+7
        assertEquals(9, DigitSumUtil.reduceDigits("531990"));
        // 7+4 = 11, then 1+1: a two-step reduction
        assertEquals(2, DigitSumUtil.reduceDigits("74"));
        assertEquals(3, DigitSumUtil.reduceDigits("12"));
        assertEquals(0, DigitSumUtil.reduceDigits("0"));
    }

    @Test
    public void aNameCountsItsLettersByThePythagoreanTable() {
        // R 9 + a 1 + m 4 = 14 -> 5
        assertEquals(5, DigitSumUtil.nameToNumber("Ram"));
        // case and spaces do not count: 9+1+4 + 2+3+4+1+9 = 33 -> 6
        assertEquals(6, DigitSumUtil.nameToNumber("ram KUMAR"));
        // J, S = 1 and Z = 8 wrap around the nine columns: 1+1+8 = 10 -> 1
        assertEquals(1, DigitSumUtil.nameToNumber("jsz"));
    }
}
