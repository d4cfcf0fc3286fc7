/*
 * Declares the accessor contract for a Realm-stored phonebook contact: every property has a
 * realmGet$ method that reads it and a realmSet$ method that writes it, with matching types. Most
 * properties are Strings, a few are primitive booleans or an int, one links to a single
 * PhonebookSocialData, and two hold RealmList collections of mobile numbers and addresses. Callers
 * read and change contact state only through these pairs.
 */
package io.realm;

import com.talsaria.iotalk.egg.datamodels.PhonebookAddressData;
import com.talsaria.iotalk.egg.datamodels.PhonebookMobileNumberData;
import com.talsaria.iotalk.egg.datamodels.PhonebookSocialData;

public interface PhonebookDataRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$phonebookId();
    public void realmSet$phonebookId(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$surname();
    public void realmSet$surname(String value);
    public String realmGet$nickName();
    public void realmSet$nickName(String value);
    /**
     * Birthday is kept as a String, not a date type, so its format is whatever callers store.
     */
    public String realmGet$birthday();
    public void realmSet$birthday(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$employeeId();
    public void realmSet$employeeId(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public String realmGet$department();
    public void realmSet$department(String value);
    public String realmGet$position();
    public void realmSet$position(String value);
    public String realmGet$officeEmail();
    public void realmSet$officeEmail(String value);
    public String realmGet$personalEmail();
    public void realmSet$personalEmail(String value);
    /**
     * isFriend, isFavourite and mBlock use primitive boolean, so these properties cannot be null.
     */
    public boolean realmGet$isFriend();
    public void realmSet$isFriend(boolean value);
    public boolean realmGet$isFavourite();
    public void realmSet$isFavourite(boolean value);
    /**
     * typeFriends is a primitive int, so it also has no null value.
     */
    public int realmGet$typeFriends();
    public void realmSet$typeFriends(int value);
    public String realmGet$thaiId();
    public void realmSet$thaiId(String value);
    public PhonebookSocialData realmGet$phonebookSocialData();
    public void realmSet$phonebookSocialData(PhonebookSocialData value);
    /**
     * Each of these lists can hold zero or more entries per contact.
     */
    public RealmList<PhonebookMobileNumberData> realmGet$phonebookMobileDatas();
    public void realmSet$phonebookMobileDatas(RealmList<PhonebookMobileNumberData> value);
    public RealmList<PhonebookAddressData> realmGet$phonebookAddressDatas();
    public void realmSet$phonebookAddressDatas(RealmList<PhonebookAddressData> value);
    /**
     * DepartmentId, capitalised, is its own property, separate from department and departmentName.
     */
    public String realmGet$DepartmentId();
    public void realmSet$DepartmentId(String value);
    public String realmGet$departmentName();
    public void realmSet$departmentName(String value);
    public String realmGet$contactTypeId();
    public void realmSet$contactTypeId(String value);
    public boolean realmGet$mBlock();
    public void realmSet$mBlock(boolean value);
}
