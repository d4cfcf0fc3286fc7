/*
 * Mirrors the photowall JSON so that Gson can fill it by reflection. Under default naming, each
 * field name, including _id, $id and the snake_case names, is the JSON key it receives. Parsing
 * builds a tree: the status and the data list, with each DataEntity holding an id object, a
 * location, a social block and two URL lists. A key missing from the JSON leaves its field null,
 * or 0 for the int counters, so readers must check each level before walking down, as in
 * get_id().get$id().
 */
package com.talsaria.iotalk.egg.datamodels;

import com.talsaria.iotalk.egg.gson.StatusEntity;

import java.util.List;

/**
 * Gson form of a photowall feed reply: {"status":{"code"},"data":[post…]}; a post's _id is {"$id":…}.
 */
public class PhotowallObjects {

    private StatusEntity status;
    private List<DataEntity> data;

    public StatusEntity getStatus() {
        return status;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Declared static so Gson can build instances without an enclosing PhotowallObjects object;
     * the same holds for every nested entity below.
     */
    public static class DataEntity {

        private IdEntity _id;
        private String egg_id;
        private String type;
        private String content_type;
        private String url;
        private String caption;
        private String created_at;
        /**
         * These counts are kept exactly as sent; nothing here ties them to the sizes of
         * social.like or social.comment.
         */
        private int count_like;
        private int count_comment;
        private LocationEntity location;
        private SocialEntity social;
        private List<UrlEntity> thumbnail;
        private List<UrlEntity> convert;

        public IdEntity get_id() {
            return _id;
        }

        public String getEgg_id() {
            return egg_id;
        }

        public String getType() {
            return type;
        }

        public String getContent_type() {
            return content_type;
        }

        public String getUrl() {
            return url;
        }

        public String getCaption() {
            return caption;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getCount_like() {
            return count_like;
        }

        public int getCount_comment() {
            return count_comment;
        }

        public LocationEntity getLocation() {
            return location;
        }

        public SocialEntity getSocial() {
            return social;
        }

        public List<UrlEntity> getThumbnail() {
            return thumbnail;
        }

        public List<UrlEntity> getConvert() {
            return convert;
        }

        public static class IdEntity {

            /**
             * $id is a legal Java identifier, so Gson maps the JSON key "$id" onto this field
             * directly.
             */
            private String $id;

            public String get$id() {
                return $id;
            }
        }

        public static class LocationEntity {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class UrlEntity {

            private String url;

            public String getUrl() {
                return url;
            }
        }

        public static class SocialEntity {

            /**
             * Holds the raw string entries of the JSON array: an empty array gives an empty list,
             * and a missing key gives null.
             */
            private List<String> like;
            private List<CommentEntity> comment;

            public List<String> getLike() {
                return like;
            }

            public List<CommentEntity> getComment() {
                return comment;
            }

            /**
             * Unlike the other entities, this class has setters, so a comment can also be built by
             * hand and placed in PhotowallData's commentsList next to parsed ones.
             */
            public static class CommentEntity {

                private String comment_id;
                private String egg_id;
                private String text;
                private String updated_at;

                public String getComment_id() {
                    return comment_id;
                }

                public void setComment_id(String comment_id) {
                    this.comment_id = comment_id;
                }

                public String getEgg_id() {
                    return egg_id;
                }

                public void setEgg_id(String egg_id) {
                    this.egg_id = egg_id;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public String getUpdated_at() {
                    return updated_at;
                }

                public void setUpdated_at(String updated_at) {
                    this.updated_at = updated_at;
                }
            }
        }
    }
}
