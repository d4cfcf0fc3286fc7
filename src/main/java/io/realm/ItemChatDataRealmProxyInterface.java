/*
 * Declares paired realmGet$ and realmSet$ accessors for the properties of a chat message record.
 * Every property is a String except isJoinGroup and isGroup, which are boolean. Values that look
 * numeric, such as numMember, are held as String, so callers must parse them before doing
 * arithmetic.
 */
package io.realm;

public interface ItemChatDataRealmProxyInterface {
    public String realmGet$chanel();
    public void realmSet$chanel(String value);
    public String realmGet$date_time();
    public void realmSet$date_time(String value);
    public String realmGet$media_type();
    public void realmSet$media_type(String value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
    public String realmGet$pm_key();
    public void realmSet$pm_key(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$sender();
    public void realmSet$sender(String value);
    public String realmGet$displayname();
    public void realmSet$displayname(String value);
    public String realmGet$numMember();
    public void realmSet$numMember(String value);
    /**
     * This is a primitive boolean, so it can never be null, unlike the String properties.
     */
    public boolean realmGet$isJoinGroup();
    public void realmSet$isJoinGroup(boolean value);
    public String realmGet$user_id();
    public void realmSet$user_id(String value);
    public String realmGet$media_url();
    public void realmSet$media_url(String value);
    public String realmGet$friend_id();
    public void realmSet$friend_id(String value);
    public String realmGet$friend_type();
    public void realmSet$friend_type(String value);
    public boolean realmGet$isGroup();
    public void realmSet$isGroup(boolean value);
    public String realmGet$user_type();
    public void realmSet$user_type(String value);
    public String realmGet$photoUrl();
    public void realmSet$photoUrl(String value);
    public String realmGet$subject();
    public void realmSet$subject(String value);
}
