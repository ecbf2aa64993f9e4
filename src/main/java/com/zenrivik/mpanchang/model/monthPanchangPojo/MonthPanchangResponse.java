/*
 * Outermost month panchang object, bound to key GetMonthPanchangFromEphemeriesResult. Callers step
 * through this getter, then getResult, then getDays to reach the daily records.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.SerializedName;

public class MonthPanchangResponse {

	@SerializedName("GetMonthPanchangFromEphemeriesResult")
	private MonthPanchangResult monthPanchangFromEphemeriesResult;

	public MonthPanchangResult getMonthPanchangFromEphemeriesResult() {
		return monthPanchangFromEphemeriesResult;
	}

	@Override
	public String toString() {
		// The inner result has no toString override, so this prints its default Object text or
		// null.
		return "ClassPojo [getMonthPanchangResult = " + monthPanchangFromEphemeriesResult + "]";
	}
}
