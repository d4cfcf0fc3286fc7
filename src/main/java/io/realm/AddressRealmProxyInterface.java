/*
 * Declares read and write access to a single String address value.
 */
package io.realm;

public interface AddressRealmProxyInterface {
    public String realmGet$address();
    public void realmSet$address(String value);
}
