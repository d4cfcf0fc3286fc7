/*
 * Stores a user profile in the default Realm from one of two sources: a raw JSON response parsed
 * with Gson, or an EGUserProfile that is already built. The JSON path writes asynchronously and
 * reports back through the optional PhonebookServiceHandler. The EGUserProfile path writes
 * synchronously on the calling thread and returns the profile. Both map fields one by one into a
 * UserProfile, turn string lists into RealmLists of Address objects (and, for EGUserProfile,
 * LifeStyles objects), and then upsert with copyToRealmOrUpdate, so a later save replaces the
 * stored row that has the same primary key.
 */
package com.talsaria.iotalk.egg.services;

import android.app.Activity;

import com.talsaria.iotalk.egg.datamodels.Address;
import com.talsaria.iotalk.egg.datamodels.LifeStyles;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.gson.UserProfileG;
import com.google.gson.Gson;
import com.mi.socialconnect.domain.EGUserProfile;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

public class PhonebookService {
    /**
     * Callback run after the asynchronous JSON save has committed; it is not called when the save
     * fails.
     */
    public interface PhonebookServiceHandler {
        void saveComplete();
    }

    private PhonebookServiceHandler mPhonebookServiceHandler;

    /**
     * Profile built by the latest setUserProfile call; each call replaces it.
     */
    private UserProfile mUserProfile;

    public void setPhonebookServiceHandler(PhonebookServiceHandler phonebookServiceHandler) {
        mPhonebookServiceHandler = phonebookServiceHandler;
    }

    /**
     * Expects JSON whose data object holds the profile fields. Birth date and department are
     * blanked, favourite is forced to true, and the version is stored as its string form, so 3
     * becomes "3".
     */
    public void saveUserProfile(String json, Activity activity) {

        Gson gson = new Gson();
        UserProfileG userProfileG = gson.fromJson(json, UserProfileG.class);

        final UserProfile userProfile = new UserProfile();
        userProfile.setPhotoUrl(userProfileG.getData().getPhoto());
        userProfile.setBan(userProfileG.getData().isBan());
        userProfile.setDisplayName(userProfileG.getData().getDisplayName());
        userProfile.setEmail(userProfileG.getData().getEmail());
        userProfile.set__v("" + userProfileG.getData().get__v());
        userProfile.set_id(userProfileG.getData().get_id());
        userProfile.setName(userProfileG.getData().getName());

        RealmList<Address> addresses = new RealmList<>();
        // Each address entry is turned into text by string concatenation, so a null entry is
        // stored as "null".
        List<?> addArr = userProfileG.getData().getAddress();
        if (addArr.size() != 0) {
            for (int i = 0; i < addArr.size(); i++) {
                Address address = new Address();
                address.setAddress("" + addArr.get(i));
                addresses.add(address);
            }
        }
        userProfile.setAddresses(addresses);
        userProfile.setBirthDate("");
        userProfile.setCitizenId(userProfileG.getData().getCitizenId());
        userProfile.setCompany(userProfileG.getData().getCompany());
        userProfile.setDepartmentId("");
        userProfile.setFirstName(userProfileG.getData().getFirstName());
        userProfile.setLastName(userProfileG.getData().getLastName());
        userProfile.setMiddleName(userProfileG.getData().getMiddleName());
        userProfile.setGender(userProfileG.getData().getGender());
        userProfile.setRole(userProfileG.getData().getRole());
        userProfile.setIsFavorite(true);
        userProfile.setPosition(userProfileG.getData().getPosition());

        // The realm opened here stays open until the success or error callback closes it; the
        // write itself runs on the background realm handed to execute.
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                bgRealm.copyToRealmOrUpdate(userProfile);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
                if (mPhonebookServiceHandler != null)
                    mPhonebookServiceHandler.saveComplete();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });
    }

    /**
     * Runs a synchronous transaction on the calling thread and returns the unmanaged profile built
     * here, not the managed copy that Realm creates.
     */
    public UserProfile setUserProfile(EGUserProfile EGUserProfile, Activity activity) {

        mUserProfile = new UserProfile();

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            mUserProfile.set__v(EGUserProfile.get__v());
            mUserProfile.set_id(EGUserProfile.get_id());

            // An empty photo URL leaves the new profile's photo unset rather than storing an empty
            // string.
            if (!EGUserProfile.getPhotoUrl().isEmpty()) {
                mUserProfile.setPhotoUrl(EGUserProfile.getPhotoUrl());
            }

            mUserProfile.setBirthDate(EGUserProfile.getBirthDate());
            mUserProfile.setCitizenId(EGUserProfile.getCitizenId());
            mUserProfile.setCompany(EGUserProfile.getCompany());
            mUserProfile.setDisplayName(EGUserProfile.getDisplayName());
            mUserProfile.setEmail(EGUserProfile.getEmail());
            mUserProfile.setFirstName(EGUserProfile.getFirstName());
            mUserProfile.setMiddleName(EGUserProfile.getMiddleName());
            mUserProfile.setLastName(EGUserProfile.getLastName());
            mUserProfile.setGender(EGUserProfile.getGender());
            mUserProfile.setIsFavorite(EGUserProfile.isFavorite());
            mUserProfile.setNickName(EGUserProfile.getNickName());
            mUserProfile.setName(EGUserProfile.getName());
            mUserProfile.setPhone(EGUserProfile.getPhone());
            mUserProfile.setBan(EGUserProfile.getBan());
            mUserProfile.setPosition(EGUserProfile.getPosition());
            mUserProfile.setProvider(EGUserProfile.getProvider());

            mUserProfile.setRole(EGUserProfile.getRole());
            mUserProfile.setTitle(EGUserProfile.getTitle());

            RealmList<Address> addresses = new RealmList<>();
            // A null address or lifestyle array yields an empty list rather than leaving the field
            // unset.
            String[] addressArray = EGUserProfile.getAddress();
            if (addressArray != null) {
                for (int i = 0; i < addressArray.length; i++) {
                    Address address = new Address();
                    address.setAddress(addressArray[i]);
                    addresses.add(address);
                }
            }

            mUserProfile.setAddresses(addresses);

            RealmList<LifeStyles> lifeStylesRealmList = new RealmList<>();
            String[] lifeStylesArray = EGUserProfile.getLifeStyles();
            if (lifeStylesArray != null) {
                for (int i = 0; i < lifeStylesArray.length; i++) {
                    LifeStyles lifeStyles = new LifeStyles();
                    lifeStyles.setLifeStyles(lifeStylesArray[i]);
                    lifeStylesRealmList.add(lifeStyles);
                }
            }
            mUserProfile.setLifeStyles(lifeStylesRealmList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.copyToRealmOrUpdate(mUserProfile);
            realm.commitTransaction();
            realm.close();
        }

        return mUserProfile;
    }

}
