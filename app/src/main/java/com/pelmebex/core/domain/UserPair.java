/*
 * Groups a UserInfo with its UserProfile so both travel as one value, and neither is checked for
 * null.
 */
package com.pelmebex.core.domain;

public class UserPair {
    public UserInfo userInfo;
    public UserProfile userProfile;

    public UserPair(UserInfo userInfo, UserProfile userProfile) {
        this.userInfo = userInfo;
        this.userProfile = userProfile;
    }
}
