/*
 * RV payload of the month panchang reply. It holds the CAL array of per-day records and country,
 * geo id, location, state and time zone values describing the place.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonthPanchangData {
	/**
	 * Days keep the order of the JSON array, and the list is null if CAL is missing.
	 */
	@Expose
	@SerializedName("CAL")
	private List<CAL> days;
	/**
	 * These place fields are Strings or an Integer, so each reads as null when its key is absent.
	 */
	@Expose
	@SerializedName("CO")
	private String country;
	@Expose
	@SerializedName("GID")
	private Integer geoId;
	@Expose
	@SerializedName("LO")
	private String location;
	@Expose
	@SerializedName("ST")
	private String state;
	@Expose
	@SerializedName("TZ")
	private String timeZone;

	public List<CAL> getDays() {
		return days;
	}

	public String getCountry() {
		return country;
	}

	public Integer getGeoId() {
		return geoId;
	}

	public String getLocation() {
		return location;
	}

	public String getState() {
		return state;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
