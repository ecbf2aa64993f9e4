/*
 * Outermost object of the mangal dosh JSON. It wraps GetMangaldoshResponseResult, and callers
 * unwrap it before reading that object's result and error code.
 */
package com.zenrivik.mpanchang.model.mangaldoshResponseResult;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MangalDosh implements Serializable {

	@SerializedName("GetMangaldoshResponseResult")
	private GetMangaldoshResponseResult mangaldoshResponseResult;

	public GetMangaldoshResponseResult getMangaldoshResponseResult() {
		return mangaldoshResponseResult;
	}

	@Override
	public String toString() {
		// The inner object has no toString override, so its default Object text appears, or null
		// if absent.
		return "ClassPojo [GetMangaldoshResponseResult = "
				+ mangaldoshResponseResult + "]";
	}
}
