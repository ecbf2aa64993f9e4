/*
 * Empty Serializable target for HoroscopeDetails.dailyHoroscope. By default Gson ignores JSON
 * properties that have no matching field.
 */
package com.zenrivik.mpanchang.model.mangaldoshresultmodel;

import java.io.Serializable;

public class DailyHoroscope implements Serializable
{
}
