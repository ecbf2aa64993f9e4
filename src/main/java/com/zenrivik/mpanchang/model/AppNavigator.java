package com.zenrivik.mpanchang.model;

/**
 * Carries values between a screen and the location picker it opens. The request type says which
 * screen asked (1 match boy, 3 match girl, 2 kundli forms, 4 offer order, 5 mangal dosh, 6
 * astrologer, 7 profile); the location screens read it back. The two people of a match are
 * named first/male/boy and second/female/girl by different screens; each name reaches the same
 * Profile. In the saved match records, the male/female birth place holds the geo id and the birth
 * time holds the city, and the time zone the state.
 */
public class AppNavigator {
    private static AppNavigator instance;

    private int requestType;
    private Profile first = new Profile();
    private Profile second = new Profile();

    /**
     * The birth place of one person of a match.
     */
    public static class Profile {
        String city, state, country, geoId;
        Double latitude = 0.0, longitude = 0.0;
    }

    private AppNavigator() {
    }

    public static AppNavigator getInstance() {
        if (instance == null) {
            instance = new AppNavigator();
        }
        return instance;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getInputMode() {
        return requestType;
    }

    public int getSelectedPerson() {
        return requestType;
    }

    public void setSelectedPerson(int requestType) {
        this.requestType = requestType;
    }

    public void setMode(int requestType) {
        this.requestType = requestType;
    }

    public void setState(int requestType) {
        this.requestType = requestType;
    }

    public void setSource(int requestType) {
        this.requestType = requestType;
    }

    public void setSourceScreen(int requestType) {
        this.requestType = requestType;
    }

    public void setCallerScreen(int requestType) {
        this.requestType = requestType;
    }

    public void navigateTo(int requestType) {
        this.requestType = requestType;
    }

    /**
     * null forgets the first person's place.
     */
    public void setFirstProfile(Profile profile) {
        first = profile == null ? new Profile() : profile;
    }

    public void setSecondProfile(Profile profile) {
        second = profile == null ? new Profile() : profile;
    }

    // first / male / boy

    public String getBoyCity() { return first.city; }
    public String getBoyState() { return first.state; }
    public String getBoyCountry() { return first.country; }
    public String getBoyGeoId() { return first.geoId; }
    public String getBoyTimeZone() { return first.state; }
    public Double getBoyLatitude() { return first.latitude; }
    public Double getBoyLongitude() { return first.longitude; }

    public void setFirstCity(String city) { first.city = city; }
    public void setMaleBirthTime(String city) { first.city = city; }
    public void setFirstState(String state) { first.state = state; }
    public void setFirstCountry(String country) { first.country = country; }
    public void setMaleCountry(String country) { first.country = country; }
    public void setFirstGeoId(String geoId) { first.geoId = geoId; }
    public void setFirstGid(String geoId) { first.geoId = geoId; }
    public void setMaleBirthPlace(String geoId) { first.geoId = geoId; }
    public void setMaleTimezone(String state) { first.state = state; }
    public void setFirstLatitude(double latitude) { first.latitude = latitude; }
    public void setBoyLatitude(Double latitude) { first.latitude = latitude; }
    public void setMaleLatitude(Double latitude) { first.latitude = latitude; }
    public void setFirstLongitude(double longitude) { first.longitude = longitude; }
    public void setBoyLongitude(Double longitude) { first.longitude = longitude; }
    public void setMaleLongitude(Double longitude) { first.longitude = longitude; }

    // second / female / girl

    public String getGirlCity() { return second.city; }
    public String getGirlState() { return second.state; }
    public String getGirlCountry() { return second.country; }
    public String getGirlGeoId() { return second.geoId; }
    public String getGirlTimeZone() { return second.state; }
    public Double getGirlLatitude() { return second.latitude; }
    public Double getGirlLongitude() { return second.longitude; }

    public void setSecondCity(String city) { second.city = city; }
    public void setFemaleBirthTime(String city) { second.city = city; }
    public void setSecondState(String state) { second.state = state; }
    public void setSecondCountry(String country) { second.country = country; }
    public void setFemaleCountry(String country) { second.country = country; }
    public void setSecondGeoId(String geoId) { second.geoId = geoId; }
    public void setSecondGid(String geoId) { second.geoId = geoId; }
    public void setFemaleBirthPlace(String geoId) { second.geoId = geoId; }
    public void setFemaleTimezone(String state) { second.state = state; }
    public void setSecondLatitude(double latitude) { second.latitude = latitude; }
    public void setGirlLatitude(Double latitude) { second.latitude = latitude; }
    public void setFemaleLatitude(Double latitude) { second.latitude = latitude; }
    public void setSecondLongitude(double longitude) { second.longitude = longitude; }
    public void setGirlLongitude(Double longitude) { second.longitude = longitude; }
    public void setFemaleLongitude(Double longitude) { second.longitude = longitude; }
}
