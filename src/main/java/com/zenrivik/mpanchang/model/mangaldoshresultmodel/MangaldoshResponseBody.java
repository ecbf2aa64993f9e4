/*
 * Pairs EC and RV inside MangaldoshResponseWrapper. A missing EC leaves the Integer null, not 0.
 */
package com.zenrivik.mpanchang.model.mangaldoshresultmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MangaldoshResponseBody
{
	@Expose
	@SerializedName("EC")
	public Integer errorCode;

	@Expose
	@SerializedName("RV")
	public HoroscopeDetails result;
}
