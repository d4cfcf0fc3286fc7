/*
 * Static helpers that read and write the app's local Realm store: phonebook entries, groups, the
 * user profile, official accounts and chats. Each method gets its own default-Realm instance.
 * Writers wrap a single beginTransaction/commitTransaction pair and then close the instance.
 * Readers leave it open so the managed objects they return stay usable. Most methods do nothing
 * and return an empty list, a blank object or null when the Context is null; the Context is only
 * null-checked and never otherwise used. deleteAllData releases all of this thread's default-Realm
 * references before wiping every class.
 */
package com.talsaria.iotalk.egg.helper;

import android.content.Context;
import android.util.Log;

import com.talsaria.iotalk.egg.datamodels.ItemChatData;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.LifeStyles;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookAddressData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookEggData;
import com.talsaria.iotalk.egg.datamodels.PhonebookFacebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookMobileNumberData;
import com.talsaria.iotalk.egg.datamodels.PhonebookSocialData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmHelper {

    //สำหรับลบ เบอร์เก่า ไม่เก็บ
    public static void deletePhonebook(Context context) {
        Realm realm = null;

        // Runs without a Context check. Realm.delete(Class) removes every stored object of each
        // listed class and must run inside the write transaction opened here.
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(PhonebookAddressData.class);
        realm.delete(PhonebookMobileNumberData.class);
        realm.delete(PhonebookData.class);
        realm.delete(PhonebookEggData.class);
        realm.delete(PhonebookFacebookData.class);
        realm.delete(PhonebookMobileNumberData.class);
        realm.delete(PhonebookSocialData.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Inserts the entry, or overwrites the stored one with the same primary key, along with its
     * linked objects. The commit and close sit in finally, so the transaction is ended and the
     * instance released even when the copy throws.
     */
    public static void savePhoneBook(Context context, PhonebookData phonebookData) {
        Realm realm = null;
        if (context != null) {
            realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(phonebookData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                realm.commitTransaction();
                realm.close();
            }
        }

    }

    /**
     * Same as savePhoneBook but upserts a whole list, so a single commit covers every entry.
     */
    public static void savePhoneBook2(Context context, List<PhonebookData> phonebookData) {
        Realm realm = null;
        if (context != null) {
            realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(phonebookData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                realm.commitTransaction();
                realm.close();
            }
        }

    }

    /**
     * Returns all phonebook entries in descending name order. The Realm stays open because closing
     * it would invalidate the managed objects placed in the returned list. The RealmList made with
     * new is unmanaged, so it only holds references and is not itself stored.
     */
    public static RealmList<PhonebookData> getPhoneBook(Context context) {
        Realm realm = null;
        PhonebookData phonebook;
        RealmList<PhonebookData> phonebookDatas = new RealmList<PhonebookData>();
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .findAllSorted("name", Sort.DESCENDING);

            Iterator<PhonebookData> itr = results.iterator();

            while (itr.hasNext()) {
                phonebook = itr.next();
                phonebookDatas.add(phonebook);
            }
        }
        return phonebookDatas;
    }

    //ดึงข้อมูล friend ออกมาเรียง
    public static RealmList<PhonebookData> getPhoneBookByType(Context context, int type) {
        // Returns entries whose typeFriends equals type, sorted by name ascending, which is what
        // findAllSorted does when no Sort is given.
        Realm realm = null;
        PhonebookData phonebook;
        RealmList<PhonebookData> phonebookDatas = new RealmList<PhonebookData>();
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .equalTo("typeFriends", type)
                    .findAllSorted("name");

            Iterator<PhonebookData> itr = results.iterator();

            while (itr.hasNext()) {
                phonebook = itr.next();
                phonebookDatas.add(phonebook);
            }
        }

        return phonebookDatas;
    }

    //ดึงข้อมูล friend ออกมาเรียง
    public static RealmList<PhonebookData> getPhoneBookByType(Context context, int type, int type2) {
        // The two equalTo conditions joined by or() match an entry whose typeFriends is either
        // value. For example, with type 1 and type2 2, entries holding 1 or 2 are returned and all
        // others are skipped.
        Realm realm = null;
        PhonebookData phonebook;
        RealmList<PhonebookData> phonebookDatas = new RealmList<PhonebookData>();
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .equalTo("typeFriends", type).or().equalTo("typeFriends", type2)
                    .findAllSorted("name", Sort.ASCENDING);

            Iterator<PhonebookData> itr = results.iterator();

            while (itr.hasNext()) {
                phonebook = itr.next();
                phonebookDatas.add(phonebook);
            }
        }

        return phonebookDatas;
    }

    /**
     * Three-way form of the two-type overload. An entry matches when typeFriends equals any of
     * type, type2 or type3, and results are ordered by name ascending.
     */
    public static RealmList<PhonebookData> getPhoneBookByType3(Context context, int type, int type2, int type3) {
        Realm realm = null;
        PhonebookData phonebook;
        RealmList<PhonebookData> phonebookDatas = new RealmList<PhonebookData>();
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .equalTo("typeFriends", type).or().equalTo("typeFriends", type2).or().equalTo("typeFriends", type3)
                    .findAllSorted("name", Sort.ASCENDING);

            Iterator<PhonebookData> itr = results.iterator();

            while (itr.hasNext()) {
                phonebook = itr.next();
                phonebookDatas.add(phonebook);
            }
        }

        return phonebookDatas;
    }

    // search by name or position
    public static RealmList<PhonebookData> getSearch(Context context, String query) {
        // Case-insensitive substring match on name or position. The query "an" returns an entry
        // named "Anna" as well as one whose position is "Manager". Results are sorted by name
        // ascending.
        Realm realm = null;
        PhonebookData phonebook;
        RealmList<PhonebookData> phonebookDatas = new RealmList<PhonebookData>();
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .contains("name", query, Case.INSENSITIVE)
                    .or()
                    .contains("position", query, Case.INSENSITIVE)
                    .findAllSorted("name");

            Iterator<PhonebookData> itr = results.iterator();

            while (itr.hasNext()) {
                phonebook = itr.next();
                phonebookDatas.add(phonebook);
            }
        }

        return phonebookDatas;
    }

    // the type arguments are not used by the query
    public static RealmList<PhonebookData> getPhoneBookByTypeSearch(Context context, int type, int type2, String name) {
        // Extends the getSearch match to surname as well, and sorts by name descending instead of
        // ascending.
        Realm realm = null;
        PhonebookData phonebook;
        RealmList<PhonebookData> phonebookDatas = new RealmList<PhonebookData>();
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .contains("name", name, Case.INSENSITIVE).or()
                    .contains("position", name, Case.INSENSITIVE).or()
                    .contains("surname", name, Case.INSENSITIVE)
                    .findAllSorted("name", Sort.DESCENDING);

            Iterator<PhonebookData> itr = results.iterator();

            while (itr.hasNext()) {
                phonebook = itr.next();
                phonebookDatas.add(phonebook);
            }
        }

        return phonebookDatas;
    }


    public static PhonebookData getPhonebookByQuery(Context context, String name) {
        return null;
    }

    /**
     * Matches through the link path phonebookSocialData.eggDatas.eggId, so an entry qualifies when
     * any egg record under its social data has this id. Returns the first match, or null when
     * there is none or the Context is null.
     */
    public static PhonebookData getPhoneBookByEggId(Context context, String eggId) {
        Realm realm;
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .equalTo("phonebookSocialData.eggDatas.eggId", eggId)
                    .findAll();
            if (!results.isEmpty()) {
                return results.get(0);
            }
        }

        return null;
    }

    /**
     * For a non-null Context this never returns null. A phonebook match comes back as the stored
     * object. Otherwise an unmanaged PhonebookData is built from the UserProfile whose _id equals
     * eggId, or is given the name "Unknown" when no such profile exists. The built object is not
     * saved. A null Context returns null.
     */
    public static PhonebookData getPhoneBookByEggId2Condition(Context context, String eggId) {
        Realm realm = null;
        PhonebookData fallback = null;
        RealmResults<PhonebookData> results;
        RealmResults<UserProfile> profiles;
        realm = Realm.getDefaultInstance();

        if (context != null) {

            results = realm.where(PhonebookData.class)
                    .equalTo("phonebookSocialData.eggDatas.eggId", eggId)
                    .findAll();
            if (results.isEmpty()) {
                profiles = realm.where(UserProfile.class).equalTo("_id", eggId).findAll();
                fallback = new PhonebookData();

                if (profiles.size() == 0) {
                    fallback.setName("Unknown");
                    fallback.setSurname("");
                    fallback.setImageUrl("");
                    return fallback;
                } else {
                    // Only first name, last name and photo URL are copied from the first matching
                    // profile; every other field of the built entry keeps its default.
                    fallback.setName(profiles.get(0).getFirstName());
                    fallback.setSurname(profiles.get(0).getLastName());
                    fallback.setImageUrl(profiles.get(0).getPhotoUrl());
                    return fallback;
                }

            } else {
                return results.get(0);
            }
        }
        return fallback;
    }

    /**
     * Looks up by the id field and returns the first match, or null when there is none or the
     * Context is null.
     */
    public static PhonebookData getPhoneBookById(Context context, String id) {
        Realm realm = null;
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .equalTo("id", id)
                    .findAll();
            if (!results.isEmpty())
                return results.get(0);
        }

        return null;
    }

    /**
     * Returns the entries whose typeFriends equals 1, sorted by name ascending.
     */
    public static RealmList<PhonebookData> getPhoneBookByFriend(Context context, boolean isFriend) {
        Realm realm = null;
        RealmList<PhonebookData> phonebookDatas = new RealmList<PhonebookData>();
        RealmResults<PhonebookData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(PhonebookData.class)
                    .equalTo("typeFriends", 1)
                    .findAllSorted("name");
            Iterator<PhonebookData> itr = results.iterator();

            while (itr.hasNext()) {
                PhonebookData phonebook = itr.next();
                phonebookDatas.add(phonebook);
            }

        }

        return phonebookDatas;
    }

    /**
     * Upserts one group by its primary key in its own transaction, then closes the instance.
     */
    public static void saveGroup(Context context, ItemGroupData group) {
        Realm realm = null;
        if (context != null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(group);
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Removes every stored ItemGroupData without a Context check; the overload taking a groupId
     * removes only one.
     */
    public static void deleteGroup() {
        Realm realm = null;
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(ItemGroupData.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Sorts by group_name ascending after the fetch. The returned ArrayList holds managed objects,
     * so the Realm is left open.
     */
    public static ArrayList<ItemGroupData> getGroup(Context context) {
        Realm realm = null;
        ArrayList<ItemGroupData> groupDataArrayList = new ArrayList<>();
        RealmResults<ItemGroupData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(ItemGroupData.class).findAll();
            results = results.sort("group_name", Sort.ASCENDING);
            Iterator<ItemGroupData> itr = results.iterator();
            while (itr.hasNext()) {
                ItemGroupData group = itr.next();
                groupDataArrayList.add(group);
            }

        }

        return groupDataArrayList;
    }

    /**
     * This contains call is case-sensitive, the default when no Case is passed, so "Team" does not
     * match a group named "team". Results are sorted by group_name ascending.
     */
    public static ArrayList<ItemGroupData> getGroupByName(Context context, String name) {
        Realm realm = null;
        ArrayList<ItemGroupData> groupDataArrayList = new ArrayList<>();
        RealmResults<ItemGroupData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(ItemGroupData.class).contains("group_name",name).findAll();
            results = results.sort("group_name");
            Iterator<ItemGroupData> itr = results.iterator();
            while (itr.hasNext()) {
                ItemGroupData group = itr.next();
                groupDataArrayList.add(group);
            }

        }

        return groupDataArrayList;
    }

    /**
     * Returns a blank, unsaved ItemGroupData instead of null when nothing matches or the Context
     * is null, so callers cannot detect a miss by checking for null.
     */
    public static ItemGroupData getGroupByGroupId(Context context, String groupId) {
        Realm realm = null;
        ItemGroupData groupData = new ItemGroupData();
        RealmResults<ItemGroupData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(ItemGroupData.class).equalTo("group_id", groupId).findAll();
            if (!results.isEmpty()) {
                return results.get(0);
            }

        }

        return groupData;
    }

    /**
     * Only the first row with this group_id is deleted; any further rows with the same id remain.
     */
    public static void deleteGroup(Context context, String groupId) {
        Realm realm = null;
        if (context != null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<ItemGroupData> results = realm.where(ItemGroupData.class).equalTo("group_id", groupId).findAll();
            if (!results.isEmpty()) {
                results.get(0).deleteFromRealm();
            }
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Setters called on the managed result inside the open transaction are written at commit. When
     * the id is absent, nothing is created and the transaction commits no change. numMember is
     * stored as a String.
     */
    public static void updateGroup(Context context, String groupId, String groupName, String numMember) {
        Realm realm = null;
        if (context != null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<ItemGroupData> results = realm.where(ItemGroupData.class).equalTo("group_id", groupId).findAll();
            if (!results.isEmpty()) {
                results.get(0).setGroup_name(groupName);
                results.get(0).setNum_members(numMember);
            }
            realm.commitTransaction();
            realm.close();
        }
    }

    // closes every open reference of the default realm instance
    private static void deleteRealmIfNeed() {
        // Realm counts getDefaultInstance calls per thread, and isClosed turns true only after
        // close has been called that many times. The loop therefore drops every reference on this
        // thread, including the one just taken. Managed objects returned earlier on this thread
        // become unusable.
        Realm realm = null;
        realm = Realm.getDefaultInstance();
        realm.getConfiguration();
        while (!realm.isClosed()) {
            realm.close();
        }
    }

    public static void deleteAllData(Context context) {
        if (context != null) {
            // This thread's references are released before a fresh instance is opened for the
            // wipe.
            deleteRealmIfNeed();
            Realm realm = null;
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.where(PhonebookData.class).findAll().deleteAllFromRealm();
            realm.where(PhonebookAddressData.class).findAll().deleteAllFromRealm();
            realm.where(PhonebookMobileNumberData.class).findAll().deleteAllFromRealm();
            realm.where(PhonebookData.class).findAll().deleteAllFromRealm();
            realm.where(PhonebookEggData.class).findAll().deleteAllFromRealm();
            realm.where(PhonebookFacebookData.class).findAll().deleteAllFromRealm();
            realm.where(PhonebookMobileNumberData.class).findAll().deleteAllFromRealm();
            realm.where(PhonebookSocialData.class).findAll().deleteAllFromRealm();
            realm.where(ItemGroupData.class).findAll().deleteAllFromRealm();
            realm.where(ItemChatData.class).findAll().deleteAllFromRealm();
            realm.where(OfficialAccountData.class).findAll().deleteAllFromRealm();
            realm.where(LifeStyles.class).findAll().deleteAllFromRealm();
            realm.where(UserProfile.class).findAll().deleteAllFromRealm();

            // deleteAll clears every class in the schema, including any not listed above, within
            // the same transaction as the deletes before it.
            realm.deleteAll();
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Upserts the profile keyed by its primary key; getUserProfile later finds it by _id.
     */
    public static void saveUserProfile(Context context, UserProfile userProfile) {
        if (context != null) {

            Realm realm = null;
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(userProfile);
            realm.commitTransaction();
            realm.close();
        }
    }



    /**
     * Looks up the profile whose _id equals the signed-in user id taken from Globals. There are
     * three outcomes: the stored profile; a blank, unsaved UserProfile when none matches; or null
     * when the Context is null or the lookup throws, such as on a null client or session.
     */
    public static UserProfile getUserProfile(Context context) {
        Realm realm = null;
        UserProfile userProfile = null;
        RealmResults<UserProfile> results;

        if (context != null) {
            try {


                realm = Realm.getDefaultInstance();
                results = realm.where(UserProfile.class).equalTo("_id", Globals.getClient().getSession().getUserId()).findAll();
                if (!results.isEmpty()) {
                    userProfile = results.get(0);
                } else {

                    userProfile = new UserProfile();
                }
            } catch (Exception ex) {

                ex.printStackTrace();


            }


        }


        return userProfile;
    }

    /**
     * Same outcomes as getUserProfile, but takes the first stored profile regardless of _id, so it
     * does not depend on a session.
     */
    public static UserProfile getUserProfileAll(Context context) {
        Realm realm = null;
        UserProfile userProfile = null;
        RealmResults<UserProfile> results;

        if (context != null) {
            try {


                realm = Realm.getDefaultInstance();
                results = realm.where(UserProfile.class).findAll();
                if (!results.isEmpty()) {
                    userProfile = results.get(0);

                } else {

                    userProfile = new UserProfile();
                }
            } catch (Exception ex) {

                ex.printStackTrace();


            }


        }


        return userProfile;
    }



    public static void saveOfficialAccount(Context context, OfficialAccountData officialAccountData) {
        Realm realm = null;
        if (context != null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(officialAccountData);
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Returns every official account, unsorted, as managed objects in an unmanaged RealmList.
     */
    public static RealmList<OfficialAccountData> getOfficialAccount(Context context) {
        Realm realm = null;
        OfficialAccountData officialAccountData;
        RealmList<OfficialAccountData> officialAccountDataRealmList = new RealmList<OfficialAccountData>();
        RealmResults<OfficialAccountData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(OfficialAccountData.class).findAll();

            Iterator<OfficialAccountData> itr = results.iterator();

            while (itr.hasNext()) {
                officialAccountData = itr.next();
                officialAccountDataRealmList.add(officialAccountData);
            }
        }

        return officialAccountDataRealmList;
    }

    public static OfficialAccountData getOfficialAccountById(Context context, String id) {
        Realm realm = null;
        OfficialAccountData officialAccountData = null;
        RealmResults<OfficialAccountData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            // Returns null when no account has this officialAccountId or the Context is null.
            results = realm.where(OfficialAccountData.class).equalTo("officialAccountId", id).findAll();

            Iterator<OfficialAccountData> itr = results.iterator();

            // keeps the last match
            while (itr.hasNext()) {
                officialAccountData = itr.next();

            }
        }

        return officialAccountData;
    }


    public static void saveChat(Context context, ItemChatData chat) {
        Realm realm = null;
        if (context != null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(chat);
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Returns every stored chat, unsorted, as managed objects in a plain ArrayList.
     */
    public static ArrayList<ItemChatData> getChat(Context context) {
        Realm realm = null;
        ItemChatData chat;
        ArrayList<ItemChatData> chats = new ArrayList<>();
        RealmResults<ItemChatData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(ItemChatData.class).findAll();

            Iterator<ItemChatData> itr = results.iterator();

            while (itr.hasNext()) {
                chat = itr.next();
                chats.add(chat);
            }

        }

        return chats;
    }


    public static ItemChatData getChatByFriendId(Context context, String friendId) {
        Realm realm = null;
        ItemChatData chat = new ItemChatData();
        RealmResults<ItemChatData> results;

        if (context != null) {
            realm = Realm.getDefaultInstance();
            results = realm.where(ItemChatData.class).equalTo("friend_id", friendId).findAll();
            if (!results.isEmpty()) {
                // Writes each match's display name to the debug log before returning the first
                // match. With no match, or a null Context, it returns a blank, unsaved
                // ItemChatData, never null.
                for (int i = 0; i < results.size(); i++)
                    Log.d("debug", "results" + results.get(i).getDisplayname());
                return results.get(0);

            }
        }

        return chat;
    }


    /**
     * Deletes only the first chat with this friend_id.
     */
    public static void deleteChat(Context context, String friendId) {
        Realm realm = null;
        if (context != null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<ItemChatData> results = realm.where(ItemChatData.class).equalTo("friend_id", friendId).findAll();
            if (!results.isEmpty()) {
                results.get(0).deleteFromRealm();
            }
            realm.commitTransaction();
            realm.close();
        }
    }
}
