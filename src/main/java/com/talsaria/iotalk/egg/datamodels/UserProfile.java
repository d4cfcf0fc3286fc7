/*
 * Holds one user's profile as a Realm model that is also Serializable, so the same object can be
 * stored by Realm or passed wherever Java serialization is used. Each field is a plain string,
 * boolean or RealmList and is reached through a matching getter and setter. Only the photo URL
 * getter changes what it returns, turning null into an empty string. Addresses and lifestyles are
 * linked to other Realm model classes through lists.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class UserProfile extends RealmObject implements Serializable {

    /**
     * The string _id is the Realm primary key, so each stored profile needs a distinct id.
     */
    @PrimaryKey
    private String _id;
    private String __v;
    private String provider;
    private String role;
    private String title;
    private String name;
    private String displayName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String gender;
    private String citizenId;
    private String email;
    private String photoUrl;
    private String phone;
    private String nickName;
    private String position;
    private String company;
    private String birthDate;
    /**
     * On an unmanaged instance these lists stay null until a setter assigns one, so check them
     * before iterating.
     */
    private RealmList<Address> addresses;
    private RealmList<LifeStyles> lifeStyles;
    private boolean isFavorite;
    private String departmentId;
    private boolean ban;

    /**
     * Realm needs a public no-argument constructor to create instances of a model class.
     */
    public UserProfile() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get__v() {
        return __v;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCitizenId() {
        return citizenId;
    }

    public void setCitizenId(String citizenId) {
        this.citizenId = citizenId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        // Returns an empty string in place of null, so callers can use the result in string
        // operations without a null check. The other string getters can return null when the field
        // was never set.
        return photoUrl == null ? "" : photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public RealmList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(RealmList<Address> addresses) {
        this.addresses = addresses;
    }

    public RealmList<LifeStyles> getLifeStyles() {
        return lifeStyles;
    }

    public void setLifeStyles(RealmList<LifeStyles> lifeStyles) {
        this.lifeStyles = lifeStyles;
    }

    /**
     * The getter is isFavorite and the setter is setIsFavorite, and both use the field named
     * isFavorite. The value is false until it is set.
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(final String departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * The ban flag is false by default, and its getter uses the get prefix rather than is.
     */
    public boolean getBan() {
        return ban;
    }

    public void setBan(final boolean ban) {
        this.ban = ban;
    }
}
