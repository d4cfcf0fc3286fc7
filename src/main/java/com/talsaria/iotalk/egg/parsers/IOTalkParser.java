/*
 * Turns JSON from the server into app models: login and OTP results, official accounts filtered by
 * the user's department, phonebook contacts with nested addresses, numbers and social ids, and
 * active exclusive videos. Most methods walk a JSON array, copy named keys into a new model per
 * element and collect them into a RealmList or ArrayList that the caller receives. Those lists and
 * models are created with new, so they are unmanaged; only the background task writes to Realm.
 * The official account filter reads the saved user profile through RealmHelper, so the result
 * depends on the profile stored before the call. The array parsers catch JSONException, log it and
 * return what was gathered before the failing element, while the login and OTP parsers let it
 * reach the caller.
 */
package com.talsaria.iotalk.egg.parsers;

import android.content.Context;
import android.os.AsyncTask;

import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.datamodels.LoginData;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.OtpData;
import com.talsaria.iotalk.egg.datamodels.PhonebookAddressData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookEggData;
import com.talsaria.iotalk.egg.datamodels.PhonebookFacebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookMobileNumberData;
import com.talsaria.iotalk.egg.datamodels.PhonebookSocialData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.gson.PhonebookDataGson2;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;

import net.zalralia.library.utils.ASLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IOTalkParser {

    // login json pasrer pattern
    public static LoginData parserLogin(String json) throws JSONException {
        // Expects every field under a top-level "data" object; any missing key throws
        // JSONException to the caller, so a partly filled LoginData is never returned.
        LoginData ll = new LoginData();
        JSONObject jsonObject = new JSONObject(json);
        JSONObject jsonData = jsonObject.getJSONObject("data");
        ll.setId(jsonData.getString("_id"));
        // getString turns a numeric value into its decimal text, so a version of 0 is stored as
        // "0".
        ll.setV(jsonData.getString("__v"));
        ll.setToken(jsonData.getString("token"));
        ll.setUserId(jsonData.getString("userId"));
        return ll;
    }

    //    OTP parser
    public static OtpData parserOtp(JSONObject jsonObject) throws JSONException {

        // Unlike parserLogin, this reads the keys directly from the object passed in, so the
        // caller must already have stepped into any wrapper; a missing key throws.
        OtpData ol = new OtpData();
        ol.setDescription(jsonObject.getString("description"));
        ol.setReference(jsonObject.getString("reference"));
        ol.setRequester(jsonObject.getString("requester"));

        return ol;
    }

    // chat and talk
    public static RealmList<OfficialAccountData> parseOfficialAccount(Context context, JSONObject json) {
        // Public accounts are always added; private ones are added only when their permission list
        // names the current user's department.
        RealmList<OfficialAccountData> officialAccountDatas = new RealmList<>();
        // When no profile is saved, a new UserProfile is used so getDepartmentId below is called
        // on an object rather than on null.
        UserProfile userProfile = RealmHelper.getUserProfile(context);
        if (userProfile == null) {
            userProfile = new UserProfile();
        }

        try {
            // A missing "data" array, or an element lacking name, officialaccount_id, type, email
            // or logo, throws into the outer catch, which ends the loop and returns the accounts
            // added so far.
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                OfficialAccountData officialAccountData = new OfficialAccountData();
                officialAccountData.setName(jsonObjectData.getString("name"));
                officialAccountData.setOfficialAccountId(jsonObjectData.getString("officialaccount_id"));
                officialAccountData.setType(jsonObjectData.getString("type"));
                officialAccountData.setEmail(jsonObjectData.getString("email"));
                officialAccountData.setLogo(jsonObjectData.getString("logo"));

                // permission_type is optional; when absent it stays "", which falls to the else
                // branch and the account is added.
                String permissionType = "";
                try {
                    permissionType = jsonObjectData.getString("permission_type");
                } catch (JSONException ex) {
                    // do nothing
                }
                // The comparison ignores case, so "PRIVATE" is filtered as well.
                if (permissionType.equalsIgnoreCase("private")) {
                    if (userProfile.getDepartmentId() != null) {
                        // permission holds department ids separated by '|'; e.g. "HR|IT" with
                        // department "it" matches the second part and adds the account. The
                        // account is added once per matching part, so "IT|it" adds it twice. A
                        // private account with no "permission" key throws and stops the whole
                        // loop.
                        String[] spi = jsonObjectData.getString("permission").split("\\|");
                        for (int y = 0; y < spi.length; y++) {
                            if (spi[y].equalsIgnoreCase(userProfile.getDepartmentId())) {
                                // An empty department id never grants access, even when permission
                                // contains an empty part such as the middle one in "HR||IT".
                                if (!userProfile.getDepartmentId().equals("")) {
                                    officialAccountDatas.add(officialAccountData);
                                }
                            }
                        }
                    }
                } else {
                    officialAccountDatas.add(officialAccountData);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is unmanaged; storing it in Realm is up to the caller.
        return officialAccountDatas;
    }

    // phonebook json NEW parser
    public static RealmList<PhonebookData> phonebookParserNew(Context context, String json) {

        // Maps the whole response with Gson into PhonebookDataGson2 and walks its data entries,
        // copying the id, phonebook id and image URL into a PhonebookData per entry.
        RealmList<PhonebookData> phonebookDatas = new RealmList<>();
        Gson gson = new Gson();
        // Malformed JSON makes Gson throw JsonSyntaxException, which nothing in this method
        // catches.
        PhonebookDataGson2 phonebookDataGson2 = gson.fromJson(json, PhonebookDataGson2.class);

        if (phonebookDataGson2.getData().size() != 0) {
            for (int i = 0; i < phonebookDataGson2.getData().size(); i++) {

                PhonebookDataGson2.DataEntity dataEntity = (PhonebookDataGson2.DataEntity) phonebookDataGson2.getData().get(i);


                PhonebookData pd = new PhonebookData();
                pd.setId(dataEntity.getId());
                pd.setPhonebookId(dataEntity.getPhonebook_id());
                pd.setImageUrl(dataEntity.getImage_url());
            }
        }

        return phonebookDatas;
    }

    // phonebook json parser
    public static RealmList<PhonebookData> phonebookParser(Context context, JSONArray phonebookJsonArrOuter) {
        // Converts a JSON array of contacts into PhonebookData objects with their addresses,
        // mobile numbers and Egg and Facebook ids; each field read here is set to "" when its key
        // is absent.
        RealmList<PhonebookData> phonebookDatas = new RealmList<>();
        JSONArray mobileArr;
        try {
            // One JSONException anywhere, such as "address" not being an array, ends the whole
            // loop; contacts already added are still returned.
            for (int index = 0; index < phonebookJsonArrOuter.length(); index++) {

                PhonebookData phonebookData = new PhonebookData();
                JSONObject phoneObj = phonebookJsonArrOuter.getJSONObject(index);
                // Elements without an "id" key are skipped entirely and never reach the result
                // list.
                if (phoneObj.has("id")) {
                    if (phoneObj.has("id")) {
                        if (phoneObj.getString("id") != null) {
                            phonebookData.setId(phoneObj.getString("id"));
                        } else {
                            phonebookData.setId("");
                        }
                    } else {
                        phonebookData.setId("");
                    }
                    if (phoneObj.has("phonebook_id")) {
                        phonebookData.setPhonebookId(phoneObj.getString("phonebook_id"));
                    } else {
                        phonebookData.setPhonebookId("");
                    }
                    if (phoneObj.has("department")) {
                        phonebookData.setDepartment(phoneObj.getString("department"));
                    } else {
                        phonebookData.setDepartment("");
                    }
                    if (phoneObj.has("department_id")) {
                        phonebookData.setDepartmentId(phoneObj.getString("department_id"));
                    } else {
                        phonebookData.setDepartmentId("");
                    }
                    if (phoneObj.has("image_url")) {
                        phonebookData.setImageUrl(phoneObj.getString("image_url"));
                    } else {
                        phonebookData.setImageUrl("");
                    }
                    if (phoneObj.has("contact_type_id")) {
                        phonebookData.setContactTypeId(phoneObj.getString("contact_type_id"));
                    } else {
                        phonebookData.setContactTypeId("");
                    }
                    if (phoneObj.has("name")) {
                        phonebookData.setName(phoneObj.getString("name"));
                    } else {
                        phonebookData.setName("");
                    }
                    if (phoneObj.has("surname")) {
                        phonebookData.setSurname(phoneObj.getString("surname"));
                    } else {
                        phonebookData.setSurname("");
                    }
                    if (phoneObj.has("nick_name")) {
                        phonebookData.setNickName(phoneObj.getString("nick_name"));
                    } else {
                        phonebookData.setNickName("");
                    }
                    if (phoneObj.has("gender")) {
                        phonebookData.setGender(phoneObj.getString("gender"));
                    } else {
                        phonebookData.setGender("");
                    }
                    if (phoneObj.has("birthday")) {
                        phonebookData.setBirthday(phoneObj.getString("birthday"));
                    } else {
                        phonebookData.setBirthday("");
                    }
                    if (phoneObj.has("personal_email")) {
                        phonebookData.setPersonalEmail(phoneObj.getString("personal_email"));
                    } else {
                        phonebookData.setPersonalEmail("");
                    }
                    if (phoneObj.has("office_email")) {
                        phonebookData.setOfficeEmail(phoneObj.getString("office_email"));
                    } else {
                        phonebookData.setOfficeEmail("");
                    }
                    if (phoneObj.has("company")) {
                        phonebookData.setCompany(phoneObj.getString("company"));
                    } else {
                        phonebookData.setCompany("");
                    }
                    if (phoneObj.has("position")) {
                        phonebookData.setPosition(phoneObj.getString("position"));
                    } else {
                        phonebookData.setPosition("");
                    }
                    if (phoneObj.has("surname")) {
                        phonebookData.setSurname(phoneObj.getString("surname"));
                    } else {
                        phonebookData.setSurname("");
                    }
                    if (phoneObj.has("employee_id")) {
                        phonebookData.setEmployeeId(phoneObj.getString("employee_id"));
                    } else {
                        phonebookData.setEmployeeId("");
                    }
                    if (phoneObj.has("thai_id")) {
                        phonebookData.setThaiId(phoneObj.getString("thai_id"));
                    } else {
                        phonebookData.setThaiId("");
                    }
                    // The same "department" key also fills the department name, so both fields
                    // hold the same text.
                    if (phoneObj.has("department")) {
                        phonebookData.setDepartmentName(phoneObj.getString("department"));
                    } else {
                        phonebookData.setDepartmentName("");
                    }

                    JSONArray addressArr;
                    // When "address" is absent the contact still gets an empty address list rather
                    // than none at all.
                    RealmList<PhonebookAddressData> phonebookAddressDatas = new RealmList<>();
                    if (phoneObj.has("address")) {

                        addressArr = phoneObj.getJSONArray("address");
                        for (int j = 0; j < addressArr.length(); j++) {
                            PhonebookAddressData phonebookAddressData = new PhonebookAddressData();

                            JSONObject adressObj = addressArr.getJSONObject(j);
                            if (adressObj.has("id")) {
                                if (adressObj.getString("id") != null) {
                                    phonebookAddressData.setId(adressObj.getString("id"));
                                } else {
                                    phonebookAddressData.setId("");
                                }
                            } else {
                                phonebookAddressData.setId("");
                            }
                            if (adressObj.has("contact_id")) {
                                phonebookAddressData.setContactId(adressObj.getString("contact_id"));
                            } else {
                                phonebookAddressData.setContactId("");
                            }
                            if (adressObj.has("address")) {
                                phonebookAddressData.setAddress(adressObj.getString("address"));
                            } else {
                                phonebookAddressData.setAddress("");
                            }
                            // This key uses a hyphen, unlike the underscore keys around it, so the
                            // server must send it exactly as "sub-district".
                            if (adressObj.has("sub-district")) {
                                phonebookAddressData.setSubDistrict(adressObj.getString("sub-district"));
                            } else {
                                phonebookAddressData.setSubDistrict("");
                            }
                            if (adressObj.has("district")) {
                                phonebookAddressData.setDistrict(adressObj.getString("district"));
                            } else {
                                phonebookAddressData.setDistrict("");
                            }
                            if (adressObj.has("province")) {
                                phonebookAddressData.setProvince(adressObj.getString("province"));
                            } else {
                                phonebookAddressData.setProvince("");
                            }
                            phonebookAddressDatas.add(phonebookAddressData);

                        }

                        if (addressArr.length() == 0) {
                            PhonebookAddressData phonebookAddressData = new PhonebookAddressData();
                            phonebookAddressData.setId("");

                        }
                    }
                    phonebookData.setPhonebookAddressDatas(phonebookAddressDatas);
                    // Mobile numbers follow the same pattern; an absent "mobile_number" key leaves
                    // this list empty.
                    RealmList<PhonebookMobileNumberData> phonebookMobileNumberDatas = new RealmList<>();
                    if (phoneObj.has("mobile_number")) {
                        mobileArr = phoneObj.getJSONArray("mobile_number");

                        for (int j = 0; j < mobileArr.length(); j++) {

                            JSONObject mobileObj = mobileArr.getJSONObject(j);
                            PhonebookMobileNumberData phonebookMobileNumberData = new PhonebookMobileNumberData();

                            // This inner catch keeps a bad field from dropping the contact: the
                            // number entry is still added with whatever was set before the
                            // failure.
                            try {
                                if (mobileObj.has("number_type")) {
                                    if (mobileObj.getString("number_type") != null) {
                                        phonebookMobileNumberData.setNumberType(mobileObj.getString("number_type"));
                                    } else {
                                        phonebookMobileNumberData.setNumberType("");
                                    }
                                } else {
                                    phonebookMobileNumberData.setNumberType("");
                                }
                                if (mobileObj.has("number")) {
                                    phonebookMobileNumberData.setNumber(mobileObj.getString("number"));
                                } else {
                                    phonebookMobileNumberData.setNumber("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            phonebookMobileNumberDatas.add(phonebookMobileNumberData);

                        }

                        // An empty "mobile_number" array yields one blank entry, so [] gives a
                        // list of size one holding a PhonebookMobileNumberData with no type or
                        // number set.
                        if (mobileArr.length() == 0) {
                            PhonebookMobileNumberData phonebookMobileNumberData = new PhonebookMobileNumberData();
                            phonebookMobileNumberDatas.add(phonebookMobileNumberData);

                        }
                    }

                    phonebookData.setPhonebookMobileDatas(phonebookMobileNumberDatas);

                    JSONObject socialObj;
                    // The social object is attached even when "social" is absent; in that case
                    // neither its Egg nor its Facebook list is set here.
                    PhonebookSocialData phonebookSocialData = new PhonebookSocialData();
                    // {if has social}
                    JSONArray eggArr, facebookArr;
                    if (phoneObj.has("social")) {
                        socialObj = phoneObj.getJSONObject("social");

                        // When "social" exists but has no "egg" key, this empty list is still set,
                        // so callers see a list rather than an unset field.
                        RealmList<PhonebookEggData> phonebookEggDatas = new RealmList<>();
                        if (socialObj.has("egg")) {
                            eggArr = socialObj.getJSONArray("egg");
                            for (int j = 0; j < eggArr.length(); j++) {
                                PhonebookEggData phonebookEggData = new PhonebookEggData();
                                JSONObject eggOb = eggArr.getJSONObject(j);
                                if (eggOb.has("id")) {
                                    phonebookEggData.setId(eggOb.getString("id"));
                                } else {
                                    phonebookEggData.setId("");
                                }
                                if (eggOb.has("egg_id")) {
                                    if (eggOb.getString("egg_id") != null) {
                                        phonebookEggData.setEggId(eggOb.getString("egg_id"));
                                    } else {
                                        phonebookEggData.setEggId("");
                                    }
                                } else {
                                    phonebookEggData.setEggId("");
                                }
                                phonebookEggDatas.add(phonebookEggData);
                            }

                            // An empty "egg" array produces one entry whose egg id is "", like the
                            // mobile number case.
                            if (eggArr.length() == 0) {
                                PhonebookEggData phonebookEggData = new PhonebookEggData();
                                phonebookEggData.setEggId("");
                                phonebookEggDatas.add(phonebookEggData);
                            }

                            phonebookSocialData.setEggDatas(phonebookEggDatas);

                        } else {
                            phonebookSocialData.setEggDatas(phonebookEggDatas);
                        }

                        // The Facebook list is set whenever "social" exists, empty if "facebook"
                        // is absent, and holds one entry with facebook id "" when the array is
                        // empty.
                        RealmList<PhonebookFacebookData> phonebookFacebookDatas = new RealmList<>();
                        if (socialObj.has("facebook")) {
                            facebookArr = socialObj.getJSONArray("facebook");
                            for (int j = 0; j < facebookArr.length(); j++) {
                                PhonebookFacebookData phonebookFacebookData = new PhonebookFacebookData();

                                JSONObject facebookObj = facebookArr.getJSONObject(j);
                                if (facebookObj.has("facebook_id")) {
                                    if (facebookObj.getString("facebook_id") != null) {
                                        phonebookFacebookData.setFacebookId(facebookObj.getString("facebook_id"));
                                    } else {
                                        phonebookFacebookData.setFacebookId("");
                                    }
                                } else {
                                    phonebookFacebookData.setFacebookId("");
                                }
                                phonebookFacebookDatas.add(phonebookFacebookData);
                            }
                            if (facebookArr.length() == 0) {
                                PhonebookFacebookData phonebookFacebookData = new PhonebookFacebookData();
                                phonebookFacebookData.setFacebookId("");
                                phonebookFacebookDatas.add(phonebookFacebookData);
                            }

                        }

                        phonebookSocialData.setFacebookDatas(phonebookFacebookDatas);

                    }
                    phonebookData.setPhonebookSocialData(phonebookSocialData);

                    phonebookDatas.add(phonebookData);
                }
            }
        } catch (JSONException e) {
            // Logs the message before the stack trace; the list built so far is returned either
            // way.
            ASLog.d("koko", "error //" + e.getMessage());
            e.printStackTrace();
        }
        return phonebookDatas;
    }


    /**
     * Background task that builds one PhonebookMobileNumberData from params[0].jsonObject, writes
     * it to the default Realm in one transaction and appends it to
     * params[0].phonebookMobileNumberDatas. Only the first MobileParams in the array is read.
     */
    private static class UpdateMobileDbTask extends AsyncTask<MobileParams, Void, String> {
        Realm realm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(MobileParams... params) {
            // Opened inside doInBackground because a Realm instance may only be used on the thread
            // that created it.
            realm = Realm.getDefaultInstance();
            RealmResults<PhonebookMobileNumberData> results = realm.where(PhonebookMobileNumberData.class).findAll();

            // i is one more than the number of stored mobile numbers, e.g. 4 stored rows give 5.
            int i = results.size() + 1;
            // The transaction is open while the JSON is read, so even after a JSONException below
            // the object is written with the fields set so far.
            realm.beginTransaction();
            PhonebookMobileNumberData phonebookMobileNumberData = new PhonebookMobileNumberData();

            JSONObject mobileObj = params[0].jsonObject;

            try {
                if (mobileObj.has("number_type")) {

                    if (mobileObj.getString("number_type") != null) {
                        phonebookMobileNumberData.setNumberType(mobileObj.getString("number_type"));
                    } else {
                        phonebookMobileNumberData.setNumberType("");
                    }
                } else {
                    phonebookMobileNumberData.setNumberType("");
                }
                if (mobileObj.has("number")) {
                    phonebookMobileNumberData.setNumber(mobileObj.getString("number"));
                } else {
                    phonebookMobileNumberData.setNumber("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // copyToRealmOrUpdate stores a managed copy and leaves this object unmanaged; the
            // unmanaged instance is what gets appended to the caller's list below.
            realm.copyToRealmOrUpdate(phonebookMobileNumberData);
            realm.commitTransaction();

            params[0].phonebookMobileNumberDatas.add(phonebookMobileNumberData);

            // Closing here balances getDefaultInstance; the appended object stays usable because
            // it is unmanaged and not tied to this instance.
            realm.close();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Bundles the arguments for UpdateMobileDbTask, which receives them as a varargs array: the
     * mobile number JSON to parse, the list that gets the new entry, and a Context.
     */
    private static class MobileParams {
        JSONObject jsonObject;
        RealmList<PhonebookMobileNumberData> phonebookMobileNumberDatas;
        Context context;

        public MobileParams(Context context, JSONObject jsonObject, RealmList<PhonebookMobileNumberData> phonebookMobileNumberDatas) {
            this.context = context;
            this.jsonObject = jsonObject;
            this.phonebookMobileNumberDatas = phonebookMobileNumberDatas;
        }
    }


    // special video json parser
    public static ArrayList<IOExclusiveContentData> parseSpecialVdo(String response) {

        // Returns entries only when status.code is 200, and only those whose status is "active";
        // any other code gives an empty list.
        ArrayList<IOExclusiveContentData> ioExclusiveContentDatas = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            JSONObject jStatus = json.getJSONObject("status");
            int code = jStatus.getInt("code");
            if (code == 200) {
                JSONArray jDataArray = json.getJSONArray("data");
                for (int i = 0; i < jDataArray.length(); i++) {
                    JSONObject jsonData = jDataArray.getJSONObject(i);
                    int id = 0;
                    // org.json renders a JSON null as the text "null", so that text leaves id at
                    // 0; any other non-numeric value makes parseInt throw NumberFormatException,
                    // which passes out of this method.
                    if (!jsonData.getString("id").equalsIgnoreCase("null")) {
                        id = Integer.parseInt(jsonData.getString("id"));
                    }
                    int category_id = 0;
                    // category_id and sub_category_id also treat an empty string as 0: "" or null
                    // give 0, and "7" gives 7.
                    if (!jsonData.getString("category_id").equalsIgnoreCase("null")
                            && !jsonData.getString("category_id").isEmpty()) {
                        category_id = Integer.parseInt(jsonData.getString("category_id"));
                    }
                    int sub_category_id = 0;
                    if (!jsonData.getString("sub_category_id").equalsIgnoreCase("null")
                            && !jsonData.getString("sub_category_id").isEmpty()) {
                        sub_category_id = Integer.parseInt(jsonData.getString("sub_category_id"));
                    }
                    // Every key from status to permission_type is required; one missing key
                    // throws, ends the loop and returns the entries collected before it.
                    String status = jsonData.getString("status");
                    String title = jsonData.getString("title");
                    String description = jsonData.getString("description");
                    String thumbnail = jsonData.getString("thumbnail");
                    String video_type = jsonData.getString("video_type");
                    String video_url = jsonData.getString("video_url");
                    String permission = jsonData.getString("permission");
                    String created_by = jsonData.getString("created_by");
                    String created_at = jsonData.getString("created_at");
                    String updated_by = jsonData.getString("updated_by");
                    String updated_at = jsonData.getString("updated_at");
                    String chatRoom1_5 = jsonData.getString("chatroom_1_5");
                    String chatRoom2 = jsonData.getString("chatroom_2");
                    String permissionType = jsonData.getString("permission_type");

                    IOExclusiveContentData ioExclusiveContentData;
                    // The constructor takes the thumbnail last, after the update fields, not in
                    // the order the values are read above.
                    ioExclusiveContentData = new IOExclusiveContentData(id, category_id, sub_category_id
                            , status, title, description, video_type, video_url, permission
                            , created_by, created_at, updated_by, updated_at, thumbnail);
                    ioExclusiveContentData.setPermissionType(permissionType);
                    ioExclusiveContentData.setChatRoom1_5(chatRoom1_5);
                    ioExclusiveContentData.setChatRoom2(chatRoom2);

                    // The match is case-sensitive, so an entry with status "Active" is dropped.
                    if (status.equals("active")) {
                        ioExclusiveContentDatas.add(ioExclusiveContentData);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ioExclusiveContentDatas;
    }

}
