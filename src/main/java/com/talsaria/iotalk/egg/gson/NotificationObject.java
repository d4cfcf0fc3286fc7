/*
 * Mirrors the notification history reply for Gson. status carries the reply code, data holds one
 * entry per notification with its sender nested inside, and result_page describes the paging.
 * Fields are set by Gson and read through getters only, so any key missing from the JSON leaves
 * its field null.
 */
package com.talsaria.iotalk.egg.gson;

import java.util.List;

/**
 * Gson form of the notification history reply.
 */
public class NotificationObject {

    private StatusEntity status;
    private List<DataEntity> data;
    private ResultPageEntity result_page;

    public StatusEntity getStatus() {
        return status;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public ResultPageEntity getResult_page() {
        return result_page;
    }

    public static class DataEntity {

        private String content_type;
        private String comment_id;
        private String sender_id;
        /**
         * Kept as the raw text of the reply; nothing here parses it, so a caller that formats the
         * time must parse it first.
         */
        private String created_at;
        private SenderEntity sender;

        public String getContent_type() {
            return content_type;
        }

        public String getComment_id() {
            return comment_id;
        }

        public String getSender_id() {
            return sender_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public SenderEntity getSender() {
            return sender;
        }

        /**
         * Nested object of one entry, separate from the flat sender_id; it is null when the reply
         * has no sender object.
         */
        public static class SenderEntity {

            private String photo;
            private String fullname;
            private String displayName;

            public String getPhoto() {
                return photo;
            }

            public String getFullname() {
                return fullname;
            }

            public String getDisplayName() {
                return displayName;
            }
        }
    }

    public static class ResultPageEntity {

        /**
         * Both paging values are held as strings, so a caller must parse them before doing
         * arithmetic such as working out a page count.
         */
        private String limit;
        private String total_result;

        public String getLimit() {
            return limit;
        }

        public String getTotal_result() {
            return total_result;
        }
    }
}
