package com.apps.model;

/**
 * The signed-in user, held in AppConstants.userProfile. Login fills only the id and name; the profile
 * screen replaces it with the full record and the profile editor updates it in place.
 */
public class UserProfile {

    private String userId, name, email, phone, city, address;

    public UserProfile(String userId, String name, String email, String phone, String city, String address) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.city = city;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
