/*
 * Holds one contact as a Realm object. The scalar fields are columns, phonebookSocialData links to
 * one PhonebookSocialData row, and the two RealmLists link to many number and address rows. Once
 * the object is managed, every setter writes to the database and must run inside a write
 * transaction. On an unmanaged copy, the setters change only memory until the copy is saved. id is
 * the primary key; phonebookId is an ordinary column.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One phonebook contact, stored with Realm.
 */
public class PhonebookData extends RealmObject {

    /**
     * Set this before the first save. Saving another contact with an existing id either updates
     * that row or fails, depending on the Realm call used; it does not add a duplicate.
     */
    @PrimaryKey
    private String id;
    private String phonebookId;
    private String displayName;
    private String name;
    private String surname;
    private String nickName;
    private String birthday;
    private String gender;
    private String imageUrl;
    private String employeeId;
    private String company;
    private String department;
    private String position;
    private String officeEmail;
    private String personalEmail;
    /**
     * These flags and mBlock are plain booleans, so a contact stored without them reads false
     * rather than unknown.
     */
    private boolean isFriend;
    private boolean isFavourite;
    /**
     * An int that defaults to 0 when never set; this class gives no meaning to its values and
     * checks no range.
     */
    private int typeFriends;
    private String thaiId;
    /**
     * A to-one link: on a managed contact it returns the linked row, or null if none is linked.
     * Deleting the contact does not delete that row.
     */
    private PhonebookSocialData phonebookSocialData;
    /**
     * On a managed contact these lists are live, so adding or removing items changes the stored
     * links and must happen in a write transaction. Deleting the contact leaves the linked rows in
     * place.
     */
    private RealmList<PhonebookMobileNumberData> phonebookMobileDatas;
    private RealmList<PhonebookAddressData> phonebookAddressDatas;
    /**
     * The name starts with an upper-case D, unlike departmentName. Realm uses field names as
     * column names, so renaming this field changes the stored schema.
     */
    private String DepartmentId;
    private String departmentName;
    private String contactTypeId;
    private boolean mBlock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhonebookId(String phonebookId) {
        this.phonebookId = phonebookId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setOfficeEmail(String officeEmail) {
        this.officeEmail = officeEmail;
    }

    public String getPersonalEmail() {
        return personalEmail;
    }

    public void setPersonalEmail(String personalEmail) {
        this.personalEmail = personalEmail;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public int getTypeFriends() {
        return typeFriends;
    }

    public void setTypeFriends(int typeFriends) {
        this.typeFriends = typeFriends;
    }

    public void setThaiId(String thaiId) {
        this.thaiId = thaiId;
    }

    public PhonebookSocialData getPhonebookSocialData() {
        return phonebookSocialData;
    }

    public void setPhonebookSocialData(PhonebookSocialData phonebookSocialData) {
        this.phonebookSocialData = phonebookSocialData;
    }

    public RealmList<PhonebookMobileNumberData> getPhonebookMobileDatas() {
        return phonebookMobileDatas;
    }

    public void setPhonebookMobileDatas(RealmList<PhonebookMobileNumberData> phonebookMobileDatas) {
        this.phonebookMobileDatas = phonebookMobileDatas;
    }

    public void setPhonebookAddressDatas(RealmList<PhonebookAddressData> phonebookAddressDatas) {
        this.phonebookAddressDatas = phonebookAddressDatas;
    }

    public String getDepartmentId() {
        return DepartmentId;
    }

    public void setDepartmentId(String DepartmentId) {
        this.DepartmentId = DepartmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setContactTypeId(String contactTypeId) {
        this.contactTypeId = contactTypeId;
    }

    public boolean ismBlock() {
        return mBlock;
    }

    public void setmBlock(boolean mBlock) {
        this.mBlock = mBlock;
    }
}
