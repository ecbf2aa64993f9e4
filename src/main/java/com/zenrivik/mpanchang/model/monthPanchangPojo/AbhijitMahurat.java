/*
 * Start and end times from keys ST and ET for one span. Both are boxed Doubles that stay null when
 * absent, and unboxing a null one throws NullPointerException.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AbhijitMahurat implements Serializable {

	@Expose
	@SerializedName("ET")
	private Double endTime;
	@Expose
	@SerializedName("ST")
	private Double startTime;

	public Double getEndTime() {
		return endTime;
	}

	public Double getStartTime() {
		return startTime;
	}
}
