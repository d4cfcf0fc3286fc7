/*
 * Declares paired realmGet$ and realmSet$ accessors for the properties of a group record. Each
 * property is a String except join_group, which is boolean. count_unread_pm and num_members are
 * Strings, so counting on them needs parsing by the caller.
 */
package io.realm;

public interface ItemGroupDataRealmProxyInterface {
    public String realmGet$count_unread_pm();
    public void realmSet$count_unread_pm(String value);
    public String realmGet$datetime();
    public void realmSet$datetime(String value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public String realmGet$group_create();
    public void realmSet$group_create(String value);
    public String realmGet$group_id();
    public void realmSet$group_id(String value);
    public String realmGet$group_name();
    public void realmSet$group_name(String value);
    public String realmGet$group_type();
    public void realmSet$group_type(String value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
    public String realmGet$num_members();
    public void realmSet$num_members(String value);
    public String realmGet$owner_id();
    public void realmSet$owner_id(String value);
    public String realmGet$pm_key();
    public void realmSet$pm_key(String value);
    public String realmGet$sender();
    public void realmSet$sender(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    /**
     * This is a primitive boolean, so it cannot be null.
     */
    public boolean realmGet$join_group();
    public void realmSet$join_group(boolean value);
}
