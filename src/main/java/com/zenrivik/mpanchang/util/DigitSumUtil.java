package com.zenrivik.mpanchang.util;

/**
 * Numerology sums. Letters count by the Pythagorean table (A, J, S = 1; B, K, T = 2; ... I, R = 9)
 * and every sum is reduced by adding its digits until a single digit remains.
 */
public class DigitSumUtil {

    /**
     * The number of a name: the letter values added up and reduced, e.g. "Ram" is 9 + 1 + 4 = 14,
     * which gives 5. Anything that is not a Latin letter (spaces, digits) counts nothing.
     */
    public static int nameToNumber(String name) {
        int sum = 0;
        for (char c : name.toLowerCase().toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                sum += (c - 'a') % 9 + 1;
            }
        }
        return reduceDigits(String.valueOf(sum));
    }

    /**
     * Adds the digits of the text, and again of each sum, until one digit is left: "531990" gives
     * 27 and then 9. Characters other than digits are skipped.
     */
    public static int reduceDigits(String digits) {
        int sum = 0;
        for (char c : digits.toCharArray()) {
            if (c >= '0' && c <= '9') {
                sum += c - '0';
            }
        }
        return sum > 9 ? reduceDigits(String.valueOf(sum)) : sum;
    }
}
