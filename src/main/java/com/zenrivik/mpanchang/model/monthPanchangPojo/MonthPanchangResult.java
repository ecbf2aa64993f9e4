/*
 * Status and payload of the month reply: the EC error code, the ISEX exception flag and the RV
 * data. All three are boxed, so any can be null when its key is missing.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MonthPanchangResult {

	@Expose
	@SerializedName("EC")
	private Integer errorCode;
	@Expose
	@SerializedName("ISEX")
	private Boolean isException;
	@Expose
	@SerializedName("RV")
	private MonthPanchangData result;

	public Integer getErrorCode() {
		return errorCode;
	}

	/**
	 * Unboxing this Boolean in a condition throws NullPointerException when ISEX was absent.
	 */
	public Boolean getIsException() {
		return isException;
	}

	public MonthPanchangData getResult() {
		return result;
	}
}
