/*
 * An RV payload variant with public fields and no getters. Kundlis strings and a DailyHoroscope
 * object are both null when their keys are missing.
 */
package com.zenrivik.mpanchang.model.mangaldoshresultmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HoroscopeDetails
{
	@Expose
	@SerializedName("Kundlis")
	public ArrayList<String> kundlis;

	@Expose
	@SerializedName("DailyHoroscope")
	public DailyHoroscope dailyHoroscope;

}
