/*
 * Serializable holder for a fuller horoscope reading: many text sections, two sets of lucky
 * values, numeric scores, and week and day counts. Fields are package-private, so same-package
 * code can read the many that lack getters.
 */
package com.zenrivik.mpanchang.model;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so adding or removing any of its many fields changes the default
 * ID and older serialized copies fail to load.
 */
public class HoroscopeGetSet implements Serializable {
    /**
     * luckyColor, luckyNumber, luckyTime and luckyDirection are separate from color, number, time
     * and direction; setting one of a pair leaves the other unchanged.
     */
    String title, description, sign, date, money, luck, health, love, career, travel , summary, tip, remedy, wordsOfWisdom, warning, note,remark,luckyColor,luckyNumber,
            luckyDirection,luckyTime, luckyDay, advice, color, number, time, direction;
    /**
     * Scores are doubles with no range check; unset ones read as 0.0, and only overall has a
     * getter here.
     */
    double score, energy, moodScore, rating, overall;
    /**
     * Counts default to 0 when never set.
     */
    int weekCount, dayCount;

    public void setLuckyDay(String luckyDay) {
        this.luckyDay = luckyDay;
    }

    public String getDate() {
        return date;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSign() {
        return sign;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setWeekCount(int weekCount) {
        this.weekCount = weekCount;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getLuck() {
        return luck;
    }

    public void setMoodScore(double moodScore) {
        this.moodScore = moodScore;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLuckyColor() {
        return luckyColor;
    }

    public void setOverall(double overall) {
        this.overall = overall;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getLuckyNumber() {
        return luckyNumber;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getLuckyDay() {
        return luckyDay;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public double getOverall() {
        return overall;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTravel(String travel) {
        this.travel = travel;
    }

    public void setLuck(String luck) {
        this.luck = luck;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setRemedy(String remedy) {
        this.remedy = remedy;
    }

    public void setWordsOfWisdom(String wordsOfWisdom) {
        this.wordsOfWisdom = wordsOfWisdom;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public void setLuckyColor(String luckyColor) {
        this.luckyColor = luckyColor;
    }

    public void setLuckyNumber(String luckyNumber) {
        this.luckyNumber = luckyNumber;
    }

    public void setLuckyTime(String luckyTime) {
        this.luckyTime = luckyTime;
    }

    public void setLuckyDirection(String luckyDirection) {
        this.luckyDirection = luckyDirection;
    }
}
