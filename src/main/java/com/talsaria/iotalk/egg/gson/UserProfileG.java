/*
 * Holds the signed-in user's profile as Gson reads it. The reply wraps a single data object rather
 * than a list. Every field of that object is exposed through a getter only, so the profile can be
 * read but not changed through this class.
 */
package com.talsaria.iotalk.egg.gson;

import java.util.List;

/**
 * Gson form of the user profile reply (users/me).
 */
public class UserProfileG {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String _id;
        /**
         * A JSON number under this key is turned by Gson into its text, so the value is read here
         * as a string.
         */
        private String __v;
        private String email;
        private String displayName;
        private String firstName;
        private String middleName;
        private String lastName;
        /**
         * Kept apart from firstName, middleName and lastName; nothing here joins those three into
         * name or checks that they agree.
         */
        private String name;
        private String gender;
        private String citizenId;
        private String company;
        private String position;
        private String role;
        private String photo;
        /**
         * A primitive, so a reply without a ban key reads as false.
         */
        private boolean ban;
        /**
         * Elements are typed as Object, so Gson builds generic maps, lists, strings or numbers for
         * them, and a caller must inspect or cast each entry.
         */
        private List<Object> address;

        public String get_id() {
            return _id;
        }

        public String get__v() {
            return __v;
        }

        public String getEmail() {
            return email;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getName() {
            return name;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getGender() {
            return gender;
        }

        public String getCitizenId() {
            return citizenId;
        }

        public String getCompany() {
            return company;
        }

        public String getPosition() {
            return position;
        }

        public String getRole() {
            return role;
        }

        public String getPhoto() {
            return photo;
        }

        public boolean isBan() {
            return ban;
        }

        public List<Object> getAddress() {
            return address;
        }
    }
}
