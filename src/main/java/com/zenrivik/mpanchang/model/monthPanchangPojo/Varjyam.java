/*
 * One element of CAL's VK list. Its boxed ST and ET times stay null if absent, and the getters
 * return them unchanged.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Varjyam implements Serializable {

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
