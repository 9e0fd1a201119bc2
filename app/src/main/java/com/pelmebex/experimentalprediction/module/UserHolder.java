/*
 * Wraps a UserInfo so that holders compare and hash by it: two holders are equal when both users
 * are null or user.equals agrees, and a null user hashes to 0.
 */
package com.pelmebex.experimentalprediction.module;

import com.pelmebex.core.domain.UserInfo;

public class UserHolder {
    public UserInfo user;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserHolder that = (UserHolder) o;

        if (user != null ? !user.equals(that.user) : that.user != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 0;
    }
}
