/*
 * A list of users, each wrapped in a UserEntry that holds a Person with id, name and avatar.
 */
package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * A list of users (followed experts, fans ...).
 */
public class CollectionList {
    /**
     * Starts empty rather than null, so callers can add or iterate without a null check.
     */
    public ArrayList<UserEntry> entries = new ArrayList<>();

    public static class UserEntry {
        private Person user;

        public UserEntry(Person user) {
            this.user = user;
        }

        public Person getUser() {
            return user;
        }
    }

    /**
     * Fields are set only in the constructor and there are no setters, so a Person does not change
     * after creation.
     */
    public static class Person {
        private String id;
        private String name;
        private String avatar;

        public Person(String id, String name, String avatar) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
