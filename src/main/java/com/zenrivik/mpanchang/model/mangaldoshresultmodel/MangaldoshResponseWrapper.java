/*
 * Outermost object of this package's model. It binds key GetMangaldoshResponseResult to a public
 * body field.
 */
package com.zenrivik.mpanchang.model.mangaldoshresultmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MangaldoshResponseWrapper
{
	@Expose
	@SerializedName("GetMangaldoshResponseResult")
	public MangaldoshResponseBody response;
}
