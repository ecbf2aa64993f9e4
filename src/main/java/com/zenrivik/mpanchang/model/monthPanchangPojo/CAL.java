/*
 * One day of the month panchang, filled by Gson from an element of the CAL array in
 * MonthPanchangData. Each JSON key maps to one field: numeric ids beside display names, nested
 * span objects for periods of the day, lists for spans and festivals, and double times for
 * sunrise, sunset and the ends of each element. Gson writes the fields through reflection and the
 * class has only getters, so callers just read it after parsing.
 */
package com.zenrivik.mpanchang.model.monthPanchangPojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CAL implements Serializable {

	/**
	 * Most id and name pairs follow a pattern: an int key such as SNK and a String key with N
	 * appended, such as SNKN. The ints read as 0 and the Strings as null when missing.
	 */
	@Expose
	@SerializedName("SNK")
	private int nakshatraId;
	@Expose
	@SerializedName("SNKN")
	private String nakshatraName;
	@Expose
	@SerializedName("SKN")
	private int sankrantiId;
	@Expose
	@SerializedName("SKNN")
	private String sankrantiName;
	@Expose
	@SerializedName("AM")
	private int amantaMonthId;
	@Expose
	@SerializedName("AMN")
	private String amantaMonthName;
	@Expose
	@SerializedName("PM")
	private int purnimantaMonthId;
	@Expose
	@SerializedName("PMN")
	private String purnimantaMonthName;
	@Expose
	@SerializedName("SSV")
	private int samvatId;
	@Expose
	@SerializedName("SSVN")
	private String samvatName;
	/**
	 * samvatYear comes from SSVY and has no paired name, unlike samvatId and samvatName.
	 */
	@Expose
	@SerializedName("SSVY")
	private int samvatYear;
	/**
	 * Single span objects for this day, each holding boxed ST and ET values. A missing object and
	 * a missing time inside it are both null, so each needs its own check.
	 */
	@Expose
	@SerializedName("RK")
	private RahuKalam rahuKalam;
	@Expose
	@SerializedName("GK")
	private GulikaKalam gulikaKalam;
	@Expose
	@SerializedName("YGK")
	private YamaGandamKalam yamaGandamKalam;
	/**
	 * The JSON supplies an array for each of these keys. Gson leaves the list null, not empty,
	 * when the key is absent, so loops over it must check for null first.
	 */
	@Expose
	@SerializedName("DK")
	private List<DurmuhurthamsKalam> durmuhurthamsKalams;
	@Expose
	@SerializedName("AMT")
	private AbhijitMahurat abhijitMahurat;
	@Expose
	@SerializedName("AMG")
	private List<AmritKalam> amritKalams;
	@Expose
	@SerializedName("VK")
	private List<Varjyam> varjyams;
	/**
	 * Each festival carries its own Integer TID beside this day's int tithi.
	 */
	@Expose
	@SerializedName("FN")
	private List<Festival> festivals;
	/**
	 * End times are primitive doubles, unlike the Double fields of the span objects. A missing key
	 * gives 0.0, which cannot be told apart from a real zero.
	 */
	@Expose
	@SerializedName("NET")
	private double nakshatraEndTime;
	@Expose
	@SerializedName("YET")
	private double yogaEndTime;
	@Expose
	@SerializedName("FKET")
	private double karanaEndTime;
	@Expose
	@SerializedName("SKET")
	private double sukarmaEndTime;
	@Expose
	@SerializedName("MSET")
	private double moonsetEndTime;
	@Expose
	@SerializedName("STET")
	private double sthitiEndTime;
	@Expose
	@SerializedName("SNET")
	private double sunNakshatraEndTime;
	/**
	 * A long, so the GD number must fit in 64 bits and have no fractional part for Gson to parse
	 * it.
	 */
	@Expose
	@SerializedName("GD")
	private long gregorianDate;
	@Expose
	@SerializedName("SYET")
	private double sunYogaEndTime;
	@Expose
	@SerializedName("SSKET")
	private double sunSukarmaEndTime;
	/**
	 * hinduDay, tithi and the other int ids default to 0 on absence, so 0 is ambiguous if the data
	 * can also send it.
	 */
	@Expose
	@SerializedName("HD")
	private int hinduDay;
	@Expose
	@SerializedName("TH")
	private int tithi;
	@Expose
	@SerializedName("THN")
	private String tithiName;
	/**
	 * paksha is a String with no int id, unlike its neighbours.
	 */
	@Expose
	@SerializedName("PK")
	private String paksha;
	@Expose
	@SerializedName("SR")
	private double sunrise;
	@Expose
	@SerializedName("SS")
	private double sunset;
	@Expose
	@SerializedName("MR")
	private double moonrise;
	@Expose
	@SerializedName("MS")
	private double moonset;
	/**
	 * tithiEndTime reads THON, not a key ending in ET like the other end times.
	 */
	@Expose
	@SerializedName("THON")
	private double tithiEndTime;
	@Expose
	@SerializedName("FK")
	private int karana;
	@Expose
	@SerializedName("FKN")
	private String karanaName;
	@Expose
	@SerializedName("SK")
	private int sukarma;
	/**
	 * sukarmaName reads SKAN because SKN in this class already belongs to sankrantiId, so swapping
	 * the keys would cross the two fields.
	 */
	@Expose
	@SerializedName("SKAN")
	private String sukarmaName;
	@Expose
	@SerializedName("NK")
	private int nakshatra;
	/**
	 * nakshatraLabel pairs with nakshatra from NK under key NKS. nakshatraId and nakshatraName
	 * come from the separate SNK and SNKN keys.
	 */
	@Expose
	@SerializedName("NKS")
	private String nakshatraLabel;
	@Expose
	@SerializedName("MSN")
	private int moonsign;
	@Expose
	@SerializedName("MSNN")
	private String moonsignName;
	@Expose
	@SerializedName("SSN")
	private int sunsign;
	@Expose
	@SerializedName("SSNN")
	private String sunsignName;
	@Expose
	@SerializedName("YG")
	private int yogaId;
	@Expose
	@SerializedName("YGN")
	private String yogaName;
	@Expose
	@SerializedName("STH")
	private int sthiti;
	@Expose
	@SerializedName("STHN")
	private String sthitiName;
	@Expose
	@SerializedName("SYG")
	private int sunYoga;
	@Expose
	@SerializedName("SYGN")
	private String sunYogaName;

	/**
	 * Getters return fields exactly as parsed, including the list references. A change made to a
	 * returned list is seen by every later caller on this CAL.
	 */
	public int getNakshatraId() {
		return nakshatraId;
	}

	public String getNakshatraName() {
		return nakshatraName;
	}

	public int getSankrantiId() {
		return sankrantiId;
	}

	public String getSankrantiName() {
		return sankrantiName;
	}

	public int getAmantaMonthId() {
		return amantaMonthId;
	}

	public String getAmantaMonthName() {
		return amantaMonthName;
	}

	public int getPurnimantaMonthId() {
		return purnimantaMonthId;
	}

	public String getPurnimantaMonthName() {
		return purnimantaMonthName;
	}

	public int getSamvatId() {
		return samvatId;
	}

	public String getSamvatName() {
		return samvatName;
	}

	public int getSamvatYear() {
		return samvatYear;
	}

	public RahuKalam getRahuKalam() {
		return rahuKalam;
	}

	public GulikaKalam getGulikaKalam() {
		return gulikaKalam;
	}

	public YamaGandamKalam getYamaGandamKalam() {
		return yamaGandamKalam;
	}

	public List<DurmuhurthamsKalam> getDurmuhurthamsKalams() {
		return durmuhurthamsKalams;
	}

	public AbhijitMahurat getAbhijitMahurat() {
		return abhijitMahurat;
	}

	public List<AmritKalam> getAmritKalams() {
		return amritKalams;
	}

	public List<Varjyam> getVarjyams() {
		return varjyams;
	}

	public List<Festival> getFestivals() {
		return festivals;
	}

	public double getNakshatraEndTime() {
		return nakshatraEndTime;
	}

	public double getYogaEndTime() {
		return yogaEndTime;
	}

	public double getKaranaEndTime() {
		return karanaEndTime;
	}

	public double getSukarmaEndTime() {
		return sukarmaEndTime;
	}

	public double getMoonsetEndTime() {
		return moonsetEndTime;
	}

	public double getSthitiEndTime() {
		return sthitiEndTime;
	}

	public double getSunNakshatraEndTime() {
		return sunNakshatraEndTime;
	}

	public long getGregorianDate() {
		return gregorianDate;
	}

	public double getSunYogaEndTime() {
		return sunYogaEndTime;
	}

	public double getSunSukarmaEndTime() {
		return sunSukarmaEndTime;
	}

	public int getHinduDay() {
		return hinduDay;
	}

	public int getTithi() {
		return tithi;
	}

	public String getTithiName() {
		return tithiName;
	}

	public String getPaksha() {
		return paksha;
	}

	public double getSunrise() {
		return sunrise;
	}

	public double getSunset() {
		return sunset;
	}

	public double getMoonrise() {
		return moonrise;
	}

	public double getMoonset() {
		return moonset;
	}

	public double getTithiEndTime() {
		return tithiEndTime;
	}

	public int getKarana() {
		return karana;
	}

	public String getKaranaName() {
		return karanaName;
	}

	public int getSukarma() {
		return sukarma;
	}

	public String getSukarmaName() {
		return sukarmaName;
	}

	public int getNakshatra() {
		return nakshatra;
	}

	public String getNakshatraLabel() {
		return nakshatraLabel;
	}

	public int getMoonsign() {
		return moonsign;
	}

	public String getMoonsignName() {
		return moonsignName;
	}

	public int getSunsign() {
		return sunsign;
	}

	public String getSunsignName() {
		return sunsignName;
	}

	public int getYogaId() {
		return yogaId;
	}

	public String getYogaName() {
		return yogaName;
	}

	public int getSthiti() {
		return sthiti;
	}

	public String getSthitiName() {
		return sthitiName;
	}

	public int getSunYoga() {
		return sunYoga;
	}

	public String getSunYogaName() {
		return sunYogaName;
	}
}
