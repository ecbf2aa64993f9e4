/*
 * Gson binds the top level of the mangal dosh reply to this class. The error code comes from key
 * EC and the payload from key RV, and each is read through its own getter.
 */
package com.zenrivik.mpanchang.model.mangaldoshResponseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetMangaldoshResponseResult implements Serializable {

	/**
	 * errorCode is an Integer, so a reply without EC leaves it null rather than 0.
	 */
	@Expose
	@SerializedName("EC")
	private Integer errorCode;
	@Expose
	@SerializedName("RV")
	private MRV result;

	public MRV getResult() {
		return result;
	}

	public Integer getErrorCode() {
		return errorCode;
	}
}
