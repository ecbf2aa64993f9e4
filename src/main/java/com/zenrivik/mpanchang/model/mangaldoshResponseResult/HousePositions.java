/*
 * Holds one element of the HousePositions array, an int read from key House. The value stays 0
 * when the key is absent.
 */
package com.zenrivik.mpanchang.model.mangaldoshResponseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HousePositions implements Serializable {

	@Expose
	@SerializedName("House")
	private int house;

	public int getHouse() {
		return house;
	}
}
