/*
 * Payload under RV of the mangal dosh reply. It holds the list of house entries, the strings under
 * Kundlis and the int under Mangaldosh.
 */
package com.zenrivik.mpanchang.model.mangaldoshResponseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MRV implements Serializable {

	@Expose
	@SerializedName("HousePositions")
	ArrayList<HousePositions> housePositions;
	@Expose
	@SerializedName("Kundlis")
	ArrayList<String> kundlis;
	/**
	 * A primitive, so a missing Mangaldosh key reads as 0, while the two lists stay null.
	 */
	@Expose
	@SerializedName("Mangaldosh")
	int mangaldosh;

	public ArrayList<HousePositions> getHousePositions() {
		return housePositions;
	}

	public ArrayList<String> getKundlis() {
		return kundlis;
	}

	public int getMangaldosh() {
		return mangaldosh;
	}
}
