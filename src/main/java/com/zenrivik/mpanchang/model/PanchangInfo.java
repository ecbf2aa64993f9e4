/*
 * Plain holder for eight panchang elements of a day, each as a string: moon sign, sun sign,
 * nakshatra, yoga, karana, tithi, vara and masa.
 */
package com.zenrivik.mpanchang.model;

public class PanchangInfo {
    private String moonSign, sunSign,nakshatra, yoga, karana,tithi, vara, masa;

    public String getMasa() {
        return masa;
    }

    public void setMasa(String masa) {
        this.masa = masa;
    }

    public String getVara() {
        return vara;
    }

    public void setVara(String vara) {
        this.vara = vara;
    }

    public String getKarana() {
        return karana;
    }

    public void setKarana(String karana) {
        this.karana = karana;
    }

    public String getTithi() {
        return tithi;
    }

    public void setTithi(String tithi) {
        this.tithi = tithi;
    }

    public String getNakshatra() {
        return nakshatra;
    }

    public void setNakshatra(String nakshatra) {
        this.nakshatra = nakshatra;
    }

    public String getYoga() {
        return yoga;
    }

    public void setYoga(String yoga) {
        this.yoga = yoga;
    }

    public String getMoonSign() {
        return moonSign;
    }

    /**
     * The parameter is stored in moonSign, which getMoonSign returns.
     */
    public void setMoonSign(String rasi) {
        this.moonSign = rasi;
    }

    public String getSunSign() {
        return sunSign;
    }

    /**
     * The parameter fills sunSign only; masa changes only through setMasa.
     */
    public void setSunSign(String masa) {
        this.sunSign = masa;
    }
}
