/*
 * Serializable holder for a user profile: ID, name, birth date, gender, place, contact details,
 * photo and a list of related IDs. All values except the related IDs are plain strings, so setters
 * check no format, and the birth date in particular is kept as text for callers to parse.
 */
package com.zenrivik.mpanchang.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Declares no serialVersionUID, so adding or removing fields changes the default ID and copies
 * serialized under the old shape will fail to deserialize.
 */
public class GetMyProfileModel implements Serializable {
    private  String id, fullName, birthDate, gender, city, state, country, phone, email, photo;
 /**
  * Null until setRelatedIds runs; the list is stored and returned by reference, so changes made
  * through getRelatedIds show up in this profile.
  */
 private ArrayList<Integer> relatedIds;

    public String getFullName() {
        return fullName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRelatedIds(ArrayList<Integer> relatedIds) {
        this.relatedIds = relatedIds;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public ArrayList<Integer> getRelatedIds() {
        return relatedIds;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
