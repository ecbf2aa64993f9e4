package com.zenrivik.mpanchang.model;

/**
 * The birth details of the kundli last opened, kept for the next screens (header, report form,
 * edit form): name, date "dd-MM-yyyy", time "HH:mm:ss", place "City State,Country", the kundli
 * type, mode and index. Screens use several names for the same detail (date, dob, birthDate;
 * time, tob, birthTime; place, location, cityName, dateTime; name, title); each names one field.
 */
public class AstroCacheUtil {
    private static AstroCacheUtil instance;

    private String name;
    private String date;
    private String time;
    private String place;
    private int type;
    private int mode;
    private int index;

    public static AstroCacheUtil getInstance() {
        if (instance == null) {
            instance = new AstroCacheUtil();
        }
        return instance;
    }

    public static AstroCacheUtil getCached() {
        return getInstance();
    }

    /**
     * Forgets every detail.
     */
    public static void clear() {
        instance = new AstroCacheUtil();
    }

    public static void reset() {
        clear();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public String getDob() {
        return date;
    }

    public String getBirthDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDob(String date) {
        this.date = date;
    }

    public void setBirthDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public String getBirthTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTob(String time) {
        this.time = time;
    }

    public void setBirthTime(String time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public String getLocation() {
        return place;
    }

    public String getCityName() {
        return place;
    }

    /**
     * The place: NewMoonSignFragment shows its first word in the city field, as the other forms
     * do with getPlace, getLocation and getCityName.
     */
    public String getDateTime() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setLocation(String place) {
        this.place = place;
    }

    public int getKundaliType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
