/*
 * Declares accessor pairs through which a persisted user profile's fields are read and written,
 * each getter prefixed realmGet$ and each setter realmSet$ taking the getter's type. Every scalar
 * field is a String except two booleans, and two fields hold RealmList collections of Address and
 * LifeStyles records. Callers reach each field only through its pair, and an implementing object
 * answers all of them.
 */
package io.realm;

import com.talsaria.iotalk.egg.datamodels.Address;
import com.talsaria.iotalk.egg.datamodels.LifeStyles;

public interface UserProfileRealmProxyInterface {
    public String realmGet$_id();
    public void realmSet$_id(String value);
    public String realmGet$__v();
    public void realmSet$__v(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$nickName();
    public void realmSet$nickName(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$middleName();
    public void realmSet$middleName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$provider();
    public void realmSet$provider(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public String realmGet$citizenId();
    public void realmSet$citizenId(String value);
    public String realmGet$birthDate();
    public void realmSet$birthDate(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$role();
    public void realmSet$role(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public String realmGet$departmentId();
    public void realmSet$departmentId(String value);
    public String realmGet$position();
    public void realmSet$position(String value);
    /**
     * Unlike the String accessors, this pair and the next use primitive boolean, so neither getter
     * can return null.
     */
    public boolean realmGet$isFavorite();
    public void realmSet$isFavorite(boolean value);
    public boolean realmGet$ban();
    public void realmSet$ban(boolean value);
    /**
     * These setters take a whole RealmList of linked records, typed from the Realm library, rather
     * than single elements.
     */
    public RealmList<Address> realmGet$addresses();
    public void realmSet$addresses(RealmList<Address> value);
    public RealmList<LifeStyles> realmGet$lifeStyles();
    public void realmSet$lifeStyles(RealmList<LifeStyles> value);
    public String realmGet$photoUrl();
    public void realmSet$photoUrl(String value);
}
