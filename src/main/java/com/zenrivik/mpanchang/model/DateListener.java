/*
 * Callback that hands a chosen date to its listener as separate year, month and day numbers.
 */
package com.zenrivik.mpanchang.model;

public interface DateListener {
    void onDateSet(int year, int monthOfYear, int dayOfMonth);

}
