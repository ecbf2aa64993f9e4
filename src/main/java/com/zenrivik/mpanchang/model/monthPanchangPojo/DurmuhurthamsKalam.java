/*
 * One element of the DK list in CAL. ET and ST are boxed Doubles, null when a key is absent, so
 * check them before unboxing into arithmetic.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DurmuhurthamsKalam implements Serializable {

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
