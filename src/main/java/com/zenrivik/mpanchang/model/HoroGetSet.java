/*
 * Serializable holder for one horoscope reading: text sections such as mood, love, remedy and
 * summary, lucky values, dates, a rating and counters. Fields are package-private, so code in this
 * package can read directly the ones that have only setters.
 */
package com.zenrivik.mpanchang.model;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so changing the field list changes the default ID and earlier
 * serialized copies no longer deserialize.
 */
public class HoroGetSet implements Serializable {
    /**
     * Lucky number and time are stored as strings, so no numeric range or time format is enforced.
     */
    String  name,advice,detail,luckyColor,luckyNumber,luckyTime,date,sign,imageUrl,mood,love,remedy,summary,health,career,finance,tip,note;
    /**
     * horoscopeDate is separate from date; each setter fills only its own field.
     */
    String horoscopeDate, rahuKaal;
    /**
     * Int fields default to 0, so an unset rating, total, count or index reads as 0 rather than as
     * missing.
     */
    int index,rating, total,count;
    /**
     * A primitive long, so an unset timestamp reads as 0.
     */
    long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getRating() {
        return rating;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getTotal() {
        return total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMood() {
        return mood;
    }

    public void setLuckyColor(String luckyColor) {
        this.luckyColor = luckyColor;
    }

    public String getLove() {
        return love;
    }

    public void setLuckyNumber(String luckyNumber) {
        this.luckyNumber = luckyNumber;
    }

    public String getRemedy() {
        return remedy;
    }

    public void setLuckyTime(String luckyTime) {
        this.luckyTime = luckyTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public int getIndex() {
        return index;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public void setFinance(String finance) {
        this.finance = finance;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setRemedy(String remedy) {
        this.remedy = remedy;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setHoroscopeDate(String horoscopeDate) {
        this.horoscopeDate = horoscopeDate;
    }

    public void setRahuKaal(String rahuKaal) {
        this.rahuKaal = rahuKaal;
    }
}
