package com.mi.socialconnect.service;

import com.google.gson.Gson;
import com.mi.socialconnect.api.auth.EGAuthenApiResponse;
import com.mi.socialconnect.domain.EGRelationship;
import com.mi.socialconnect.domain.EGUserProfile;
import com.mi.socialconnect.session.EGBasicSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the JSON that EGServiceHandler receives into the SDK's session and domain objects.
 */
public class EGServiceResponseParser {

    /** The "data" object of a log-in reply, as handed to the handler, to a session. */
    public static EGBasicSession parse_loginWithToken(JSONObject data) {
        return new EGBasicSession(new Gson().fromJson(data.toString(), EGAuthenApiResponse.class));
    }

    /** The getUserInfo reply ({"data": user}) to a profile. */
    public static EGUserProfile parse_getUserInfo(JSONObject response) {
        JSONObject user = response.optJSONObject("data");
        return new EGUserProfile(user != null ? user : response);
    }

    /**
     * A friend list, given as {"friends": [...]}, {"data": [...]} or {"data": {"friends": [...]}};
     * null when the object holds no list.
     */
    public static EGRelationship parse_getFriends(JSONObject response) {
        JSONArray list = response.optJSONArray("friends");
        if (list == null) {
            list = response.optJSONArray("data");
        }
        if (list == null && response.optJSONObject("data") != null) {
            list = response.optJSONObject("data").optJSONArray("friends");
        }
        if (list == null) {
            return null;
        }
        EGRelationship relationship = new EGRelationship();
        for (int i = 0; i < list.length(); i++) {
            JSONObject friend = list.optJSONObject(i);
            if (friend != null) {
                relationship.getRelationList().add(new EGUserProfile(friend));
            }
        }
        return relationship;
    }
}
