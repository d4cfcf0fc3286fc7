/*
 * Keeps one user's profile as plain fields that start as empty strings, false or empty arrays. The
 * JSON constructor reads each key with optString, optBoolean or optJSONArray, so absent keys give
 * empty or false values. toJsonString writes the fields out again under the same keys, with ban
 * left out and the photo always under "photo". A profile can therefore be parsed from a server
 * reply, changed through setters and turned back into JSON. Arrays are stored and returned by
 * reference.
 */
package com.mi.socialconnect.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A social-connect user profile, read from and written as the server's user JSON.
 */
public class EGUserProfile {
    /**
     * _id and __v are kept as strings even when the server sends numbers, because optString
     * converts any value to its string form.
     */
    private String _id = "";
    private String __v = "";
    private String photo = "";
    private String birthDate = "";
    private String citizenId = "";
    private String company = "";
    private String displayName = "";
    private String email = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String gender = "";
    private String nickName = "";
    private String name = "";
    private String phone = "";
    private String position = "";
    private String provider = "";
    private String role = "";
    private String title = "";
    /**
     * Both flags default to false, which is also what optBoolean returns for an absent key.
     */
    private boolean isFavorite;
    private boolean ban;
    /**
     * These start as empty arrays rather than null, so toJsonString's loops have something to
     * iterate over.
     */
    private String[] address = new String[0];
    private String[] lifeStyles = new String[0];

    public EGUserProfile() {
    }

    /**
     * Every key is optional: a missing string key gives "" and a missing boolean gives false, so
     * partial JSON still builds a profile.
     */
    public EGUserProfile(JSONObject json) {
        _id = json.optString("_id");
        __v = json.optString("__v");
        // Prefers "photo" and falls back to "photoUrl", then to ""; e.g. {"photoUrl":"a.png"}
        // gives photo "a.png".
        photo = json.optString("photo", json.optString("photoUrl"));
        birthDate = json.optString("birthDate");
        citizenId = json.optString("citizenId");
        company = json.optString("company");
        displayName = json.optString("displayName");
        email = json.optString("email");
        firstName = json.optString("firstName");
        middleName = json.optString("middleName");
        lastName = json.optString("lastName");
        gender = json.optString("gender");
        nickName = json.optString("nickName");
        name = json.optString("name");
        phone = json.optString("phone");
        position = json.optString("position");
        provider = json.optString("provider");
        role = json.optString("role");
        title = json.optString("title");
        isFavorite = json.optBoolean("isFavorite");
        // ban has no setter and is not written by toJsonString, so its value only ever comes from
        // JSON passed to this constructor.
        ban = json.optBoolean("ban");
        address = strings(json.optJSONArray("address"));
        lifeStyles = strings(json.optJSONArray("lifeStyles"));
    }

    /**
     * Copies a JSON array into strings one element at a time. A missing array gives a zero-length
     * result, and optString turns non-string elements into their string form.
     */
    private static String[] strings(JSONArray array) {
        String[] values = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * Builds a new JSONObject from the current fields. put throws JSONException only for a null
     * key or a non-finite number, and neither can occur with these keys and values.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", _id);
            json.put("__v", __v);
            // Always written as "photo", even when the profile was read from "photoUrl".
            json.put("photo", photo);
            json.put("birthDate", birthDate);
            json.put("citizenId", citizenId);
            json.put("company", company);
            json.put("displayName", displayName);
            json.put("email", email);
            json.put("firstName", firstName);
            json.put("middleName", middleName);
            json.put("lastName", lastName);
            json.put("gender", gender);
            json.put("nickName", nickName);
            json.put("name", name);
            json.put("phone", phone);
            json.put("position", position);
            json.put("provider", provider);
            json.put("role", role);
            json.put("title", title);
            json.put("isFavorite", isFavorite);
            // Each array is copied into a new JSONArray so that the output nests a real list; e.g.
            // address {"A","B"} becomes "address":["A","B"].
            JSONArray addresses = new JSONArray();
            for (String a : address) {
                addresses.put(a);
            }
            json.put("address", addresses);
            JSONArray styles = new JSONArray();
            for (String s : lifeStyles) {
                styles.put(s);
            }
            json.put("lifeStyles", styles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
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

    /**
     * Although the getter is named PhotoUrl, it returns the photo field, which may have come from
     * either JSON key.
     */
    public String getPhotoUrl() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCitizenId() {
        return citizenId;
    }

    public void setCitizenId(String citizenId) {
        this.citizenId = citizenId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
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

    /**
     * The getter is isFavorite and the setter is setIsFavorite; both use the same field.
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean getBan() {
        return ban;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this profile.
     */
    public String[] getAddress() {
        return address;
    }

    /**
     * Stores the given array as it is, so later changes to the caller's array also show up in this
     * profile and in toJsonString.
     */
    public void setAddress(String[] address) {
        this.address = address;
    }

    public String[] getLifeStyles() {
        return lifeStyles;
    }

    public void setLifeStyles(String[] lifeStyles) {
        this.lifeStyles = lifeStyles;
    }
}
