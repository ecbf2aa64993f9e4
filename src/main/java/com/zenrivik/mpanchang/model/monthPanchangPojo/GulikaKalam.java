/*
 * Gulika span read from CAL's GK key. The fields lack @Expose, so a Gson configured to require
 * that annotation would leave both times null.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GulikaKalam implements Serializable {

	@SerializedName("ST")
	private Double startTime;
	@SerializedName("ET")
	private Double endTime;

	public Double getStartTime() {
		return startTime;
	}

	public Double getEndTime() {
		return endTime;
	}

	@Override
	public String toString() {
		// Prints both times in ClassPojo form, showing null for a missing one.
		return "ClassPojo [ST = " + startTime + ", ET = " + endTime + "]";
	}
}
