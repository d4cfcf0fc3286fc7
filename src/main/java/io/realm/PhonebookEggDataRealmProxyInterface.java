/*
 * Declares paired getter and setter accessors for three String properties: userId, eggId and id.
 */
package io.realm;

public interface PhonebookEggDataRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$eggId();
    public void realmSet$eggId(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
}
