/*
 * Maps a nested search reply in which each match holds a social block with a list of egg entries
 * carrying an id. Gson leaves any field missing from the reply as null, so callers must null-check
 * status, data, social and egg at each level before reading egg_id.
 */
package com.talsaria.iotalk.egg.gson;

import java.util.List;

/**
 * Gson form of a phonebook search by phone number: data[].social.egg[].egg_id.
 */
public class ForgotObject {

    private StatusEntity status;
    private List<DataEntity> data;

    public StatusEntity getStatus() {
        return status;
    }

    /**
     * Can be null or empty when nothing matched; it is never replaced with an empty list here.
     */
    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private SocialEntity social;

        public SocialEntity getSocial() {
            return social;
        }

        public static class SocialEntity {

            private List<EggEntity> egg;

            public List<EggEntity> getEgg() {
                return egg;
            }

            public static class EggEntity {

                private String egg_id;

                public String getEgg_id() {
                    return egg_id;
                }
            }
        }
    }
}
