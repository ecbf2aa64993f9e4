/*
 * One festival listed for a day under CAL's FN key, carrying an Integer id, a name, a description
 * and an Integer tithi id. Any missing key leaves its field null.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Festival implements Serializable {

	/**
	 * The ids are boxed Integers, so compare them with equals: == is reliable only inside the
	 * small cached range.
	 */
	@Expose
	@SerializedName("FID")
	private Integer festivalId;
	@Expose
	@SerializedName("FSN")
	private String festivalName;
	@Expose
	@SerializedName("FSND")
	private String festivalDescription;
	@Expose
	@SerializedName("TID")
	private Integer tithiId;

	public Integer getFestivalId() {
		return festivalId;
	}

	public String getFestivalName() {
		return festivalName;
	}

	public String getFestivalDescription() {
		return festivalDescription;
	}

	public Integer getTithiId() {
		return tithiId;
	}
}
