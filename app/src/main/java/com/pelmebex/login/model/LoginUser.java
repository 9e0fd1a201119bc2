package com.pelmebex.login.model;

/**
 * A user as lists show it: ids, avatar and nickname (opens the user's page).
 */
public class LoginUser {
    public int userId;
    public int id;
    public String icon;
    public String nickname;
}
