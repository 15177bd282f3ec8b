/*
 * Holds one saved address of a user as the address call returns it: a label, street parts, city,
 * region, country, zipcode, coordinates, extra notes and a validity flag. The constructor empties
 * it, so strings start empty, the id at 0 and the flag false. Name, street, number, city and extra
 * notes have setters. Floor, dpto, state, country, zipcode, coordinates and the flag cannot be
 * changed through this class.
 */
package com.solvarix.takeaway.entities;

public class UserAddress {

    private int userAddressId;
    private String name;
    private String street;
    /**
     * number is a String like the other address parts, so it is never parsed here.
     */
    private String number;
    private String floor;
    private String dpto;
    private String city;
    private String state;
    private String country;
    private String zipcode;
    /**
     * Coordinates stay as text, empty by default, so callers must parse them and handle the empty
     * case.
     */
    private String latitude;
    private String longitude;
    private String additionalInformation;
    /**
     * isAddressValid has no setter and starts false.
     */
    private boolean isAddressValid;

    public UserAddress() {
        empty();
    }

    public int getUserAddressId() {
        return userAddressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFloor() {
        return floor;
    }

    public String getDpto() {
        return dpto;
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

    public String getCountry() {
        return country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public boolean isAddressValid() {
        return isAddressValid;
    }

    public void empty() {
        this.userAddressId = 0;
        this.name = "";
        this.street = "";
        this.number = "";
        this.floor = "";
        this.dpto = "";
        this.city = "";
        this.state = "";
        this.country = "";
        this.zipcode = "";
        this.latitude = "";
        this.longitude = "";
        this.additionalInformation = "";
        this.isAddressValid = false;
    }
}
