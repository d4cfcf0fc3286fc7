/*
 * Holds what the user entered on one of these screens as plain strings, with no checks or
 * trimming, so any field stays null until its setter runs. Because the class is Serializable and
 * every field is a String, a whole instance can be put into an Intent or Bundle and read back on
 * the next screen.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * What the user typed on the registration, forgot-password or change-phone screen.
 */
public class RegisterData implements Serializable {

    private String email;
    private String phoneNumber;
    private String password;
    private String confirmPassword;
    private String thaiId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getThaiId() {
        return thaiId;
    }

    public void setThaiId(String thaiId) {
        this.thaiId = thaiId;
    }
}
