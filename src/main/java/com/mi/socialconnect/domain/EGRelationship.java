/*
 * Wraps a mutable list of EGUserProfile. getRelationList returns the live list, and the response
 * parser fills it through that reference.
 */
package com.mi.socialconnect.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's list of related users (friends), as profiles.
 */
public class EGRelationship {
    private final List<EGUserProfile> relationList = new ArrayList<>();

    public List<EGUserProfile> getRelationList() {
        return relationList;
    }

    public int getNumberOfRelation() {
        return relationList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
     */
    public EGUserProfile getRelationProfile(int index) {
        return relationList.get(index);
    }
}
