package com.pelmebex.login.model;

import com.pelmebex.core.domain.User;

/**
 * Reply of a sign-in with parameters (LoginApi): the signed-in user.
 */
public class LoginResult {
    public User user;

    public LoginResult(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
